package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

/**
 * Each check throws EXCEPTION_BLE_ESB when the value is outside its listed set. A null argument
 * fails the enum switch with NullPointerException instead.
 */
public final class BLE_ESB_CHK_VAR {
	
	/**
	 * INVALID is in the accepted set here, so only members missing from this list are rejected.
	 */
	public static void CheckActionResponse(  TYPE_BLE_ESB.ESB_BLE_ACTION_RESPONSE_TE ActionResponse    )throws EXCEPTION_BLE_ESB{
		switch(ActionResponse)
		{
			case ESB_BLE_ACTION_RESPONSE_ACK:
			case ESB_BLE_ACTION_RESPONSE_INVALID:
			case ESB_BLE_ACTION_RESPONSE_NACK:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile ActionResponse  : " + ActionResponse );
		}
	}
	

	/**
	 * This list must stay in step with the one in BLE_ESB_PCKT_ReadPacketId. Otherwise an id would
	 * pass one check and fail the other.
	 */
	public static void CheckBleDataReqId(  TYPE_BLE_ESB.ESB_BLE_APP_PACKET_TE BleDataReqId    )throws EXCEPTION_BLE_ESB{
		switch(BleDataReqId)
		{
			case ESB_BLE_APP_ACK:
			case ESB_BLE_APP_ERROR:
			case ESB_BLE_APP_STATUS:
			case ESB_BLE_APP_BATTERY:
			case ESB_BLE_APP_RESISTANCE:
			case ESB_BLE_APP_RPM:
			case ESB_BLE_APP_ACTION:
			case ESB_BLE_APP_RIDE_STATUS:
			case ESB_BLE_APP_RIDE_TIME:
			case ESB_BLE_APP_RIDE_NAVIGATION:
			case ESB_BLE_APP_RIDE_STEEL_SYNC:
			case ESB_BLE_APP_RIDE_SESSION_STAT:
			case ESB_BLE_APP_RIDE_ALTITUDE:
			case ESB_BLE_APP_RIDE_CALORIES:
			case ESB_BLE_APP_RIDE_PITCH_ROLL:
			case ESB_BLE_APP_AIR_POLL_RECORD:
			case ESB_BLE_APP_AIR_POLL_PM1_CONCENTR_50:
			case ESB_BLE_APP_AIR_POLL_TEMPERATURE:
			case ESB_BLE_APP_AIR_POLL_HUMIDITY:
			case ESB_BLE_APP_AIR_POLL_POLLEN:
			case ESB_BLE_APP_AIR_POLL_AQI:
			case ESB_BLE_APP_AIR_POLL_PM10_CONCENTR:
			case ESB_BLE_APP_AIR_POLL_AIR_QUALITY:
			case ESB_BLE_APP_REQ_EXEC_STATE:
			case ESB_BLE_APP_RPM_STATISTICS:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile BleDataReqId  : " + BleDataReqId );
		}
	}
	

	public static void CheckNavigatorStatus(  TYPE_BLE_ESB.NAVIGATION_STATUS_TE NavigatorStatus    )throws EXCEPTION_BLE_ESB{
		switch(NavigatorStatus)
		{
			case ACTIVELY_GUIDING:
			case COMPUTING_ROUTES:
			case FINDING_GPS:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile NavigatorStatus  : " + NavigatorStatus );
		}
	}
	

	public static void CheckNextAction(  TYPE_BLE_ESB.NAVIGATION_ACTION_TE NextAction    )throws EXCEPTION_BLE_ESB{
		switch(NextAction)
		{
			case DONE_AT_DESTINATION:
			case TURN_COMPLETE:
			case READY_FOR_TURN:
			case APPROACHING_WAYPOINT:
			case STAY_ON_ROAD:
			case RECALCULATE:
			case ROUNDABOUT:
			case ROUTE_NOT_FOUND:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile NextAction  : " + NextAction );
		}
	}
	

	/**
	 * Only BUSY and FREE pass. Any other member of the enum throws.
	 */
	public static void CheckReqExecState(  TYPE_BLE_ESB.ESB_BLE_RESPONSE_TE ReqExecState    )throws EXCEPTION_BLE_ESB{
		switch(ReqExecState)
		{
			case ESB_BLE_RESPONSE_BUSY:
			case ESB_BLE_RESPONSE_FREE:
				break;
			default:
				throw new EXCEPTION_BLE_ESB( "Valore non valido per la variabile ReqExecState  : " + ReqExecState );
		}
	}
	
}
