/*
 * Defines the BLE application protocol's fixed values: a maximum packet length of 118, a protocol
 * version constant, and six enums that pair each constant with an integer wire code. Each enum's
 * valueOf(int) turns a received code into a constant with a switch, and getValue() gives the code
 * back for writing. An unknown code is not an error in any valueOf: the switch's default returns
 * the enum's trailing INVALID constant. Callers decoding bytes must therefore test for that
 * constant themselves. Every member is a static constant, so no mutable state is shared and no
 * call order is needed.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BLE_ESB_Lib;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/**
 * eSocialBike BLE application packet types
 */
public final class TYPE_BLE_ESB
{
    /**
     * Maximum length for a single packet.
     */
    public static final UINT32_T BLE_ESB_MAX_PCKT_SIZE = new UINT32_T(118);

	
	/**
	 * Version of the BLE ESB protocol.
	 */
    public static final UINT32_T VERSIONE_PROT_BLE_ESB = new UINT32_T(0x10200);
    
    /**
     * Packet types run from 0x00 to 0x19 in declaration order, so each code equals the constant's
     * ordinal. Decoding still goes through the switch in valueOf, not the ordinal. A new type
     * therefore needs both a constant and a matching case; without the case, valueOf returns the
     * invalid marker for it.
     */
    public enum ESB_BLE_APP_PACKET_TE
    {
        ESB_BLE_APP_DATA_REQUEST            (0x00),    // Generic packet for Data request
        ESB_BLE_APP_PROT_VERSION            (0x01),    // Version of the protocol
        ESB_BLE_APP_BMS_STATIC              (0x02),    // Static data coming from BMS
        ESB_BLE_APP_BMS_DYNAMIC_1           (0x03),    // Dynamic data coming from BMS: packet #1
        ESB_BLE_APP_BMS_DYNAMIC_2           (0x04),    // Dynamic data coming from BMS: packet #2
        ESB_BLE_APP_BMS_EVENTS              (0x05),    // Data coming from BMS when event / alarm occurs
        ESB_BLE_APP_MCU_STATIC              (0x06),    // Data coming from MCU, static information
        ESB_BLE_APP_MCU_DYNAMIC_1           (0x07),    // Dynamic data coming from MCU: packet #1
        ESB_BLE_APP_MCU_DYNAMIC_2           (0x08),    // Dynamic data coming from MCU: packet #2
        ESB_BLE_APP_MCU_EVENTS              (0x09),    // Data coming from MCU when event / alarm occurs
        ESB_BLE_APP_GENERIC_EVENTS          (0x0A),    // Generic events
        ESB_BLE_APP_EXTRA_STATIC            (0x0B),    // Extra static information
        ESB_BLE_APP_TRK_STATIC              (0x0C),    // Packet containing TRACKER static information
        ESB_BLE_APP_TRK_EVENTS              (0x0D),    // Packet containing TRACKER events
        ESB_BLE_APP_MODEM_STATIC            (0x0E),    // Packet containing modem static information
        ESB_BLE_APP_MODEM_EVENTS            (0x0F),    // Packet containing modem events
        ESB_BLE_APP_ACTION                  (0x10),    // Application actions
        ESB_BLE_APP_ACTION_RESPONSE         (0x11),    // Application action responses
 
        ESB_BLE_APP_NAVI_1                  (0x12),    // Navigation information: packet #1
        ESB_BLE_APP_NAVI_2                  (0x13),    // Navigation information: packet #2
        ESB_BLE_APP_NAVI_3                  (0x14),    // Navigation information: packet #3
        ESB_BLE_APP_NAVI_CMD                (0x15),    // Navigation commands
 
        ESB_BLE_APP_TEST_REQ                (0x16),    // Test request
        ESB_BLE_APP_TEST_RESP               (0x17),    // Test response
        /**
         * This type has no description. Code 0x18 is the highest code that valueOf decodes to a
         * real packet type.
         */
        ESB_BLE_APP_GENERIC_RESPONSE        (0x18),

        /**
         * Marker for an unknown type. valueOf has no case for 0x19, so it reaches this constant
         * only through the default branch, which also catches negative codes and any code above
         * 0x19, such as 0x1A.
         */
        ESB_BLE_APP_PACKET_INVALID          (0x19);
 
        /**
         * Wire code set once by the constructor; being final, it cannot change at runtime even
         * though the constants are shared across the whole app.
         */
        private final int value;
 
