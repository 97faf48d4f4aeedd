package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.BYTE_T;
import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/**
 * Data request packet of the BLE FOTA protocol
 */

public class BLE_FOTA_DATA_REQ
{
    /**
     * Two bytes: the packet type followed by the request id. A buffer given to Serialize needs at
     * least this many bytes from pOffset on.
     */
    public static final UINT32_T UINT32_BLE_FOTA_DATA_REQ_SIZE = new UINT32_T(2);   /* Serialization buffer size in Byte */

    /* Identifier */
    public TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE ENUM_OtaBleDataReqId;    // Data request identifier

    /* Constructor */
    public BLE_FOTA_DATA_REQ()
    {
        this.ENUM_OtaBleDataReqId = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.ESB_BLE_FOTA_PACKET_INVALID; // Initialize so that if Serialize() is invoked with a non initialized value, exception will be thrown
    }

    public void Deserialize (byte[] pDataBuff)  throws EXCEPTION_BLE_FOTA
    {
        // Deserialize always reads from index 0 of pDataBuff, unlike Serialize, which starts at
        // pOffset. The same Offset object is passed to both reads.
        UINT32_T Offset = new UINT32_T (0);                 // Read offset, starting at the beginning of the buffer
        BYTE_T WriteValue = new BYTE_T((short) 0);                // Temp variable to handle the value

        TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE AppPktType;

        //////////////
        // packet type
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(pDataBuff, Offset, WriteValue);

        AppPktType = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(WriteValue.getValue());                // get the enum value
        if (AppPktType != TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_DATA_REQ)
        {
            throw new EXCEPTION_BLE_FOTA("Id del pacchetto non valido: " + AppPktType.getValue());
        }

        //////////////
        // Variables deserialization
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_ReadByteFromByteBuff(pDataBuff, Offset, WriteValue);
        // The field is assigned before the range check, so if the check throws it keeps the
        // rejected value instead of its previous one.
        this.ENUM_OtaBleDataReqId = TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.valueOf(WriteValue.getValue());                // get the enum value
        BLE_FOTA_CHK_VAR.CheckOtaBleDataReqId(this.ENUM_OtaBleDataReqId);                        // Range checking for ENUM_OtaBleDataReqId
    }

    /* ***************************************************************************************/
    public void Serialize (byte[] pDataBuff, UINT32_T pOffset) throws EXCEPTION_BLE_FOTA
    {
        UINT32_T Offset = new UINT32_T (0);       // Offset is initialized as a copy of pOffset to avoid loosing the original value
        BYTE_T WriteValue = new BYTE_T((short) 0);      // Temp variable to handle the value

        // Offset starts at the caller's position, and pOffset is updated only after both writes.
        // With one byte per write, pOffset 5 puts the type at index 5 and the id at 6, and returns
        // 7. A failed range check throws before anything is written.
        Offset.setValue ( Offset.getValue() + pOffset.getValue() );

        //////////////
        // Range checking
        BLE_FOTA_CHK_VAR.CheckOtaBleDataReqId(this.ENUM_OtaBleDataReqId);                        // Range checking for ENUM_OtaBleDataReqId

        //////////////
        // packet type
        //
        WriteValue.setValue((short) (TYPE_BLE_FOTA.ESB_BLE_FOTA_PACKET_TE.BLE_FOTA_DATA_REQ.getValue()));
        //
        // write to buffer
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(WriteValue, pDataBuff, Offset);

        //////////////
        // Variables serialization
        WriteValue.setValue((short) (this.ENUM_OtaBleDataReqId.getValue()));
        // write to buffer
        BLE_FOTA_PCKT.BLE_FOTA_PCKT_WriteByteToByteBuff(WriteValue, pDataBuff, Offset);

        // Assign output parameter
        pOffset.setValue( Offset.getValue() );
    }

}
