package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT16_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT8_T;

/**
 * This class is used to set Range checking for variables used in BLE_FOTA_Lib
 */

public final class BLE_FOTA_CHK_VAR
{

    // Check if variable CmdExecStatus is within its valid range (first two values)
    public static void CheckCmdExecStatus(final TYPE_BLE_FOTA.ESB_BLE_FOTA_EXEC_TE CmdExecStatus) throws EXCEPTION_BLE_FOTA
    {
        // These checks test ordinal(), not getValue(), so declaration order in TYPE_BLE_FOTA fixes
        // the accepted set: moving a constant changes what passes. A null argument throws
        // NullPointerException, not EXCEPTION_BLE_FOTA.
        switch(CmdExecStatus.ordinal())
        {
        	case 0:
        	case 1:
        		break;

        	default:
        	{
        		throw new EXCEPTION_BLE_FOTA("Valore non valido per la variabile CmdExecStatus  : " + CmdExecStatus);
        	}
        }
    }

    // Check if variable OtaBleCmdtId is within its valid range (first nine values)
    public static void CheckOtaBleCmdtId(final TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE OtaBleCmdtId) throws EXCEPTION_BLE_FOTA
    {
        // Ordinals 0..8 pass. Any constant declared tenth or later throws.
        switch(OtaBleCmdtId.ordinal())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                break;

            default:
            {
            	throw new EXCEPTION_BLE_FOTA("Valore non valido per la variabile OtaBleCmdtId  : " + OtaBleCmdtId);
            }
        }
    }

    // Check if variable OtaBleDataReqId is within its valid range (first nine values)
    public static void CheckOtaBleDataReqId(final TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE OtaBleDataReqId) throws EXCEPTION_BLE_FOTA
    {
        // This accepts the same ordinals as CheckOtaBleCmdtId on the same enum type. Changing one
        // range without the other lets an id pass one check and fail the other.
        switch(OtaBleDataReqId.ordinal())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                break;

            default:
            {
                throw new EXCEPTION_BLE_FOTA("Valore non valido per la variabile OtaBleDataReqId  : " + OtaBleDataReqId);
            }
        }
    }

    // Check if variable OtaResult is within its valid range (first five values)
    public static void CheckOtaResult(final TYPE_BLE_FOTA.ESB_BLE_FOTA_RES_TE OtaResult) throws EXCEPTION_BLE_FOTA
    {
        switch(OtaResult.ordinal())
        {
        	case 0:
        	case 1:
        	case 2:
        	case 3:
        	case 4:
        		break;

        	default:
        	{
        		throw new EXCEPTION_BLE_FOTA("Valore non valido per la variabile OtaResult  : " + OtaResult);
        	}
        }
    }

    // Check if variable FotaType is within its valid range (first three values)
    public static void CheckFotaType(final TYPE_BLE_FOTA.ESB_BLE_FOTA_TYPE_TE FotaType) throws EXCEPTION_BLE_FOTA
    {
        // Ordinals 0..2 pass, the same set CheckFotaCmd accepts for its own enum.
        switch(FotaType.ordinal())
        {
            case 0:
            case 1:
            case 2:
                break;

            default:
            {
                throw new EXCEPTION_BLE_FOTA("Valore non valido per la variabile FotaType  : " + FotaType);
            }
        }
    }

    // Check if variable FotaCmd is within its valid range (first three values)
    public static void CheckFotaCmd(final TYPE_BLE_FOTA.ESB_BLE_FOTA_CMD_TYPE_TE FotaCmd) throws EXCEPTION_BLE_FOTA
    {
        switch(FotaCmd.ordinal())
        {
            case 0:
            case 1:
            case 2:
                break;

            default:
            {
                throw new EXCEPTION_BLE_FOTA("Valore non valido per la variabile FotaCmd  : " + FotaCmd);
            }
        }
    }

    // Check if variable TransferAuth is within its valid range (first two values)
    public static void CheckTransferAuth(final TYPE_BLE_FOTA.ESB_BLE_FOTA_TRANSF_AUTH_TE TransferAuth) throws EXCEPTION_BLE_FOTA
    {
        switch(TransferAuth.ordinal())
        {
        	case 0:
        	case 1:
        		break;

            default:
            {
                throw new EXCEPTION_BLE_FOTA("Valore non valido per la variabile TransferAuth  : " + TransferAuth);
            }
        }
    }

    // Check if variable ChunkSize is within its valid range
    public static void CheckChunkSize(final UINT16_T ChunkSize) throws EXCEPTION_BLE_FOTA
    {
        // Both bounds are inclusive, so a value equal to CHUNKSIZE_MIN or CHUNKSIZE_MAX passes.
        // The message reports the offending number, not the allowed range.
        if((ChunkSize.getValue()                 < RANGE_BLE_FOTA.CHUNKSIZE_MIN.getValue() ) ||
           (ChunkSize.getValue() > RANGE_BLE_FOTA.CHUNKSIZE_MAX.getValue()) )
        {
            throw new EXCEPTION_BLE_FOTA(new StringBuilder().append("Valore non valido per la variabile ChunkSize : ").append(ChunkSize.getValue()).toString());
        }
    }

    // Check if variable EntityNumber is within its valid range
    public static void CheckEntityNumber(final UINT8_T EntityNumber) throws EXCEPTION_BLE_FOTA
    {
        // The bounds are inclusive, as in CheckChunkSize.
        if((EntityNumber.getValue()           < RANGE_BLE_FOTA.ENTITYNUMBER_MIN.getValue()) ||
            (EntityNumber.getValue() > RANGE_BLE_FOTA.ENTITYNUMBER_MAX.getValue()) )
        {
        	throw new EXCEPTION_BLE_FOTA(new StringBuilder().append("Valore non valido per la variabile EntityNumber : ").append(EntityNumber.getValue()).toString());
        }
    }
}