        private ESB_BLE_APP_PACKET_TE(final int value)
        {
            this.value = value;
        }
 
        /**
         * Code to write into a packet. It is the inverse of valueOf(int) for every constant, the
         * marker included, whose code 0x19 falls to the default. For example,
         * ESB_BLE_APP_ACTION.getValue() gives 0x10, and valueOf(0x10) gives ESB_BLE_APP_ACTION
         * back.
         */
        public int getValue()
        {
            return this.value;
        }
 
        /**
         * Overloads the compiler-generated valueOf(String), which still looks up by constant name;
         * this one looks up by wire code. It never throws and never returns null for an unknown
         * int.
         */
        public static ESB_BLE_APP_PACKET_TE valueOf(final int value)
        {
            // Left unassigned here. Because of the default branch, every path assigns it before
            // the return, which the compiler checks as definite assignment.
            ESB_BLE_APP_PACKET_TE app_pkt;
 
            switch(value)
            {
                case 0x00:
                {
                    app_pkt = ESB_BLE_APP_DATA_REQUEST;
                    break;
                }
                case 0x01:
                {
                    app_pkt = ESB_BLE_APP_PROT_VERSION;
                    break;
                }
                case 0x02:
                {
                    app_pkt = ESB_BLE_APP_BMS_STATIC;
                    break;
                }
                case 0x03:
                {
                    app_pkt = ESB_BLE_APP_BMS_DYNAMIC_1;
                    break;
                }
                case 0x04:
                {
                    app_pkt = ESB_BLE_APP_BMS_DYNAMIC_2;
                    break;
                }
                case 0x05:
                {
                    app_pkt = ESB_BLE_APP_BMS_EVENTS;
                    break;
                }
                case 0x06:
                {
                    app_pkt = ESB_BLE_APP_MCU_STATIC;
                    break;
                }
                case 0x07:
                {
                    app_pkt = ESB_BLE_APP_MCU_DYNAMIC_1;
                    break;
                }
                case 0x08:
                {
                    app_pkt = ESB_BLE_APP_MCU_DYNAMIC_2;
                    break;
                }
                case 0x09:
                {
                    app_pkt = ESB_BLE_APP_MCU_EVENTS;
                    break;
                }
                case 0x0A:
                {
                    app_pkt = ESB_BLE_APP_GENERIC_EVENTS;
                    break;
                }
                case 0x0B:
                {
                	app_pkt = ESB_BLE_APP_EXTRA_STATIC;
                	break;
                }
                case 0x0C:
                {
                	app_pkt = ESB_BLE_APP_TRK_STATIC;
                	break;
                }
                case 0x0D:
                {
                	app_pkt = ESB_BLE_APP_TRK_EVENTS;
                	break;
                }
                case 0x0E:
                {
                	app_pkt = ESB_BLE_APP_MODEM_STATIC;
                	break;
                }
                case 0x0F:
                {
                	app_pkt = ESB_BLE_APP_MODEM_EVENTS;
                	break;
                }
                case 0x10:
                {
                	app_pkt = ESB_BLE_APP_ACTION;
                	break;
                }
                case 0x11:
                {
                	app_pkt = ESB_BLE_APP_ACTION_RESPONSE;
                	break;
                }

                case 0x12:
                {
                    app_pkt = ESB_BLE_APP_NAVI_1;
                    break;
                }
                case 0x13:
                {
                    app_pkt = ESB_BLE_APP_NAVI_2;
                    break;
                }
                case 0x14:
                {
                    app_pkt = ESB_BLE_APP_NAVI_3;
                    break;
                }
                case 0x15:
                {
                    app_pkt = ESB_BLE_APP_NAVI_CMD;
                    break;
                }
 
                case 0x16:
                {
                	app_pkt = ESB_BLE_APP_TEST_REQ;
                	break;
                }
                case 0x17:
                {
                	app_pkt = ESB_BLE_APP_TEST_RESP;
                	break;
                }

                case 0x18:
                {
                	app_pkt = ESB_BLE_APP_GENERIC_RESPONSE;
                	break;
                }

                // Any int without a case lands here. Examples are 0x19, 0x7F, or -128, which is
                // what a byte 0x80 becomes when widened to int without masking.
                default:
                {
                    app_pkt = ESB_BLE_APP_PACKET_INVALID;
                    break;
                }
            }
 
            return app_pkt;
        }
    }
 
