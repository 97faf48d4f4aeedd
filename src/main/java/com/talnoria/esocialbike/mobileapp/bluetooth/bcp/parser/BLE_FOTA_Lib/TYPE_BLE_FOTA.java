/*
 * Gives each field of the BLE FOTA packets its integer wire value. Every enum pairs getValue,
 * which returns the number written to the buffer, with a static valueOf that maps a received
 * number back. Any number valueOf does not list falls back to that enum's INVALID constant. The
 * packet classes call valueOf while decoding and getValue while encoding. They also compare the
 * decoded packet id with the id they expect, to reject a packet of the wrong kind.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_FOTA_Lib;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public final class TYPE_BLE_FOTA {


	/**
	 * Evaluates to 1280, since 5*256 is the only nonzero term.
	 */
	public static final UINT32_T VERSIONE_PROT_BLE_FOTA = new UINT32_T(5*256 + 0*16 + 0);
	/**
	 * Evaluates to 136: 128 is the same figure as RANGE_BLE_FOTA.CHUNKSIZE_MAX, plus 6 and 2 more.
	 */
	public static final UINT32_T BLE_FOTA_MAX_PCKT_SIZE = new UINT32_T(128 +6+2);


	/**
	 * BLE FOTA Packet_id
	 */

	public enum ESB_BLE_FOTA_PACKET_TE{
		/**
		 * Ids 129 to 132 are ids 1 to 4 plus 128. Because the declaration order here differs from
		 * the numeric order, ordinal() cannot stand in for getValue().
		 */
		BLE_FOTA_DATA_REQ       (1),
		BLE_FOTA_FW_VERSION     (129),
		BLE_FOTA_NOTIFICATION   (2),
		BLE_FOTA_NOTIFICATION_ACK (130),
		BLE_FOTA_STREAM         (3),
		BLE_FOTA_STREAM_ACK     (131),


		ESB_BLE_FOTA_CMD        (4),
		ESB_BLE_FOTA_STATUS     (132),
		ESB_BLE_FOTA_GENERIC_RESP (133),
		/**
		 * This fallback also has a real wire value, 134, so any unknown id decodes to an id of
		 * 134.
		 */
		ESB_BLE_FOTA_PACKET_INVALID (134);

		/**
		 * The serializers cast this to short before writing, which keeps 129 to 134 unchanged.
		 */
		private final int value;

		ESB_BLE_FOTA_PACKET_TE( int valueTE )
		{
			this.value = valueTE;
		}

		public int getValue()
		{
			return this.value;
		}


		/**
		 * Overloads the enum's built-in valueOf(String) by taking an int. An id with no case, such
		 * as 5 or 200, reaches default and keeps the INVALID fallback.
		 */
		public static ESB_BLE_FOTA_PACKET_TE valueOf(int actValue ) {

			ESB_BLE_FOTA_PACKET_TE value_ESB_BLE_FOTA_PACKET_TE = ESB_BLE_FOTA_PACKET_INVALID;

			switch(actValue)
			{
				case 4:
					value_ESB_BLE_FOTA_PACKET_TE =  ESB_BLE_FOTA_CMD;
					break;

				case 1:
					value_ESB_BLE_FOTA_PACKET_TE =  BLE_FOTA_DATA_REQ;
					break;

				case 2:
					value_ESB_BLE_FOTA_PACKET_TE =  BLE_FOTA_NOTIFICATION;
					break;

				case 3:
					value_ESB_BLE_FOTA_PACKET_TE =  BLE_FOTA_STREAM;
					break;

				case 132:
					value_ESB_BLE_FOTA_PACKET_TE =  ESB_BLE_FOTA_STATUS;
					break;

				case 133:
					value_ESB_BLE_FOTA_PACKET_TE =  ESB_BLE_FOTA_GENERIC_RESP;
					break;

				case 129:
					value_ESB_BLE_FOTA_PACKET_TE =  BLE_FOTA_FW_VERSION;
					break;

				case 130:
					value_ESB_BLE_FOTA_PACKET_TE =  BLE_FOTA_NOTIFICATION_ACK;
					break;

				case 131:
					value_ESB_BLE_FOTA_PACKET_TE =  BLE_FOTA_STREAM_ACK;
					break;

				case 134:
					value_ESB_BLE_FOTA_PACKET_TE =  ESB_BLE_FOTA_PACKET_INVALID;
					break;

				default:
					break;
			}

			return value_ESB_BLE_FOTA_PACKET_TE;
		}}

	/* BLE FOTA type */

	public enum ESB_BLE_FOTA_TYPE_TE{
		ESB_BLE_FOTA_TYPE_INTERNAL_DEV (0),
		ESB_BLE_FOTA_TYPE_EXTERNAL_DEV (1),
		ESB_BLE_FOTA_TYPE_EXTERNAL_BOTH(2),
		/**
		 * 3 has no case in valueOf, yet it still decodes to this constant through the default
		 * branch, as does every number outside 0 to 2.
		 */
		ESB_BLE_FOTA_TYPE_INVALID (3);

		private final int value;

		ESB_BLE_FOTA_TYPE_TE( int valueTE ){

			this.value = valueTE;
		}

		public int getValue(){

			return this.value;
		}


		public static ESB_BLE_FOTA_TYPE_TE valueOf( int actValue ){

			ESB_BLE_FOTA_TYPE_TE value_ESB_BLE_FOTA_TYPE_TE = ESB_BLE_FOTA_TYPE_INVALID;

			switch( actValue ){

				case 0:
					value_ESB_BLE_FOTA_TYPE_TE = ESB_BLE_FOTA_TYPE_INTERNAL_DEV;
					break;

				case 1:
					value_ESB_BLE_FOTA_TYPE_TE = ESB_BLE_FOTA_TYPE_EXTERNAL_DEV;
					break;

				case 2:
					value_ESB_BLE_FOTA_TYPE_TE = ESB_BLE_FOTA_TYPE_EXTERNAL_BOTH;
					break;

				default:
					break;
			}

			return value_ESB_BLE_FOTA_TYPE_TE;
		}
	}


	public enum ESB_BLE_FOTA_CMD_TYPE_TE {

		ESB_BLE_FOTA_CMD_TRANSF_STOP (0),
		ESB_BLE_FOTA_CMD_INST_STOP   (1),
		ESB_BLE_FOTA_CMD_INST_START  (2),
		/**
		 * As with the FOTA type, 3 and every other number outside 0 to 2 decode here through the
		 * default branch.
		 */
		ESB_BLE_FOTA_CMD_TYPE_INVALID (3);

		private final int value;

		ESB_BLE_FOTA_CMD_TYPE_TE (int valueTE)
		{
			this.value = valueTE;
		}

		public int getValue()
		{
			return this.value;
		}

		public static ESB_BLE_FOTA_CMD_TYPE_TE valueOf( int actValue )
		{
			ESB_BLE_FOTA_CMD_TYPE_TE value_ESB_BLE_FOTA_CMD_TYPE_TE = ESB_BLE_FOTA_CMD_TYPE_INVALID;

			switch(actValue)
			{
				case 0:
					value_ESB_BLE_FOTA_CMD_TYPE_TE = ESB_BLE_FOTA_CMD_TRANSF_STOP;
					break;

				case 1:
					value_ESB_BLE_FOTA_CMD_TYPE_TE = ESB_BLE_FOTA_CMD_INST_STOP;
					break;

				case 2:
					value_ESB_BLE_FOTA_CMD_TYPE_TE = ESB_BLE_FOTA_CMD_INST_START;
					break;

				default:
					break;
			}

			return value_ESB_BLE_FOTA_CMD_TYPE_TE;
		}
	}

	/*
	 * BLE FOTA item
	 */

	public enum ESB_BLE_FOTA_ITEM_TE {
		/**
		 * valueOf maps 0 to 2 to these three items; any other number, 3 included, yields
		 * ITEM_INVALID.
		 */
		ESB_BLE_FOTA_ITEM_IOT_SOFT (0),
		ESB_BLE_FOTA_ITEM_IOT_CONF (1),
		ESB_BLE_FOTA_ITEM_EXT_SOFT (2),
		ESB_BLE_FOTA_ITEM_INVALID (3);

		private final int value;

		ESB_BLE_FOTA_ITEM_TE ( int valueTE )
		{
			this.value = valueTE;
		}

		public int getValue()
		{
			return this.value;
		}


		public static ESB_BLE_FOTA_ITEM_TE valueOf( int actValue )
		{
			ESB_BLE_FOTA_ITEM_TE value_ESB_BLE_FOTA_ITEM_TE = ESB_BLE_FOTA_ITEM_INVALID;

			switch(actValue)
			{
				case 0:
					value_ESB_BLE_FOTA_ITEM_TE =  ESB_BLE_FOTA_ITEM_IOT_SOFT;
					break;

				case 1:
					value_ESB_BLE_FOTA_ITEM_TE =  ESB_BLE_FOTA_ITEM_IOT_CONF;
					break;

				case 2:
					value_ESB_BLE_FOTA_ITEM_TE =  ESB_BLE_FOTA_ITEM_EXT_SOFT;
					break;

				default:
					break;
			}

			return value_ESB_BLE_FOTA_ITEM_TE;
		}
	}

	public enum ESB_BLE_FOTA_RES_TE {
		ESB_BLE_FOTA_RES_NONE   (0),
		ESB_BLE_FOTA_RES_KO     (1),
		ESB_BLE_FOTA_RES_OK     (2),
		ESB_BLE_FOTA_RES_INST_READY (3),
		ESB_BLE_FOTA_RES_INST_IN_PROGRESS (4),
		/**
		 * Status packets read their result byte through this enum. Only 0 to 4 have cases, so 5,
		 * 255 or a negative number all come back as RES_INVALID.
		 */
		ESB_BLE_FOTA_RES_INVALID (5);

		private final int value;

		ESB_BLE_FOTA_RES_TE ( int valueTE )
		{
			this.value = valueTE;
		}

		public int getValue()
		{
			return this.value;
		}

		public static ESB_BLE_FOTA_RES_TE valueOf( int actValue )
		{
			ESB_BLE_FOTA_RES_TE value_ESB_BLE_FOTA_RES_TE = ESB_BLE_FOTA_RES_INVALID;

			switch(actValue)
			{
				case 0:
					value_ESB_BLE_FOTA_RES_TE = ESB_BLE_FOTA_RES_NONE;
					break;

				case 1:
					value_ESB_BLE_FOTA_RES_TE = ESB_BLE_FOTA_RES_KO;
					break;

				case 2:
					value_ESB_BLE_FOTA_RES_TE = ESB_BLE_FOTA_RES_OK;
					break;

				case 3:
					value_ESB_BLE_FOTA_RES_TE = ESB_BLE_FOTA_RES_INST_READY;
					break;

				case 4:
					value_ESB_BLE_FOTA_RES_TE = ESB_BLE_FOTA_RES_INST_IN_PROGRESS;
					break;

				default:
					break;
			}

			return value_ESB_BLE_FOTA_RES_TE;
		}
	}

	/*
	 * Values for the ESB_BLE_FOTA_EXEC_TE
	 */

	public enum ESB_BLE_FOTA_EXEC_TE {

		/**
		 * Here KO is 0 and OK is 1, while in the result enum KO is 1 and OK is 2, so the two
		 * cannot share one numeric test.
		 */
		ESB_BLE_FOTA_EXEC_KO (0),
		ESB_BLE_FOTA_EXEC_OK (1),
		ESB_BLE_FOTA_EXEC_INVALID (2);

		private final int value;

		ESB_BLE_FOTA_EXEC_TE( int valueTE )
		{
			this.value = valueTE;
		}

		public int getValue()
		{
			return this.value;
		}


		public static ESB_BLE_FOTA_EXEC_TE valueOf( int actValue )
		{
			ESB_BLE_FOTA_EXEC_TE value_ESB_BLE_FOTA_EXEC_TE = ESB_BLE_FOTA_EXEC_INVALID;

			switch( actValue )
			{
				case 0:
					value_ESB_BLE_FOTA_EXEC_TE = ESB_BLE_FOTA_EXEC_KO;
					break;

				case 1:
					value_ESB_BLE_FOTA_EXEC_TE = ESB_BLE_FOTA_EXEC_OK;
					break;

				default:
					break;
			}

			return value_ESB_BLE_FOTA_EXEC_TE;
		}
	}


	/*
	 * Values for the ESB_BLE_FOTA_TRANSF_AUTH_TE
	 */

	public enum ESB_BLE_FOTA_TRANSF_AUTH_TE {

		/**
		 * Same layout as the execution status: 0 for KO, 1 for OK, and anything else decodes to
		 * AUTH_INVALID, whose value is 2.
		 */
		ESB_BLE_FOTA_TRANSF_KO (0),
		ESB_BLE_FOTA_TRANSF_OK (1),
		ESB_BLE_FOTA_TRANSF_AUTH_INVALID (2);

		private final int value;

		ESB_BLE_FOTA_TRANSF_AUTH_TE( int valueTE )
		{
			this.value = valueTE;
		}

		public int getValue()
		{
			return this.value;
		}

		public static ESB_BLE_FOTA_TRANSF_AUTH_TE valueOf( int actValue )
		{
			ESB_BLE_FOTA_TRANSF_AUTH_TE value_ESB_BLE_FOTA_TRANSF_AUTH_TE = ESB_BLE_FOTA_TRANSF_AUTH_INVALID;

			switch( actValue )
			{
				case 0:
					value_ESB_BLE_FOTA_TRANSF_AUTH_TE = ESB_BLE_FOTA_TRANSF_KO;
					break;

				case 1:
					value_ESB_BLE_FOTA_TRANSF_AUTH_TE = ESB_BLE_FOTA_TRANSF_OK;
					break;

				default:
					break;

			}
			return value_ESB_BLE_FOTA_TRANSF_AUTH_TE;
		}
	}

}
