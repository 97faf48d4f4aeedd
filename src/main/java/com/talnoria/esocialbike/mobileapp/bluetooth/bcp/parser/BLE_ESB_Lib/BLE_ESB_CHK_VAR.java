/*
 * Validators for enum values: each static method returns normally when the value is one of the
 * cases it lists, and otherwise throws EXCEPTION_BLE_ESB with a message that includes the value.
 * Nothing is returned or changed, so a caller learns the result only from whether an exception is
 * thrown. A null argument fails before any case is checked, with the NullPointerException that a
 * Java switch on a null enum raises.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

public final class BLE_ESB_CHK_VAR {
	
	/**
	 * INVALID, the decoding of an unknown code, is rejected like any value outside the list.
	 */
	public static void CheckActionResponse(  TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE ActionResponse    )throws EXCEPTION_BLE_ESB{
		switch(ActionResponse)
		{
			// Case labels with no statement fall through to the shared break, so listing a member
			// is all it takes to accept it.
			case ESB_BLE_ACT_EXEC_OK:
			case ESB_BLE_ACT_EXEC_FAILED:
			case ESB_BLE_ACT_REQ_RECEIVED:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile ActionResponse  : " + ActionResponse );
		}
	}
	

	/**
	 * Accepts the same 25 packet identifiers that BLE_ESB_PCKT_ReadPacketId accepts. A new
	 * identifier has to be added to both lists to pass both checks.
	 */
	public static void CheckBleDataReqId(  TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE BleDataReqId    )throws EXCEPTION_BLE_ESB{
		switch(BleDataReqId)
		{
			case ESB_BLE_APP_DATA_REQUEST:
			case ESB_BLE_APP_PROT_VERSION:
			case ESB_BLE_APP_BMS_STATIC:
			case ESB_BLE_APP_BMS_DYNAMIC_1:
			case ESB_BLE_APP_BMS_DYNAMIC_2:
			case ESB_BLE_APP_BMS_EVENTS:
			case ESB_BLE_APP_MCU_STATIC:
			case ESB_BLE_APP_MCU_DYNAMIC_1:
			case ESB_BLE_APP_MCU_DYNAMIC_2:
			case ESB_BLE_APP_MCU_EVENTS:
			case ESB_BLE_APP_GENERIC_EVENTS:
			case ESB_BLE_APP_EXTRA_STATIC:
			case ESB_BLE_APP_TRK_STATIC:
			case ESB_BLE_APP_TRK_EVENTS:
			case ESB_BLE_APP_MODEM_STATIC:
			case ESB_BLE_APP_MODEM_EVENTS:
			case ESB_BLE_APP_ACTION:
			case ESB_BLE_APP_ACTION_RESPONSE:
			case ESB_BLE_APP_NAVI_1:
			case ESB_BLE_APP_NAVI_2:
			case ESB_BLE_APP_NAVI_3:
			case ESB_BLE_APP_NAVI_CMD:
			case ESB_BLE_APP_TEST_REQ:
			case ESB_BLE_APP_TEST_RESP:
			case ESB_BLE_APP_GENERIC_RESPONSE:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile BleDataReqId  : " + BleDataReqId );
		}
	}
	

	/**
	 * Three navigator states pass. Any other member of NAVIGATION_STATUS_TE reaches the default
	 * branch and throws.
	 */
	public static void CheckNavigatorStatus(  TYPE_BLE_ESB.NAVIGATION_STATUS_TE NavigatorStatus    )throws EXCEPTION_BLE_ESB{
		switch(NavigatorStatus)
		{
			case NAVIGATION_STATUS_NO_NAVI:
			case NAVIGATION_STATUS_NAVI_READY:
			case NAVIGATION_STATUS_NAVI_ONGOING:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile NavigatorStatus  : " + NavigatorStatus );
		}
	}
	

	/**
	 * Eight actions, from NONE through DEST_REACHED, pass. Any other member of
	 * NAVIGATION_ACTION_TE throws.
	 */
	public static void CheckNextAction(  TYPE_BLE_ESB.NAVIGATION_ACTION_TE NextAction    )throws EXCEPTION_BLE_ESB{
		switch(NextAction)
		{
			case NAVIGATION_ACTION_NONE:
			case NAVIGATION_ACTION_STRAIGHT_AHEAD:
			case NAVIGATION_ACTION_TURN_LEFT:
			case NAVIGATION_ACTION_TURN_RIGHT:
			case NAVIGATION_ACTION_U_TURN_LEFT:
			case NAVIGATION_ACTION_U_TURN_RIGHT:
			case NAVIGATION_ACTION_ROUNDABOUT:
			case NAVIGATION_ACTION_DEST_REACHED:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile NextAction  : " + NextAction );
		}
	}
	

	/**
	 * Only EXEC_OK and EXEC_FAILED pass. Any other member of the enum throws.
	 */
	public static void CheckReqExecState(  TYPE_BLE_ESB.ESB_BLE_RESPONSE_TE ReqExecState    )throws EXCEPTION_BLE_ESB{
		switch(ReqExecState)
		{
			case ESB_BLE_EXEC_OK:
			case ESB_BLE_EXEC_FAILED:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile ReqExecState  : " + ReqExecState );
		}
	}
	
}