    /**
     * Types of navigation commands
     */
    public enum NAVIGATION_CMD_TE
    {
		/**
		 * Meaningful commands use codes 0 to 2, and 3 marks an invalid value. Codes match
		 * declaration order, so each code equals its ordinal.
		 */
		NAVIGATION_NO_COMMAND               (0),        // no command for navigation
		NAVIGATION_START                    (1),        // a new navigation is requested
		NAVIGATION_STOP                     (2),        // current navigation to be stopped
 
    	NAVIGATION_CMD_INVALID              (3);        // last item - invalid value

        private final int value;

        private NAVIGATION_CMD_TE(final int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        /**
         * Maps 0, 1 and 2 to their commands. Any other int, including the marker's own code 3,
         * takes the default and yields NAVIGATION_CMD_INVALID; for example, valueOf(5) returns it
         * instead of throwing.
         */
        public static NAVIGATION_CMD_TE valueOf(final int value)
        {
            NAVIGATION_CMD_TE command;

            switch(value)
            {
                case 0:
                {
                    command = NAVIGATION_NO_COMMAND;
                    break;
                }
                case 1:
                {
                    command = NAVIGATION_START;
                    break;
                }
                case 2:
                {
                    command = NAVIGATION_STOP;
                    break;
                }
                default:
                {
                    command = NAVIGATION_CMD_INVALID;
                    break;
                }
            }

            return command;
        }
    }
    
    /**
     * Types of navigation actions
     */
    public enum NAVIGATION_ACTION_TE
    {
        /**
         * Turn instructions use codes 0 to 7 in declaration order, so each code equals its
         * ordinal, with the invalid marker at 8 after them.
         */
        NAVIGATION_ACTION_NONE             (0),        // no action for navigation
        NAVIGATION_ACTION_STRAIGHT_AHEAD   (1),        // continue straight ahead
        NAVIGATION_ACTION_TURN_LEFT        (2),        // turn left
        NAVIGATION_ACTION_TURN_RIGHT       (3),        // turn right
        NAVIGATION_ACTION_U_TURN_LEFT      (4),        // U turn left
        NAVIGATION_ACTION_U_TURN_RIGHT     (5),        // U turn right
        NAVIGATION_ACTION_ROUNDABOUT       (6),        // navigation in a roundabout
        NAVIGATION_ACTION_DEST_REACHED     (7),        // destination reached
 
        NAVIGATION_ACTION_INVALID          (8);        // last item - invalid value

        private final int value;

        private NAVIGATION_ACTION_TE(final int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        /**
         * Maps codes 0 to 7 one to one; for example, valueOf(6) gives
         * NAVIGATION_ACTION_ROUNDABOUT. valueOf(8) or valueOf(-1) falls to the default and gives
         * NAVIGATION_ACTION_INVALID.
         */
        public static NAVIGATION_ACTION_TE valueOf(final int value)
        {
            NAVIGATION_ACTION_TE action;

            switch(value)
            {
                case 0:
                {
                    action = NAVIGATION_ACTION_NONE;
                    break;
                }
                case 1:
                {
                    action = NAVIGATION_ACTION_STRAIGHT_AHEAD;
                    break;
                }
                case 2:
                {
                    action = NAVIGATION_ACTION_TURN_LEFT;
                    break;
                }
                case 3:
                {
                    action = NAVIGATION_ACTION_TURN_RIGHT;
                    break;
                }
                case 4:
                {
                    action = NAVIGATION_ACTION_U_TURN_LEFT;
                    break;
                }
                case 5:
                {
                    action = NAVIGATION_ACTION_U_TURN_RIGHT;
                    break;
                }
                case 6:
                {
                    action = NAVIGATION_ACTION_ROUNDABOUT;
                    break;
                }
 
                // Code 7 is the last real action. The marker's code 8 has no case of its own, so
                // it decodes through the default branch below.
                case 7:
                {
                    action = NAVIGATION_ACTION_DEST_REACHED;
                    break;
                }
 
                default:
                {
                    action = NAVIGATION_ACTION_INVALID;
                    break;
                }
            }

            return action;
        }
    }
 
    /**
     * Types of navigation status
     */
    public enum NAVIGATION_STATUS_TE
    {
		/**
		 * Status codes 0 to 2 describe navigation state, and 3 is the invalid marker. Codes follow
		 * declaration order as in the other enums here.
		 */
		NAVIGATION_STATUS_NO_NAVI           (0),        // no ongoing navigation
		NAVIGATION_STATUS_NAVI_READY        (1),        // navigation ready to be started
		NAVIGATION_STATUS_NAVI_ONGOING      (2),        // navigation in progress
 
    	NAVIGATION_STATUS_INVALID           (3);        // last item - invalid value

        private final int value;

        private NAVIGATION_STATUS_TE(final int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        /**
         * Decodes 0, 1 and 2 to their states. Any other value, such as 3 or 42, gives
         * NAVIGATION_STATUS_INVALID.
         */
        public static NAVIGATION_STATUS_TE valueOf(final int value)
        {
            NAVIGATION_STATUS_TE status;

            switch(value)
            {
                case 0:
                {
                    status = NAVIGATION_STATUS_NO_NAVI;
                    break;
                }
                case 1:
                {
                    status = NAVIGATION_STATUS_NAVI_READY;
                    break;
                }
                case 2:
                {
                    status = NAVIGATION_STATUS_NAVI_ONGOING;
                    break;
                }
                default:
                {
                    status = NAVIGATION_STATUS_INVALID;
                    break;
                }
            }

            return status;
        }
    }
 
    
    /**
     * Possible outcomes of BLE operations.
     */
    public enum ESB_BLE_RESPONSE_TE
    {
        /**
         * Code 0 reports success and 1 reports failure. The marker takes code 2, so only two codes
         * are meaningful for this enum.
         */
        ESB_BLE_EXEC_OK                 (0),
        ESB_BLE_EXEC_FAILED             (1),
        ESB_BLE_RESPONSE_INVALID        (2);             // last item - invalid value

        private final int value;
    
        private ESB_BLE_RESPONSE_TE(final int value)
        {
            this.value = value;
        }
    
        public int getValue()
        {
            return this.value;
        }
    
        /**
         * Decodes 0 to ESB_BLE_EXEC_OK and 1 to ESB_BLE_EXEC_FAILED. Every other int, 2 included,
         * gives ESB_BLE_RESPONSE_INVALID.
         */
        public static ESB_BLE_RESPONSE_TE valueOf(final int value)
        {
            ESB_BLE_RESPONSE_TE response;

            switch(value)
            {
                case 0:
                {
                    response = ESB_BLE_EXEC_OK;
                    break;
                }
                case 1:
                {
                    response = ESB_BLE_EXEC_FAILED;
                    break;
                }
                default:
                {
                    response = ESB_BLE_RESPONSE_INVALID;
                    break;
                }
            }

            return response;
        }

    }

    /**
     * Possible outcomes of BLE operations on generic actions
     */
    public enum ESB_BLE_ACTION_RESPONSE_TE
    {
        /**
         * Action outcomes add ESB_BLE_ACT_REQ_RECEIVED with code 2 between the failure code and
         * the marker. Its marker is therefore 3, not 2 as in ESB_BLE_RESPONSE_TE, so a code
         * decoded with one enum cannot be read with the other.
         */
        ESB_BLE_ACT_EXEC_OK             (0),
        ESB_BLE_ACT_EXEC_FAILED         (1),
        ESB_BLE_ACT_REQ_RECEIVED        (2),
        ESB_BLE_ACTION_RESPONSE_INVALID (3);

        private final int value;

        private ESB_BLE_ACTION_RESPONSE_TE(final int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        /**
         * Decodes 0, 1 and 2 to their outcomes. For example, valueOf(2) gives
         * ESB_BLE_ACT_REQ_RECEIVED, while valueOf(3) and anything else fall to the default and
         * give ESB_BLE_ACTION_RESPONSE_INVALID.
         */
        public static ESB_BLE_ACTION_RESPONSE_TE valueOf(final int value)
        {
            ESB_BLE_ACTION_RESPONSE_TE response;

            switch(value)
            {
                case 0:
                {
                    response = ESB_BLE_ACT_EXEC_OK;
                    break;
                }
                case 1:
                {
                    response = ESB_BLE_ACT_EXEC_FAILED;
                    break;
                }
                case 2:
                {
                    response = ESB_BLE_ACT_REQ_RECEIVED;
                    break;
                }
                default:
                {
                    response = ESB_BLE_ACTION_RESPONSE_INVALID;
                    break;
                }
            }

            return response;
        }
    }

}
