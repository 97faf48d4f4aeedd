package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.ESBVAR_PCKT;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

/**
 * Holds the ESBVAR protocol version, the packet size limit and one enum per coded field. Each enum
 * stores an explicit wire code apart from its ordinal. Its int valueOf turns any unknown code into
 * that enum's INVALID constant instead of throwing.
 */
public final class TYPE_ESBVAR {

    /**
     * Protocol version held as a UINT32_T. The L suffix makes the literal a long.
     */
    public static final UINT32_T VERSIONE_PROT_ESBVAR = new UINT32_T(0x00020A00L);
    /**
     * Upper bound, in bytes, for one ESBVAR packet. Fields serialized into a single packet must
     * fit within these 63 bytes.
     */
    public static final UINT32_T ESBVAR_MAX_PCKT_SIZE = new UINT32_T(63  /* byte */  );

    /**
     * type of OTA update handled by the tracker
     */

    public  enum  TRACKER_OTA_TYPE_TE {

        /**
         * CAN update start and stop are separate codes (1 and 2) that sit between the tracker and
         * bike OTA types.
         */
        TRK_OTA_TRACKER(0),     //!< type is Tracker
        TRK_CAN_UPDATE_START(1),    //!< type is CAN Update
        TRK_CAN_UPDATE_STOP(2),
        TRK_OTA_BIKE(3),     //!< type is Bike
        TRACKER_OTA_TYPE_INVALID(4);

        private final int code;

        TRACKER_OTA_TYPE_TE(int code) {  this.code = code;  }

        /**
         * Returns the wire code fixed in the constructor, not ordinal(). Reordering constants
         * keeps the codes, but a serializer using ordinal() would break for the CAN and bitmask
         * enums, where the two differ.
         */
        public int getValue() {  return code;  }

        /**
         * Overloads the implicit valueOf(String). An int argument selects this version, which
         * never throws and never returns null; unknown codes, negatives included, give
         * TRACKER_OTA_TYPE_INVALID.
         */
        public static TRACKER_OTA_TYPE_TE valueOf(int code) {
            TRACKER_OTA_TYPE_TE ota_type_te;

            // A constant added to the enum also needs a case here. Otherwise its own code decodes
            // as TRACKER_OTA_TYPE_INVALID.
            switch (code) {
                case 0: ota_type_te = TRK_OTA_TRACKER; break;
                case 1: ota_type_te = TRK_CAN_UPDATE_START; break;
                case 2: ota_type_te = TRK_CAN_UPDATE_STOP; break;
                case 3: ota_type_te = TRK_OTA_BIKE; break;
                default: ota_type_te = TRACKER_OTA_TYPE_INVALID;
            }

            return ota_type_te;
        }
    }


    /**
     * type of ESBVAR data packet for different fw platform (tracker, brigde, display, ...)
     */
    public enum IOT_PLT_NODE_ID_TE {

        NODE_ID_TRACKER(0),    // !< node Tracker
        NODE_ID_NORDIC(1),       // !< node Nordic
        NODE_ID_MAT_MB(2),       // !< node MAT Motherboard
        NODE_ID_BIKE_COMPONENT_HMI(3), // !< node Bike component HMI
        NODE_ID_BIKE_COMPONENT_MCU(4), // !< node Bike component MCU
        NODE_ID_BIKE_COMPONENT_BMS(5), // !< node Bike component BMS
        /**
         * Code 6 is a regular constant that valueOf returns as NODE_ID_NBR. Only 7 marks an
         * unknown node.
         */
        NODE_ID_NBR(6),
        IOT_PLT_NODE_ID_INVALID(7),  // !< default value, used during de-serialization
        ;

        private final int code;

        IOT_PLT_NODE_ID_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static IOT_PLT_NODE_ID_TE valueOf(int code) {
            IOT_PLT_NODE_ID_TE iot_plt_node_id_te;

            // 0 to 6 decode, NODE_ID_NBR included. Negative codes and codes from 7 upward give
            // IOT_PLT_NODE_ID_INVALID.
            switch (code) {
                case 0: iot_plt_node_id_te = NODE_ID_TRACKER; break;
                case 1: iot_plt_node_id_te = NODE_ID_NORDIC; break;
                case 2: iot_plt_node_id_te = NODE_ID_MAT_MB; break;
                case 3: iot_plt_node_id_te = NODE_ID_BIKE_COMPONENT_HMI; break;
                case 4: iot_plt_node_id_te = NODE_ID_BIKE_COMPONENT_MCU; break;
                case 5: iot_plt_node_id_te = NODE_ID_BIKE_COMPONENT_BMS; break;
                case 6: iot_plt_node_id_te = NODE_ID_NBR; break;
                default: iot_plt_node_id_te = IOT_PLT_NODE_ID_INVALID;
              }

            return iot_plt_node_id_te;
        }
    }


    /**
     * type of ESBVAR data packet for different Tracker data.
     */
    public enum TRACKER_DATA_ID_TE {

        /**
         * Codes start at 1, not 0.
         */
        TRK_MODEM_STATIC_DATA(1),
        TRK_TIME(2), //!< Data stored is tracker Time information
        TRACKER_DATA_ID_INVALID(3),
        ;

        private final int code;

        TRACKER_DATA_ID_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static TRACKER_DATA_ID_TE valueOf(int code) {
            TRACKER_DATA_ID_TE tracker_data_id_te;

            // Code 0 has no constant of its own and returns TRACKER_DATA_ID_INVALID, like any code
            // above 2.
            switch (code) {
                case 1: tracker_data_id_te = TRK_MODEM_STATIC_DATA; break;
                case 2: tracker_data_id_te = TRK_TIME; break;
                default: tracker_data_id_te = TRACKER_DATA_ID_INVALID;
            }
            return tracker_data_id_te;
        }
    }


    /**
     * type of ESBVAR data packet for different CAN raw frames (CBS MB board)
     */
    public enum CBSMB_CAN_RAW_FRAME_ID_TE {

        /**
         * Codes are CAN identifiers from 0x660 to 0x662, so ordinal() and getValue() differ. Only
         * getValue() is the wire value.
         */
        CBSMB_STATE(0x660),     //!< frame is CBS MB state
        CBSMB_BOARD_STATUS_REG(0x661),     //!< frame is CBS MB board status
        CBSMB_TEST_BOARD_STATUS(0x662),     //!< frame is CBS MB board debug
        CBSMB_CAN_RAW_FRAME_ID_INVALID(0x663),

        ;

        private final int code;

        CBSMB_CAN_RAW_FRAME_ID_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static CBSMB_CAN_RAW_FRAME_ID_TE valueOf(int code) {

            CBSMB_CAN_RAW_FRAME_ID_TE cbsmb_can_raw_frame_id_te ;

            switch (code) {
                // Matches exact identifiers only. Any other frame ID, including one from the
                // tracker or MAT MB ranges, returns CBSMB_CAN_RAW_FRAME_ID_INVALID.
                case 0x660: cbsmb_can_raw_frame_id_te = CBSMB_STATE; break;
                case 0x661: cbsmb_can_raw_frame_id_te = CBSMB_BOARD_STATUS_REG; break;
                case 0x662: cbsmb_can_raw_frame_id_te = CBSMB_TEST_BOARD_STATUS; break;
                default: cbsmb_can_raw_frame_id_te = CBSMB_CAN_RAW_FRAME_ID_INVALID;
            }

            return cbsmb_can_raw_frame_id_te;
        }
    }


    /**
     * type of ESBVAR data packet for different CAN raw frames (MAT MB board)
     */
    public enum MATMB_CAN_RAW_FRAME_ID_TE {

        /**
         * Codes are CAN identifiers from 0x610 to 0x612, so they cannot be swapped for ordinal().
         */
        MATMB_STATE(0x610),     //!< frame is MAT MB state
        MATMB_NFC_STATE(0x611),     //!< frame is MAT MB NFC state
        MATMB_BOARD_STATUS_REG(0x612),     //!< frame is MAT MB board status

        MATMB_CAN_RAW_FRAME_ID_INVALID(0x613),
        ;

        private final int code;

        MATMB_CAN_RAW_FRAME_ID_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static MATMB_CAN_RAW_FRAME_ID_TE valueOf(int code) {

            MATMB_CAN_RAW_FRAME_ID_TE matmb_can_raw_frame_id_te;

            switch (code) {
                // Identifiers other than 0x610 to 0x612 return MATMB_CAN_RAW_FRAME_ID_INVALID.
                case 0x610: matmb_can_raw_frame_id_te = MATMB_STATE; break;
                case 0x611: matmb_can_raw_frame_id_te = MATMB_NFC_STATE; break;
                case 0x612: matmb_can_raw_frame_id_te = MATMB_BOARD_STATUS_REG; break;
                default: matmb_can_raw_frame_id_te = MATMB_CAN_RAW_FRAME_ID_INVALID;
            }

            return matmb_can_raw_frame_id_te;
        }
    }


    /**
     * type of ESBVAR data packet for different CAN raw frames (Tracker board)
     */
    public enum TRACKER_CAN_RAW_FRAME_ID_TE {


        /**
         * Tracker frames run from 0x600 to 0x604, starting at the same value as CAN_RAW_BASE_ID.
         * All frame codes in these enums stay below 0x7FF, the largest standard 11-bit CAN
         * identifier.
         */
        TRK_STATE(0x600),     //!< frame is tracker ESBVAR
        TRK_MATMB_EXTERNAL_CMD(0x601),     //!< frame is MATMB SERVICE BUFFER
        TRK_MATMB_SETTINGS(0x602),     //!< frame is MATMB settings
        TRK_CBSMB_EXTERNAL_CMD(0x603),     //!< frame is CBS MB EXT SER BUFFER (TRK ID)
        TRK_OPERATIVE_MODE(0x604),     //!< frame is tracker operative mode


        TRACKER_CAN_RAW_FRAME_ID_INVALID(0x605);


        private final int code;

        TRACKER_CAN_RAW_FRAME_ID_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static TRACKER_CAN_RAW_FRAME_ID_TE valueOf(int code) {

            TRACKER_CAN_RAW_FRAME_ID_TE tracker_can_raw_frame_id_te;

            // Only 0x600 to 0x604 decode. The INVALID code 0x605 and everything else fall through
            // to the default.
            switch (code) {
                case 0x600: tracker_can_raw_frame_id_te = TRK_STATE; break;
                case 0x601: tracker_can_raw_frame_id_te = TRK_MATMB_EXTERNAL_CMD; break;
                case 0x602: tracker_can_raw_frame_id_te = TRK_MATMB_SETTINGS; break;
                case 0x603: tracker_can_raw_frame_id_te = TRK_CBSMB_EXTERNAL_CMD; break;
                case 0x604: tracker_can_raw_frame_id_te = TRK_OPERATIVE_MODE; break;
                default: tracker_can_raw_frame_id_te = TRACKER_CAN_RAW_FRAME_ID_INVALID;
            }

            return tracker_can_raw_frame_id_te;
        }
    }



    /**
     * List of CAN node id
     */
    public enum CAN_NODE_ID_TE {

        /**
         * Node codes run from 0 to 8 without gaps. CAN_NODE_ID_BLE at 8 is the highest valid code.
         */
        CAN_NODE_ID_TRACKER(0),                 //!< CAN node is TRACKER
        CAN_NODE_ID_MAT(1),                     //!< CAN node is MAT
        CAN_NODE_ID_TRACKER_BRIDGE(2),          //!< CAN node is TRACKER_BRIDGE
        CAN_NODE_ID_LOCK_DRIVER(3),             //!< CAN node is LOCK_DRIVER
        CAN_NODE_ID_REMOTE_CONTROLLER(4),       //!< CAN node is REMOTE CONTROLLER
        CAN_NODE_ID_EXTERNAL_DEVICE(5),         //!< CAN node is EXTERNAL DEVICE
        CAN_NODE_ID_CBS_MB(6),                  //!< CAN node is CBS MB (Lock driver)
        CAN_NODE_ID_MATMB_NFC(7),               //!< CAN node is MATMB NFC (RFID)
        CAN_NODE_ID_BLE(8),
        CAN_NODE_ID_INVALID(9),

        ;

        private final int code;

        CAN_NODE_ID_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static CAN_NODE_ID_TE valueOf(int code) {

            CAN_NODE_ID_TE ret_code;

            // Codes 9 and above, or negative codes, give CAN_NODE_ID_INVALID.
            switch (code) {
                case 0: ret_code = CAN_NODE_ID_TRACKER; break;
                case 1: ret_code = CAN_NODE_ID_MAT; break;
                case 2: ret_code = CAN_NODE_ID_TRACKER_BRIDGE; break;
                case 3: ret_code = CAN_NODE_ID_LOCK_DRIVER; break;
                case 4: ret_code = CAN_NODE_ID_REMOTE_CONTROLLER; break;
                case 5: ret_code = CAN_NODE_ID_EXTERNAL_DEVICE; break;
                case 6: ret_code = CAN_NODE_ID_CBS_MB; break;
                case 7: ret_code = CAN_NODE_ID_MATMB_NFC; break;
                case 8: ret_code = CAN_NODE_ID_BLE; break;
                default: ret_code = CAN_NODE_ID_INVALID;
            }

            return ret_code;
        }
    }


    /**
     * Set of preconfigured CAN Ids
     */
    public enum CAN_RAW_ID_TE {
        /**
         * CAN_RAW_BASE_ID shares 0x600 with TRK_STATE. CAN_RAW_ID_INVALID uses 0x601, which
         * TRACKER_CAN_RAW_FRAME_ID_TE decodes as TRK_MATMB_EXTERNAL_CMD. The meaning of such an
         * int therefore depends on which valueOf reads it.
         */
        CAN_RAW_BASE_ID(0x600),
        CAN_RAW_ID_INVALID(0x601);

        private final int code;

        CAN_RAW_ID_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static CAN_RAW_ID_TE valueOf(int code) {

            CAN_RAW_ID_TE ret_code;

            // Only 0x600 is recognised. Every other identifier, including 0x601, gives
            // CAN_RAW_ID_INVALID.
            switch (code) {
                case 0x600: ret_code = CAN_RAW_BASE_ID; break;
                default: ret_code = CAN_RAW_ID_INVALID;
            }

            return ret_code;
        }
    }


    /**
     * List of CAN Service Frame Id
     */
    public enum CAN_SERVICE_ID_TE {

        /**
         * TX and RX identifiers are not adjacent (0x580 and 0x5A0). INVALID sits one above RX, at
         * 0x5A1.
         */
        CAN_FRAME_ID_EXTERNAL_DEVICE_TX(0x580), //!< Enumerator used to identify the external device CAN frame
        CAN_FRAME_ID_EXTERNAL_DEVICE_RX(0x5A0),
        CAN_SERVICE_ID_INVALID(0x5A1),
        ;

        private final int code;

        CAN_SERVICE_ID_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static CAN_SERVICE_ID_TE valueOf(int code) {

            CAN_SERVICE_ID_TE can_service_id_te;

            // Only the two exact identifiers decode. Values between them, such as 0x590, return
            // CAN_SERVICE_ID_INVALID.
            switch (code) {
                case 0x580: can_service_id_te = CAN_FRAME_ID_EXTERNAL_DEVICE_TX; break;
                case 0x5A0: can_service_id_te = CAN_FRAME_ID_EXTERNAL_DEVICE_RX; break;
                default: can_service_id_te = CAN_SERVICE_ID_INVALID;
            }

            return can_service_id_te;
        }
    }


    /**
     * User Registration Command enumeration
     */
    public enum USER_REGISTRATION_CMD_TE{

        USER_REGISTRATION_CMD_OFF(0),
        USER_REGISTRATION_CMD_ON(1),
        USER_REGISTRATION_CMD_INVALID(2)
        ;

        private final int code;

        USER_REGISTRATION_CMD_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static USER_REGISTRATION_CMD_TE valueOf(int code) {

            USER_REGISTRATION_CMD_TE user_registration_cmd_te;

            // Only 0 (off) and 1 (on) are valid. Any other value, such as 2 or 255, gives
            // USER_REGISTRATION_CMD_INVALID.
            switch (code) {
                case 0: user_registration_cmd_te = USER_REGISTRATION_CMD_OFF; break;
                case 1: user_registration_cmd_te = USER_REGISTRATION_CMD_ON; break;
                default: user_registration_cmd_te = USER_REGISTRATION_CMD_INVALID;
            }

            return user_registration_cmd_te;
        }
    }


    /**
     * Crash Detection Command enumeration
     */
    public enum CRASH_DETECTION_CMD_TE {

        CRASH_DETECTION_CMD_DISABLE(0),
        CRASH_DETECTION_CMD_ENABLE(1),
        CRASH_DETECTION_CMD_INVALID(2)      //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        CRASH_DETECTION_CMD_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static CRASH_DETECTION_CMD_TE valueOf(int code) {
            CRASH_DETECTION_CMD_TE crash_detection_cmd_te;

            // Only 0 and 1 decode. The INVALID code 2 and every larger value map to
            // CRASH_DETECTION_CMD_INVALID.
            switch (code) {
                case 0: crash_detection_cmd_te = CRASH_DETECTION_CMD_DISABLE; break;
                case 1: crash_detection_cmd_te = CRASH_DETECTION_CMD_ENABLE; break;
                default: crash_detection_cmd_te = CRASH_DETECTION_CMD_INVALID;
            }

            return crash_detection_cmd_te;
        }
    }


    /**
     * The Bluetooth Command enumeration.
     */
    public enum BLUETOOTH_CMD_TE {

        BLUETOOTH_CMD_DISABLE(0), // !< Bluetooth disable command
        BLUETOOTH_CMD_ENABLE(1),  //!< Bluetooth enable command
        BLUETOOTH_CMD_INVALID(2), // !< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        BLUETOOTH_CMD_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static BLUETOOTH_CMD_TE valueOf(int code) {
            BLUETOOTH_CMD_TE bluetooth_cmd_te;

            // Only 0 and 1 decode. Everything else becomes BLUETOOTH_CMD_INVALID.
            switch (code) {
                case 0: bluetooth_cmd_te = BLUETOOTH_CMD_DISABLE; break;
                case 1: bluetooth_cmd_te = BLUETOOTH_CMD_ENABLE; break;
                default: bluetooth_cmd_te = BLUETOOTH_CMD_INVALID;
            }

            return bluetooth_cmd_te;
        }
    }


    /**
     * The Antitheft Command enumeration.
     */
    public enum ANTITHEFT_CMD_TE {

        /**
         * 0 resets and 1 sets. A zeroed field therefore reads as a reset command.
         */
        ANTITHEFT_CMD_RESET(0), // !< Antitheft Reset command
        ANTITHEFT_CMD_SET(1),  //!< Antitheft Set command
        ANTITHEFT_CMD_INVALID(2), // !< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        ANTITHEFT_CMD_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static ANTITHEFT_CMD_TE valueOf(int code) {
            ANTITHEFT_CMD_TE antitheft_cmd_te;

            // Codes other than 0 and 1 return ANTITHEFT_CMD_INVALID.
            switch (code) {
                case 0: antitheft_cmd_te = ANTITHEFT_CMD_RESET; break;
                case 1: antitheft_cmd_te = ANTITHEFT_CMD_SET; break;
                default: antitheft_cmd_te = ANTITHEFT_CMD_INVALID;
            }

            return antitheft_cmd_te;
        }
    }


    /**
     * The Bike Peripheral Command enumeration.
     */
    public enum BIKE_PERIPHERAL_CMD_TE {

        /**
         * Each peripheral uses two adjacent bits, ON below OFF: 0x1/0x2 lock, up to 0x1000/0x2000
         * auto anti-theft. A new command pair must take the next free bits and a matching case in
         * valueOf.
         */
        BIKE_PERIPHERAL_LOCK_ON(0x1),      //!< Lock ON
        BIKE_PERIPHERAL_LOCK_OFF(0x2),     //!< Lock OFF

        BIKE_PERIPHERAL_DOCK_ON(0x4),      //!< Dock ON
        BIKE_PERIPHERAL_DOCK_OFF(0x8),     //!< Dock OFF

        BIKE_PERIPHERAL_MOTOR_ON(0x10),     //!< Motor ON
        BIKE_PERIPHERAL_MOTOR_OFF(0x20),    //!< Motor OFF

        BIKE_PERIPHERAL_LIGHTS_ON(0x40),    //!< Lights ON
        BIKE_PERIPHERAL_LIGHTS_OFF(0x80),   //!< Lights OFF

        BIKE_PERIPHERAL_BUZZER_ON(0x100),   //!< Buzzer ON
        BIKE_PERIPHERAL_BUZZER_OFF(0x200),  //!< Buzzer OFF

        BIKE_PERIPHERAL_AUTO_LOCK_ON(0x400),    //!< Command for enabling the auto lock function of CBS-MB
        BIKE_PERIPHERAL_AUTO_LOCK_OFF(0x800),   //!< Command for disabling the auto lock function of CBS-MB

        BIKE_PERIPHERAL_AUTO_ANTITHEFT_ON(0x1000),  //!< Command for enabling the auto activation of antitheft system
        BIKE_PERIPHERAL_AUTO_ANTITHEFT_OFF(0x2000), //!< Command for disabling the auto activation of antitheft system

        /**
         * 0x2001 is not a power of two, so it never coincides with a command bit.
         */
        BIKE_PERIPHERAL_CMD_INVALID(0x2001),    // !< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        BIKE_PERIPHERAL_CMD_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static BIKE_PERIPHERAL_CMD_TE valueOf(int code) {
            BIKE_PERIPHERAL_CMD_TE be_peripheral_cmd_te;

            // Commands are one bit each, and only a single set bit decodes. For example, 0x3 (lock
            // on together with lock off) returns BIKE_PERIPHERAL_CMD_INVALID, as does 0.
            switch (code) {
                case 0x1: be_peripheral_cmd_te = BIKE_PERIPHERAL_LOCK_ON; break;
                case 0x2: be_peripheral_cmd_te = BIKE_PERIPHERAL_LOCK_OFF; break;
                case 0x4: be_peripheral_cmd_te = BIKE_PERIPHERAL_DOCK_ON; break;
                case 0x8: be_peripheral_cmd_te = BIKE_PERIPHERAL_DOCK_OFF; break;
                case 0x10: be_peripheral_cmd_te = BIKE_PERIPHERAL_MOTOR_ON; break;
                case 0x20: be_peripheral_cmd_te = BIKE_PERIPHERAL_MOTOR_OFF; break;
                case 0x40: be_peripheral_cmd_te = BIKE_PERIPHERAL_LIGHTS_ON; break;
                case 0x80: be_peripheral_cmd_te = BIKE_PERIPHERAL_LIGHTS_OFF; break;
                case 0x100: be_peripheral_cmd_te = BIKE_PERIPHERAL_BUZZER_ON; break;
                case 0x200: be_peripheral_cmd_te = BIKE_PERIPHERAL_BUZZER_OFF; break;
                case 0x400: be_peripheral_cmd_te = BIKE_PERIPHERAL_AUTO_LOCK_ON; break;
                case 0x800: be_peripheral_cmd_te = BIKE_PERIPHERAL_AUTO_LOCK_OFF; break;
                case 0x1000: be_peripheral_cmd_te = BIKE_PERIPHERAL_AUTO_ANTITHEFT_ON; break;
                case 0x2000: be_peripheral_cmd_te = BIKE_PERIPHERAL_AUTO_ANTITHEFT_OFF; break;
                default: be_peripheral_cmd_te = BIKE_PERIPHERAL_CMD_INVALID;
            }

            return be_peripheral_cmd_te;
        }
    }


    /**
     * The Remote Command enumeration.
     */
    public enum REMOTE_CMD_TE {

        /**
         * Commands are numbered densely from 0 to 16. A new command takes 17, and then INVALID has
         * to move and valueOf needs a new case.
         */
        REMOTE_CMD_BIKE_PERIPHERAL(0),        //!< Bike peripheral command
        REMOTE_CMD_SOFT_RESET(1),           //!< Soft Reset command
        REMOTE_CMD_HARD_RESET(2),           //!< Hard Reset command
        REMOTE_CMD_ANTITHEFT(3),            //!< Anti-theft command
        REMOTE_CMD_ALARM_RESET(4),          //!< Reset Alarm command
        REMOTE_CMD_TRACE_UPLOAD(5),         //!< Upload trace command
        REMOTE_CMD_LED_CONTROL(6),         //!< Led control
        REMOTE_CMD_PHONE_CHARGE(7),        //!< Enable or disable phone charge
        REMOTE_CMD_MOTOR_SETUP(8),         //!< Change Motor setup
        REMOTE_CMD_SET_SESSION_ID(9),       //!< Set Session Id
        REMOTE_CMD_BLUETOOTH(10),           //!< Enable or disable Bluetooth
        REMOTE_CMD_CRASH_DETECTION(11),            //!< Enable or disable CRASH DETECTION
        REMOTE_CMD_USER_REGISTRATION(12),          //!< Enable or disable registration phase
        REMOTE_CMD_GET_TRK_DATA(13),        //!< Ask tracker configuration data
        REMOTE_CMD_OTA_START(14),
        REMOTE_CMD_MQTT_TRACE_SET(15),      //!< Set mqtt publish message type
        REMOTE_CMD_SET_DEEP_SLEEP(16),      //!< Enter in Light sleeep or deep sleep mode
        REMOTE_CMD_INVALID(17),             //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        REMOTE_CMD_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static REMOTE_CMD_TE valueOf(int code) {
            REMOTE_CMD_TE remote_cmd_te;

            // Any code outside 0 to 16 gives REMOTE_CMD_INVALID, so an unsupported command from a
            // peer decodes without an exception.
            switch (code) {
                case 0: remote_cmd_te = REMOTE_CMD_BIKE_PERIPHERAL; break;
                case 1: remote_cmd_te = REMOTE_CMD_SOFT_RESET; break;
                case 2: remote_cmd_te = REMOTE_CMD_HARD_RESET; break;
                case 3: remote_cmd_te = REMOTE_CMD_ANTITHEFT; break;
                case 4: remote_cmd_te = REMOTE_CMD_ALARM_RESET; break;
                case 5: remote_cmd_te = REMOTE_CMD_TRACE_UPLOAD; break;
                case 6: remote_cmd_te = REMOTE_CMD_LED_CONTROL; break;
                case 7: remote_cmd_te = REMOTE_CMD_PHONE_CHARGE; break;
                case 8: remote_cmd_te = REMOTE_CMD_MOTOR_SETUP; break;
                case 9: remote_cmd_te = REMOTE_CMD_SET_SESSION_ID; break;
                case 10: remote_cmd_te = REMOTE_CMD_BLUETOOTH; break;
                case 11: remote_cmd_te = REMOTE_CMD_CRASH_DETECTION; break;
                case 12: remote_cmd_te = REMOTE_CMD_USER_REGISTRATION; break;
                case 13: remote_cmd_te = REMOTE_CMD_GET_TRK_DATA; break;
                case 14: remote_cmd_te = REMOTE_CMD_OTA_START; break;
                case 15: remote_cmd_te = REMOTE_CMD_MQTT_TRACE_SET; break;
                case 16: remote_cmd_te = REMOTE_CMD_SET_DEEP_SLEEP; break;
                default: remote_cmd_te = REMOTE_CMD_INVALID;
            }

            return remote_cmd_te;
        }
    }


    /**
     * The AXA lock communication state enumeration.
     */
    public enum AXA_COMM_STATE_TE {

        AXA_COMMUNICATION_OK(0),    //!< Communication OK
        AXA_CMD_A_KO(1),            //!< Command A (turn rotor, retract lock) KO
        AXA_CMD_B_KO(2),            //!< Command B (turn rotor, extract lock) KO
        AXA_STATE_KO(3),            //!< Lock State KO
        AXA_COMM_STATE_INVALID(4),  //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        AXA_COMM_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static AXA_COMM_STATE_TE valueOf(int code) {
            AXA_COMM_STATE_TE axa_comm_state_te;

            // 0 means the lock communicates. 1 to 3 name which step failed, and anything else is
            // AXA_COMM_STATE_INVALID.
            switch (code) {
                case 0: axa_comm_state_te = AXA_COMMUNICATION_OK; break;
                case 1: axa_comm_state_te = AXA_CMD_A_KO; break;
                case 2: axa_comm_state_te = AXA_CMD_B_KO; break;
                case 3: axa_comm_state_te = AXA_STATE_KO; break;
                default: axa_comm_state_te = AXA_COMM_STATE_INVALID;
            }

            return axa_comm_state_te;
        }
    }


    /**
     * The FSK communication state enumeration.
     */
    public enum FSK_COMM_STATE_TE {

        FSK_COMMUNICATION_OK(0),        //!< Communication OK
        FSK_COMM_RECEIVE_ERROR(1),      //!< No communication in receive
        FSK_COMM_TRANSMIT_ERROR(2),     //!< No communication in transmit
        FSK_COMM_STATE_INVALID(3),      //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        FSK_COMM_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static FSK_COMM_STATE_TE valueOf(int code) {
            FSK_COMM_STATE_TE fsk_comm_state_te;

            // Codes 0 to 2 decode. Unlike the flash, EEPROM and UART enums, there is no
            // not-supported code here.
            switch (code) {
                case 0: fsk_comm_state_te = FSK_COMMUNICATION_OK; break;
                case 1: fsk_comm_state_te = FSK_COMM_RECEIVE_ERROR; break;
                case 2: fsk_comm_state_te = FSK_COMM_TRANSMIT_ERROR; break;
                default: fsk_comm_state_te = FSK_COMM_STATE_INVALID;
            }

            return fsk_comm_state_te;
        }
    }


    /**
     * The external flash communication state enumeration.
     */
    public enum EXT_FLASH_COMM_STATE_TE {

        EXT_FLASH_COMM_OK(0),               //!< Communication OK
        EXT_FLASH_COMM_READ_ERROR(1),       //!< Error during memory read
        EXT_FLASH_COMM_WRITE_ERROR(2),      //!< Error during memory write
        EXT_FLASH_COMM_NOT_SUPPORTED(3),    //!< Memory is not supported
        EXT_FLASH_COMM_STATE_INVALID(4),    //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        EXT_FLASH_COMM_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static EXT_FLASH_COMM_STATE_TE valueOf(int code) {
            EXT_FLASH_COMM_STATE_TE ext_flash_comm_state_te;

            // 0 to 3 decode, with 3 meaning the memory is not supported. Higher or negative codes
            // give EXT_FLASH_COMM_STATE_INVALID.
            switch (code) {
                case 0: ext_flash_comm_state_te = EXT_FLASH_COMM_OK; break;
                case 1: ext_flash_comm_state_te = EXT_FLASH_COMM_READ_ERROR; break;
                case 2: ext_flash_comm_state_te = EXT_FLASH_COMM_WRITE_ERROR; break;
                case 3: ext_flash_comm_state_te = EXT_FLASH_COMM_NOT_SUPPORTED; break;
                default: ext_flash_comm_state_te = EXT_FLASH_COMM_STATE_INVALID;
            }

            return ext_flash_comm_state_te;
        }
    }


    /**
     * The EEPROM communication state enumeration.
     */
    public enum EEPROM_COMM_STATE_TE {

        EEPROM_COMM_OK(0),          //!< Communication OK
        EEPROM_COMM_READ_ERROR(1),  //!< Error during memory read
        EEPROM_COMM_WRITE_ERROR(2), //!< Error during memory write
        EEPROM_COMM_NOT_SUPPORTED(3),    //!< Memory is not supported
        EEPROM_COMM_STATE_INVALID(4), //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        EEPROM_COMM_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static EEPROM_COMM_STATE_TE valueOf(int code) {
            EEPROM_COMM_STATE_TE eeprom_comm_state_te;

            // Same layout as the external flash states. 0 to 3 decode and the rest give
            // EEPROM_COMM_STATE_INVALID.
            switch (code) {
                case 0: eeprom_comm_state_te = EEPROM_COMM_OK; break;
                case 1: eeprom_comm_state_te = EEPROM_COMM_READ_ERROR; break;
                case 2: eeprom_comm_state_te = EEPROM_COMM_WRITE_ERROR; break;
                case 3: eeprom_comm_state_te = EEPROM_COMM_NOT_SUPPORTED; break;
                default: eeprom_comm_state_te = EEPROM_COMM_STATE_INVALID;
            }

            return eeprom_comm_state_te;
        }
    }


    /**
     * The UART communication state enumeration.
     */
    public enum UART_COMM_STATE_TE {

        UART_COMM_OK(0),                //!< Communication OK
        UART_COMM_RECEIVE_ERROR(1),     //!< No communication in receive
        UART_COMM_TRANSMIT_ERROR(2),    //!< No communication in transmit
        UART_COMM_NOT_SUPPORTED(3),     //!< Uart is not supported
        UART_COMM_STATE_INVALID(4),     //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        UART_COMM_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static UART_COMM_STATE_TE valueOf(int code) {
            UART_COMM_STATE_TE uart_comm_state_te;

            // 0 to 3 decode. UART_COMM_NOT_SUPPORTED at 3 has no counterpart in the CAN and FSK
            // enums.
            switch (code) {
                case 0: uart_comm_state_te = UART_COMM_OK; break;
                case 1: uart_comm_state_te = UART_COMM_RECEIVE_ERROR; break;
                case 2: uart_comm_state_te = UART_COMM_TRANSMIT_ERROR; break;
                case 3: uart_comm_state_te = UART_COMM_NOT_SUPPORTED; break;
                default: uart_comm_state_te = UART_COMM_STATE_INVALID;
            }

            return uart_comm_state_te;
        }
    }


    /**
     * The CAN communication state enumeration.
     */
    public enum CAN_COMM_STATE_TE {

        CAN_COMMUNICATION_OK(0),        //!< Communication OK
        CAN_COMM_RECEIVE_ERROR(1),      //!< No communication in receive
        CAN_COMM_TRANSMIT_ERROR(2),     //!< No communication in transmit
        CAN_COMM_STATE_INVALID(3),      //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        CAN_COMM_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static CAN_COMM_STATE_TE valueOf(int code) {
            CAN_COMM_STATE_TE can_comm_state_te;

            // Codes 0 to 2 decode. CAN has no not-supported state, so 3 is already invalid.
            switch (code) {
                case 0: can_comm_state_te = CAN_COMMUNICATION_OK; break;
                case 1: can_comm_state_te = CAN_COMM_RECEIVE_ERROR; break;
                case 2: can_comm_state_te = CAN_COMM_TRANSMIT_ERROR; break;
                default: can_comm_state_te = CAN_COMM_STATE_INVALID;
            }

            return can_comm_state_te;
        }
    }


    public enum BIKE_SEC_MODE_TE {

        /**
         * Per the constant comments, bit 0 follows auto lock and bit 1 follows anti-theft. So 1 is
         * lock only, 2 is anti-theft only, and 3 = 1|2 is both.
         */
        BIKE_SEC_AUTO_LOCK_ANTITHEFT_OFF(0), //!< Bike security mode is auto lock off and anti-theft off
        BIKE_SEC_AUTO_LOCK_ON_ANTITHEFT_OFF(1), //!< Bike security mode is auto lock on and anti-theft off
        BIKE_SEC_AUTO_LOCK_OFF_ANTITHEFT_ON(2), //!< Bike security mode is auto lock off and anti-theft on
        BIKE_SEC_AUTO_LOCK_ON_ANTITHEFT_ON(3),  //!< Bike security mode is auto lock on and anti-theft on
        BIKE_SEC_MODE_INVALID(4),
        ;

        private final int code;

        BIKE_SEC_MODE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static BIKE_SEC_MODE_TE valueOf(int code) {
            BIKE_SEC_MODE_TE bike_sec_mode_te;

            // Codes 0 to 3 cover every combination of the two settings. Anything else gives
            // BIKE_SEC_MODE_INVALID.
            switch (code) {
                case 0: bike_sec_mode_te = BIKE_SEC_AUTO_LOCK_ANTITHEFT_OFF; break;
                case 1: bike_sec_mode_te = BIKE_SEC_AUTO_LOCK_ON_ANTITHEFT_OFF; break;
                case 2: bike_sec_mode_te = BIKE_SEC_AUTO_LOCK_OFF_ANTITHEFT_ON; break;
                case 3: bike_sec_mode_te = BIKE_SEC_AUTO_LOCK_ON_ANTITHEFT_ON; break;
                default: bike_sec_mode_te = BIKE_SEC_MODE_INVALID;
            }

            return bike_sec_mode_te;
        }
    }

    /**
     * The Lock State enumeration.
     */
    public enum LOCK_STATE_TE {

        /**
         * Code 0 is the transition state, so a zero in this field decodes as LOCKING, not
         * UNLOCKED.
         */
        LOCK_STATE_LOCKING(0),      //!< Lock is in transition phase
        LOCK_STATE_UNLOCKED(1),     //!< Lock is in unlocked state (armed)
        LOCK_STATE_LOCKED(2),       //!< Lock is in locked state (disarmed)
        LOCK_STATE_TAMPERED(3),     //!< Lock is in a non known state. Events need to be pulled.
        LOCK_STATE_INVALID(4),
        ;

        private final int code;

        LOCK_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static LOCK_STATE_TE valueOf(int code) {
            LOCK_STATE_TE lock_state_te;

            // 0 to 3 decode. A value of 4 or more, or a negative value, returns
            // LOCK_STATE_INVALID, which is separate from LOCK_STATE_TAMPERED.
            switch (code) {
                case 0: lock_state_te = LOCK_STATE_LOCKING; break;
                case 1: lock_state_te = LOCK_STATE_UNLOCKED; break;
                case 2: lock_state_te = LOCK_STATE_LOCKED; break;
                case 3: lock_state_te = LOCK_STATE_TAMPERED; break;
                default: lock_state_te = LOCK_STATE_INVALID;
            }

            return lock_state_te;
        }
    }


    /**
     * The Led Color enumeration.
     */
    public enum LED_COLOR_TE {

        /**
         * Colours are numbered 0 to 4. Code 0 is red, so a zeroed field selects red rather than no
         * colour.
         */
        LED_COLOR_RED(0),
        LED_COLOR_GREEN(1),
        LED_COLOR_BLUE(2),
        LED_COLOR_WHITE(3),
        LED_COLOR_YELLOW(4),
        LED_COLOR_INVALID(5)
        ;

        private final int code;

        LED_COLOR_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static LED_COLOR_TE valueOf(int code) {
            LED_COLOR_TE led_color_te;

            // Codes from 5 upward, or negative codes, give LED_COLOR_INVALID.
            switch (code) {
                case 0: led_color_te = LED_COLOR_RED; break;
                case 1: led_color_te = LED_COLOR_GREEN; break;
                case 2: led_color_te = LED_COLOR_BLUE; break;
                case 3: led_color_te = LED_COLOR_WHITE; break;
                case 4: led_color_te = LED_COLOR_YELLOW; break;
                default: led_color_te = LED_COLOR_INVALID;
            }

            return led_color_te;
        }
    }


    /**
     * The Charger State enumeration.
     */
    public enum CHARGER_STATE_TE {

        CHARGER_STATE_OFF(0),
        CHARGER_STATE_ON(1),
        CHARGER_STATE_INVALID(2)
        ;

        private final int code;

        CHARGER_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static CHARGER_STATE_TE valueOf(int code) {
            CHARGER_STATE_TE charger_state_te;

            // Only 0 (off) and 1 (on) decode.
            switch (code) {
                case 0: charger_state_te = CHARGER_STATE_OFF; break;
                case 1: charger_state_te = CHARGER_STATE_ON; break;
                default: charger_state_te = CHARGER_STATE_INVALID;
            }

            return charger_state_te;
        }
    }


    /**
     * The Tracker Operative Mode enumeration.
     */
    public enum TRK_OPERATIVE_MODE_TE {

        /**
         * Codes 2 and 3 repeat the run and low-power modes of 0 and 1 for the not-authenticated
         * case.
         */
        TRK_OPERATIVE_MODE_RUN(0),
        TRK_OPERATIVE_MODE_LOW_POWER(1),
        TRK_OPERATIVE_MODE_NOT_AUTH_RUN(2),
        TRK_OPERATIVE_MODE_NOT_AUTH_LOW_POWER(3),
        TRK_OPERATIVE_MODE_INVALID(4)
        ;

        private final int code;

        TRK_OPERATIVE_MODE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static TRK_OPERATIVE_MODE_TE valueOf(int code) {
            TRK_OPERATIVE_MODE_TE trk_operative_mode_te;

            // Any code outside 0 to 3 returns TRK_OPERATIVE_MODE_INVALID.
            switch (code) {
                case 0: trk_operative_mode_te = TRK_OPERATIVE_MODE_RUN; break;
                case 1: trk_operative_mode_te = TRK_OPERATIVE_MODE_LOW_POWER; break;
                case 2: trk_operative_mode_te = TRK_OPERATIVE_MODE_NOT_AUTH_RUN; break;
                case 3: trk_operative_mode_te = TRK_OPERATIVE_MODE_NOT_AUTH_LOW_POWER; break;
                default: trk_operative_mode_te = TRK_OPERATIVE_MODE_INVALID;
            }

            return trk_operative_mode_te;
        }
    }


    /**
     * The Operative Mode enumeration.
     */
    public enum OPERATIVE_MODE_TE {

        /**
         * These codes are separate from TRK_OPERATIVE_MODE_TE, even though both start with RUN at
         * 0. Use the enum that matches the field being decoded.
         */
        OPERATIVE_MODE_RUN(0),
        OPERATIVE_MODE_STANDBY(1),
        OPERATIVE_MODE_AWAKE(2),
        OPERATIVE_MODE_REBOOT(3),
        OPERATIVE_MODE_INVALID(4)
        ;

        private final int code;

        OPERATIVE_MODE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static OPERATIVE_MODE_TE valueOf(int code) {
            OPERATIVE_MODE_TE operative_mode_te;

            // Codes 0 to 3 decode. The rest give OPERATIVE_MODE_INVALID.
            switch (code) {
                case 0: operative_mode_te = OPERATIVE_MODE_RUN; break;
                case 1: operative_mode_te = OPERATIVE_MODE_STANDBY; break;
                case 2: operative_mode_te = OPERATIVE_MODE_AWAKE; break;
                case 3: operative_mode_te = OPERATIVE_MODE_REBOOT; break;
                default: operative_mode_te = OPERATIVE_MODE_INVALID;
            }

            return operative_mode_te;
        }
    }


    /**
     * The Battery State enumeration.
     */
    public enum BATTERY_STATE_TE {

        BATTERY_STATE_CHARGE(0),
        BATTERY_STATE_DISCHARGE(1),
        BATTERY_STATE_IDLE(2),
        BATTERY_STATE_INVALID(3)
        ;

        private final int code;

        BATTERY_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static BATTERY_STATE_TE valueOf(int code) {
            BATTERY_STATE_TE battery_state_te;

            // 0 is charge, 1 is discharge and 2 is idle. Any other code gives
            // BATTERY_STATE_INVALID.
            switch (code) {
                case 0: battery_state_te = BATTERY_STATE_CHARGE; break;
                case 1: battery_state_te = BATTERY_STATE_DISCHARGE; break;
                case 2: battery_state_te = BATTERY_STATE_IDLE; break;
                default: battery_state_te = BATTERY_STATE_INVALID;
            }

            return battery_state_te;
        }
    }


    /**
     * The Vehicle State enumeration.
     */
    public enum VEHICLE_STATE_TE {

        VEHICLE_STATE_OFF(0),
        VEHICLE_STATE_ON(1),
        VEHICLE_STATE_INVALID(2)
        ;

        private final int code;

        VEHICLE_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static VEHICLE_STATE_TE valueOf(int code) {
            VEHICLE_STATE_TE vehicle_state_te;

            // Only 0 (off) and 1 (on) decode.
            switch (code) {
                case 0: vehicle_state_te = VEHICLE_STATE_OFF; break;
                case 1: vehicle_state_te = VEHICLE_STATE_ON; break;
                default: vehicle_state_te = VEHICLE_STATE_INVALID;
            }

            return vehicle_state_te;
        }
    }


    /**
     * The Anti-theft alarm source enumeration.
     */
    public enum ALARM_SOURCE_TE {

        /**
         * Code 0 means no active alarm. Any nonzero valid code names the source.
         */
        ALARM_SOURCE_NO_ALARM(0),       //!< No active alarm
        ALARM_SOURCE_MOTION(1),         //!< Alarm is caused by motion
        ALARM_SOURCE_PSS(2),            //!< Alarm is caused by PSS level mismatch
        ALARM_SOURCE_PSP(3),            //!< Alarm is caused by PSP level mismatch
        ALARM_SOURCE_TAMPER(4),         //!< Alarm is caused by hook tamper
        ALARM_SOURCE_CRASH(5),          //!< Alarm is caused by crash
        ALARM_SOURCE_INVALID(6),        //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        ALARM_SOURCE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static ALARM_SOURCE_TE valueOf(int code) {
            ALARM_SOURCE_TE alarm_source_te;

            // Codes 0 to 5 decode. Anything else returns ALARM_SOURCE_INVALID rather than
            // NO_ALARM.
            switch (code) {
                case 0: alarm_source_te = ALARM_SOURCE_NO_ALARM; break;
                case 1: alarm_source_te = ALARM_SOURCE_MOTION; break;
                case 2: alarm_source_te = ALARM_SOURCE_PSS; break;
                case 3: alarm_source_te = ALARM_SOURCE_PSP; break;
                case 4: alarm_source_te = ALARM_SOURCE_TAMPER; break;
                case 5: alarm_source_te = ALARM_SOURCE_CRASH; break;
                default: alarm_source_te = ALARM_SOURCE_INVALID;
            }

            return alarm_source_te;
        }
    }


    /**
     * Enumeration of GPS Quality estimator.
     */
    public enum  GPS_FIX_QUALITY_TE {

        /**
         * Code 0 is a real value meaning the fix is not valid. It is a different constant from
         * GPS_FIX_QUALITY_INVALID, which marks a code this side does not recognise.
         */
        GPS_FIX_INVALID(0),                     //!< fix not valid
        GPS_FIX_SPS_VALID(1),                   //!< fix valid SPS
        GPS_FIX_SPS_DGPS_VALID(2),              //!< fix valid DGPS
        GPS_FIX_PPS_VALID(3),                   //!< fix valid PPS
        GPS_FIX_QUALITY_RTK(4),                 //!< RTK quality
        GPS_FIX_FLOAT_RTK(5),                   //!< RTK float
        GPS_FIX_DEAD_RECONING(6),               //!< estimated mode
        GPS_FIX_MANUAL_INPUT(7),                //!< hand made input
        GPS_FIX_SIMULATOR(8),                   //!< simulation mode
        GPS_FIX_QUALITY_INVALID(9),             //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        GPS_FIX_QUALITY_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static GPS_FIX_QUALITY_TE valueOf(int code) {
            GPS_FIX_QUALITY_TE gps_fix_quality_te;

            switch (code) {
                case 0: gps_fix_quality_te = GPS_FIX_INVALID; break;
                case 1: gps_fix_quality_te = GPS_FIX_SPS_VALID; break;
                case 2: gps_fix_quality_te = GPS_FIX_SPS_DGPS_VALID; break;
                case 3: gps_fix_quality_te = GPS_FIX_PPS_VALID; break;
                case 4: gps_fix_quality_te = GPS_FIX_QUALITY_RTK; break;
                case 5: gps_fix_quality_te = GPS_FIX_FLOAT_RTK; break;
                case 6: gps_fix_quality_te = GPS_FIX_DEAD_RECONING; break;
                case 7: gps_fix_quality_te = GPS_FIX_MANUAL_INPUT; break;
                case 8: gps_fix_quality_te = GPS_FIX_SIMULATOR; break;
                // Codes outside 0 to 8, including negatives, land here rather than on
                // GPS_FIX_INVALID.
                default: gps_fix_quality_te = GPS_FIX_QUALITY_INVALID;
            }

            return gps_fix_quality_te;
        }
    }


    /**
     * Enumeration of GPRS Quality estimator.
     */
    public enum  GPRS_QUALITY_TE {

        /**
         * Code 0 is a valid "unknown quality" reading. It is distinct from GPRS_QUALITY_INVALID,
         * which marks a code this side cannot decode.
         */
        GPRS_QUALITY_UNKNOWN(0),            //!< Unknown
        GPRS_QUALITY_MARGINAL(1),           //!< Marginal
        GPRS_QUALITY_OK(2),                 //!< Ok
        GPRS_QUALITY_GOOD(3),               //!< Good
        GPRS_QUALITY_EXCELLENT(4),          //!< Excellent
        GPRS_QUALITY_INVALID(5),            //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        GPRS_QUALITY_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static GPRS_QUALITY_TE valueOf(int code) {
            GPRS_QUALITY_TE gprs_quality_te;

            // Quality rises with the code from 0 to 4. Anything outside that range gives
            // GPRS_QUALITY_INVALID.
            switch (code) {
                case 0: gprs_quality_te = GPRS_QUALITY_UNKNOWN; break;
                case 1: gprs_quality_te = GPRS_QUALITY_MARGINAL; break;
                case 2: gprs_quality_te = GPRS_QUALITY_OK; break;
                case 3: gprs_quality_te = GPRS_QUALITY_GOOD; break;
                case 4: gprs_quality_te = GPRS_QUALITY_EXCELLENT; break;
                default: gprs_quality_te = GPRS_QUALITY_INVALID;
            }

            return gprs_quality_te;
        }
    }


    /**
     * Enumeration of NET registration state.
     */
    public enum NET_REG_STATE_TE {

        NET_REG_STATE_NONE(0),          //!< Service not acquired
        NET_REG_STATE_SEARCHING(1),     //!< Searching Service
        NET_REG_STATE_HOME(2),          //!< Registered on HOME network
        NET_REG_STATE_ROAMING(3),       //!< Registered on ROAMING network
        NET_REG_STATE_DENIED(4),        //!< Denied
        NET_REG_STATE_INVALID(5),       //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        NET_REG_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static NET_REG_STATE_TE valueOf(int code) {
            NET_REG_STATE_TE net_reg_state_te;

            // 0 to 4 decode. Only 2 (home) and 3 (roaming) name a registered state.
            switch (code) {
                case 0: net_reg_state_te = NET_REG_STATE_NONE; break;
                case 1: net_reg_state_te = NET_REG_STATE_SEARCHING; break;
                case 2: net_reg_state_te = NET_REG_STATE_HOME; break;
                case 3: net_reg_state_te = NET_REG_STATE_ROAMING; break;
                case 4: net_reg_state_te = NET_REG_STATE_DENIED; break;
                default: net_reg_state_te = NET_REG_STATE_INVALID;
            }

            return net_reg_state_te;
        }
    }


    /**
     * Enumeration of PDP activation state
     */
    public enum GPRS_STATE_TE {

        GPRS_STATE_NOT_CONN(0),          //!<    not connected
        GPRS_STATE_CONNECTED(1),         //!<    conected
        GPRS_STATE_INVALID(2),           //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        GPRS_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static GPRS_STATE_TE valueOf(int code) {
            GPRS_STATE_TE gprs_state_te;

            // Only 0 and 1 decode. Everything else gives GPRS_STATE_INVALID.
            switch (code) {
                case 0: gprs_state_te = GPRS_STATE_NOT_CONN; break;
                case 1: gprs_state_te = GPRS_STATE_CONNECTED; break;
                default: gprs_state_te = GPRS_STATE_INVALID;
            }

            return gprs_state_te;
        }
    }


    /**
     * Enumeration of BLUETOOTH state.
     */
    public enum BT_STATE_TE {

        BT_STATE_DISCONNECTED(0),        //!< Not connected via BLUETOOTH
        BT_STATE_CONNECTED(1),           //!< Connected via BLUETOOTH
        BT_STATE_INVALID(2),         //!< default value at initialization, detected by serialization procedure
        ;

        private final int code;

        BT_STATE_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static BT_STATE_TE valueOf(int code) {
            BT_STATE_TE bt_state_te;

            // Only 0 and 1 decode. Everything else gives BT_STATE_INVALID.
            switch (code) {
                case 0: bt_state_te = BT_STATE_DISCONNECTED; break;
                case 1: bt_state_te = BT_STATE_CONNECTED; break;
                default: bt_state_te = BT_STATE_INVALID;
            }

            return bt_state_te;
        }
    }


    /**
     * Enumeration of EXTRA DATA AVAILABLE BITMASK
     */
    public enum EXTRA_DATA_VALIDITY_TE {

        /**
         * One bit per extra data item, from 0x01 to 0x20.
         */
        EXTRA_VALIDITY_BIKE_SERIAL_NUMBER(0x01),
        EXTRA_VALIDITY_DISPLAY_SERIAL_NUMBER(0x02),
        EXTRA_VALIDITY_DISPLAY_FW_VERSION(0x04),
        EXTRA_VALIDITY_GENERIC_EVENTS(0x08),
        EXTRA_VALIDITY_LOCK(0x010),
        EXTRA_VALIDITY_BIKE_SEC_MODE(0x020),    //!< validity of bike security mode information
        /**
         * This is a decode result, not a validity bit. Keep it out of masks built with |, since
         * its code is not a single bit.
         */
        EXTRA_DATA_VALIDITY_INVALID(0x21),      //!< default value at initialization
        ;

        private final int code;

        EXTRA_DATA_VALIDITY_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static EXTRA_DATA_VALIDITY_TE valueOf(int code) {
            EXTRA_DATA_VALIDITY_TE extra_data_validity_te;

            // Only single-bit masks decode here. A validity field with several bits set, such as
            // 0x03, returns EXTRA_DATA_VALIDITY_INVALID, so test individual bits with getValue()
            // and & rather than through this method.
            switch (code) {
                case 0x01: extra_data_validity_te = EXTRA_VALIDITY_BIKE_SERIAL_NUMBER; break;
                case 0x02: extra_data_validity_te = EXTRA_VALIDITY_DISPLAY_SERIAL_NUMBER; break;
                case 0x04: extra_data_validity_te = EXTRA_VALIDITY_DISPLAY_FW_VERSION; break;
                case 0x08: extra_data_validity_te = EXTRA_VALIDITY_GENERIC_EVENTS; break;
                case 0x10: extra_data_validity_te = EXTRA_VALIDITY_LOCK; break;
                case 0x20: extra_data_validity_te = EXTRA_VALIDITY_BIKE_SEC_MODE; break;
                default: extra_data_validity_te = EXTRA_DATA_VALIDITY_INVALID;
            }

            return extra_data_validity_te;
        }
    }


    /**
     * Enumeration of MCU DATA AVAILABLE BITMASK
     */
    public enum MCU_DATA_VALIDITY_TE {

        /**
         * One bit per MCU reading, from 0x01 to 0x020000. A set bit marks that reading as valid.
         */
        MCU_VALIDITY_LIGHT(0x01),                   //!< validity of MCU light state information
        MCU_VALIDITY_ASSIST_LEVEL(0x02),            //!< validity of MCU assist level information
        MCU_VALIDITY_MOTOR_SETUP(0x04),             //!< validity of MCU motor setup information
        MCU_VALIDITY_SPEED(0x08),                   //!< validity of MCU speed information
        MCU_VALIDITY_MOTOR_TEMPERATURE(0x10),       //!< validity of MCU motor temperature information
        MCU_VALIDITY_MOTOR_VOLTAGE(0x20),           //!< validity of MCU motor voltage information
        MCU_VALIDITY_MOTOR_CADENCE(0x040),          //!< validity of MCU motor cadence information
        MCU_VALIDITY_MOTOR_TORQUE(0x080),           //!< validity of MCU motor torque information
        MCU_VALIDITY_MOTOR_POWER(0x100),            //!< validity of MCU motor power information
        MCU_VALIDITY_PEDAL_CADENCE(0x200),          //!< validity of MCU pedal cadence information
        MCU_VALIDITY_PEDAL_TORQUE(0x400),           //!< validity of MCU pedal torque information
        MCU_VALIDITY_PEDAL_POWER(0x800),            //!< validity of MCU pedal power information
        MCU_VALIDITY_ODOMETER(0x1000),              //!< validity of MCU odometer information
        MCU_VALIDITY_REMAINING_DISTANCE(0x2000),    //!< validity of MCU remaining distance information
        MCU_VALIDITY_TRIP_DISTANCE(0x4000),         //!< validity of MCU trip distance information
        MCU_VALIDITY_FAULT_EVENTS(0x08000),         //!< validity of MCU fault events information
        MCU_VALIDITY_FW_VERSION(0x010000),          //!< validity of MCU fw version information
        MCU_VALIDITY_MCU_TEMPERATURE(0x020000),     //!< validity of MCU temperature information
        /**
         * Decode result only, not a flag. Its code is not a single bit, so it never belongs in a
         * validity mask.
         */
        MCU_DATA_VALIDITY_INVALID(0x020001),
        ;

        private final int code;

        MCU_DATA_VALIDITY_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static MCU_DATA_VALIDITY_TE valueOf(int code) {
            MCU_DATA_VALIDITY_TE mcu_data_validity_te;

            // Exactly one of the 18 flags from 0x01 to 0x020000 must be set. Any combination,
            // zero, or the INVALID constant's own code returns MCU_DATA_VALIDITY_INVALID.
            switch (code) {
                case 0x01: mcu_data_validity_te = MCU_VALIDITY_LIGHT; break;
                case 0x02: mcu_data_validity_te = MCU_VALIDITY_ASSIST_LEVEL; break;
                case 0x04: mcu_data_validity_te = MCU_VALIDITY_MOTOR_SETUP; break;
                case 0x08: mcu_data_validity_te = MCU_VALIDITY_SPEED; break;
                case 0x10: mcu_data_validity_te = MCU_VALIDITY_MOTOR_TEMPERATURE; break;
                case 0x20: mcu_data_validity_te = MCU_VALIDITY_MOTOR_VOLTAGE; break;
                case 0x040: mcu_data_validity_te = MCU_VALIDITY_MOTOR_CADENCE; break;
                case 0x080: mcu_data_validity_te = MCU_VALIDITY_MOTOR_TORQUE; break;
                case 0x100: mcu_data_validity_te = MCU_VALIDITY_MOTOR_POWER; break;
                case 0x200: mcu_data_validity_te = MCU_VALIDITY_PEDAL_CADENCE; break;
                case 0x400: mcu_data_validity_te = MCU_VALIDITY_PEDAL_TORQUE; break;
                case 0x800: mcu_data_validity_te = MCU_VALIDITY_PEDAL_POWER; break;
                case 0x1000: mcu_data_validity_te = MCU_VALIDITY_ODOMETER; break;
                case 0x2000: mcu_data_validity_te = MCU_VALIDITY_REMAINING_DISTANCE; break;
                case 0x4000: mcu_data_validity_te = MCU_VALIDITY_TRIP_DISTANCE; break;
                case 0x08000: mcu_data_validity_te = MCU_VALIDITY_FAULT_EVENTS; break;
                case 0x010000: mcu_data_validity_te = MCU_VALIDITY_FW_VERSION; break;
                case 0x020000: mcu_data_validity_te = MCU_VALIDITY_MCU_TEMPERATURE; break;
                default: mcu_data_validity_te = MCU_DATA_VALIDITY_INVALID;
            }

            return mcu_data_validity_te;
        }
    }


    /**
     * Enumeration of BMS DATA AVAILABLE BITMASK
     */
    public enum BMS_DATA_VALIDITY_TE {

        /**
         * One bit per BMS reading, from 0x01 to 0x1000. A set bit marks that reading as valid.
         */
        BMS_VALIDITY_PSS_VOLTAGE(0x01),                 //<! validity of BMS PSS voltage information
        BMS_VALIDITY_PACK_TEMPERATURE(0x02),            //<! validity of BMS pack temperature information
        BMS_VALIDITY_PACK_VOLTAGE(0x04),                //<! validity of BMS pack voltage information
        BMS_VALIDITY_PACK_CURRENT(0x08),                //<! validity of BMS pack current information
        BMS_VALIDITY_RSOC(0x10),                        //<! validity of BMS RSOC information
        BMS_VALIDITY_ASOC(0x20),                        //<! validity of BMS ASOC information
        BMS_VALIDITY_REMAINING_CAPACITY(0x040),         //<! validity of BMS remaining capacity information
        BMS_VALIDITY_FULL_CHARGE_CAPACITY(0x080),       //<! validity of BMS full charge capacity information
        BMS_VALIDITY_SOH(0x100),                        //<! validity of BMS SOH information
        BMS_VALIDITY_CYCLE_COUNT(0x200),                //<! validity of BMS cycle count information
        BMS_VALIDITY_CELL_VOLTAGES(0x400),              //<! validity of BMS cell voltages information
        BMS_VALIDITY_FAULT_EVENTS(0x800),               //<! validity of BMS fault events information
        BMS_VALIDITY_FW_VERSION(0x1000),                //<! validity of BMS fw version information

        //!< default value at initialization.
        BMS_DATA_VALIDITY_INVALID(0x1001),
        ;

        private final int code;

        BMS_DATA_VALIDITY_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static BMS_DATA_VALIDITY_TE valueOf(int code) {
            BMS_DATA_VALIDITY_TE bms_data_validity_te;

            // Accepts exactly one of the 13 flags from 0x01 to 0x1000. A mask like 0x11 (PSS
            // voltage plus RSOC) returns BMS_DATA_VALIDITY_INVALID.
            switch (code) {
                case 0x01: bms_data_validity_te = BMS_VALIDITY_PSS_VOLTAGE; break;
                case 0x02: bms_data_validity_te = BMS_VALIDITY_PACK_TEMPERATURE; break;
                case 0x04: bms_data_validity_te = BMS_VALIDITY_PACK_VOLTAGE; break;
                case 0x08: bms_data_validity_te = BMS_VALIDITY_PACK_CURRENT; break;
                case 0x10: bms_data_validity_te = BMS_VALIDITY_RSOC; break;
                case 0x20: bms_data_validity_te = BMS_VALIDITY_ASOC; break;
                case 0x040: bms_data_validity_te = BMS_VALIDITY_REMAINING_CAPACITY; break;
                case 0x080: bms_data_validity_te = BMS_VALIDITY_FULL_CHARGE_CAPACITY; break;
                case 0x100: bms_data_validity_te = BMS_VALIDITY_SOH; break;
                case 0x200: bms_data_validity_te = BMS_VALIDITY_CYCLE_COUNT; break;
                case 0x400: bms_data_validity_te = BMS_VALIDITY_CELL_VOLTAGES; break;
                case 0x800: bms_data_validity_te = BMS_VALIDITY_FAULT_EVENTS; break;
                case 0x1000: bms_data_validity_te = BMS_VALIDITY_FW_VERSION; break;
                default: bms_data_validity_te = BMS_DATA_VALIDITY_INVALID;
            }

            return bms_data_validity_te;
        }
    }


    /**
     * Enumeration of vehicle events
     */
    public enum  VEHICLE_EVENTS_MASK_TE {

        /**
         * One bit per event type, plus 0x00 for none.
         */
        VEHICLE_EVENT_NONE(0x00),                //!< Normal operation, no events to report
        VEHICLE_EVENT_WARNING(0x01),             //!< Corresponding generic event appeared on vehicle diagnostic
        VEHICLE_EVENT_DTC(0x02),                 //!< DCT appears on vehicle diagnostic corresponding to the generic event (-> a cab and service are required)
        VEHICLE_EVENT_FAIL(0x04),                //!< Corresponding fail event appeared (urgengt service required)
        VEHICLE_EVENT_NOT_SUPPORTED(0x08),       //!< Generic event is not supported on vehicle diagnostic
        VEHICLE_EVENTS_MASK_INVALID(0x09),       //!< Default value at initialization, detected by serialization procedure

        ;

        private final int code;

        VEHICLE_EVENTS_MASK_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static VEHICLE_EVENTS_MASK_TE valueOf(int code) {
            VEHICLE_EVENTS_MASK_TE vehicle_events_mask_te;

            // 0x00 decodes to VEHICLE_EVENT_NONE, and each flag decodes only when it is set alone.
            // A combined value such as 0x03 (warning plus DTC) returns
            // VEHICLE_EVENTS_MASK_INVALID.
            switch (code) {
                case 0x00: vehicle_events_mask_te = VEHICLE_EVENT_NONE; break;
                case 0x01: vehicle_events_mask_te = VEHICLE_EVENT_WARNING; break;
                case 0x02: vehicle_events_mask_te = VEHICLE_EVENT_DTC; break;
                case 0x04: vehicle_events_mask_te = VEHICLE_EVENT_FAIL; break;
                case 0x08: vehicle_events_mask_te = VEHICLE_EVENT_NOT_SUPPORTED; break;
                default: vehicle_events_mask_te = VEHICLE_EVENTS_MASK_INVALID;
            }

            return vehicle_events_mask_te;
        }
    }


    /**
     * Enumeration of generics events reported to Mobile App
     */
    public enum  GENERIC_EVENTS_TE {

        /**
         * These codes are sequential, not one-hot like the mask enums. Here 0x00 is the CAN error
         * event, not an empty value.
         */
        GENERIC_EVENT_CAN_ERROR(0x00),             //!< CAN bus failure
        GENERIC_EVENT_BATTERY_HW_ERROR(0x01),      //!< Failure in BMS (battery)
        GENERIC_EVENT_MOTOR_HW_ERROR(0x02),        //!< Failure in eMotor (motor driver)
        GENERIC_EVENT_ALTERNATOR_ERROR(0x03),      //!< Failure in charger (battery charge)
        GENERIC_EVENT_ECU_ERROR(0x04),             //!< Failur in MCU (electronic control unit)
        GENERIC_EVENT_SENSOR_ERROR(0x05),          //!< Failure of communication with sensor (torque sensor, throttle sensor)
        GENERIC_EVENT_TEMPERATURE_ERROR(0x06),     //!< Over-temperature event (battery, electronic driver, display, case)
        GENERIC_EVENTS_INVALID(0x07),              //!< Default value at initialization, detected by serialization procedure
        ;

        private final int code;

        GENERIC_EVENTS_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static GENERIC_EVENTS_TE valueOf(int code) {
            GENERIC_EVENTS_TE generic_events_te;

            // 0x00 to 0x06 decode. Higher codes give GENERIC_EVENTS_INVALID.
            switch (code) {
                case 0x00: generic_events_te = GENERIC_EVENT_CAN_ERROR; break;
                case 0x01: generic_events_te = GENERIC_EVENT_BATTERY_HW_ERROR; break;
                case 0x02: generic_events_te = GENERIC_EVENT_MOTOR_HW_ERROR; break;
                case 0x03: generic_events_te = GENERIC_EVENT_ALTERNATOR_ERROR; break;
                case 0x04: generic_events_te = GENERIC_EVENT_ECU_ERROR; break;
                case 0x05: generic_events_te = GENERIC_EVENT_SENSOR_ERROR; break;
                case 0x06: generic_events_te = GENERIC_EVENT_TEMPERATURE_ERROR; break;
                default: generic_events_te = GENERIC_EVENTS_INVALID;
            }

            return generic_events_te;
        }
    }


    /**
     * Enumeration of MCU fault events
     */
    public enum  MCU_EVENTS_TE {

        /**
         * Sequential codes starting at 0x00. Code 0 is the over-current event, not "no event".
         */
        MCU_EVENT_MOTOR_OVER_CURRENT(0x00),        //!< Over-current on electronic driver
        MCU_EVENT_MOTOR_OVER_TEMPERATURE(0x01),    //!< Over-temperature on electronic driver
        MCU_EVENT_MOTOR_UNDER_VOLTAGE(0x02),       //!< Under-voltage on power supply
        MCU_EVENT_SPEED_SENSOR_ERROR(0x03),        //!< Error on acquisition of wheel speed sensor
        MCU_EVENT_TORQUE_SENSOR_ERROR(0x04),       //!< Error on acquisition of torque sensor
        MCU_EVENT_BRAKE_ERROR(0x05),               //!< Error due to brake activation (motor disabled)
        MCU_EVENT_THROTTLE_ERROR(0x06),            //!< Error due to throttle activation (motor disabled)
        MCU_EVENT_HALL_SENSOR_ERROR(0x07),         //!< Error on acquisition of Hall sensor (motor position)
        MCU_EVENTS_INVALID(0x08),                  //!< Default value at initialization, detected by serialization procedure
        ;

        private final int code;

        MCU_EVENTS_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static MCU_EVENTS_TE valueOf(int code) {
            MCU_EVENTS_TE mcu_events_te;

            // 0x00 to 0x07 decode. 0x08 and above give MCU_EVENTS_INVALID.
            switch (code) {
                case 0x00: mcu_events_te = MCU_EVENT_MOTOR_OVER_CURRENT; break;
                case 0x01: mcu_events_te = MCU_EVENT_MOTOR_OVER_TEMPERATURE; break;
                case 0x02: mcu_events_te = MCU_EVENT_MOTOR_UNDER_VOLTAGE; break;
                case 0x03: mcu_events_te = MCU_EVENT_SPEED_SENSOR_ERROR; break;
                case 0x04: mcu_events_te = MCU_EVENT_TORQUE_SENSOR_ERROR; break;
                case 0x05: mcu_events_te = MCU_EVENT_BRAKE_ERROR; break;
                case 0x06: mcu_events_te = MCU_EVENT_THROTTLE_ERROR; break;
                case 0x07: mcu_events_te = MCU_EVENT_HALL_SENSOR_ERROR; break;
                default: mcu_events_te = MCU_EVENTS_INVALID;
            }

            return mcu_events_te;
        }
    }


    /**
     * Enumeration of BMS fault events
     */
    public enum  BMS_EVENTS_TE {

        /**
         * Sequential codes from 0x00 to 0x0B. Code 0 is a real fault, over-current in charge.
         */
        BMS_EVENT_OVER_CURRENT_CHARGE(0x00),               //!< Over-current in charge phase
        BMS_EVENT_OVER_CURRENT_DISCHARGE(0x01),            //!< Over-current in discharge phase
        BMS_EVENT_OVER_TEMPERATURE_CHARGE(0x02),           //!< Over-temperature in charge phase
        BMS_EVENT_OVER_TEMPERATURE_DISCHARGE(0x03),        //!< Over-temperature in discharge phase
        BMS_EVENT_UNDER_TEMPERATURE_CHARGE(0x04),          //!< Under-temperature in charge phase
        BMS_EVENT_UNDER_TEMPERATURE_DISCHARGE(0x05),       //!< Under-temperature in discharge phase
        BMS_EVENT_SHORT_CIRCUIT(0x06),                     //!< Short circuit
        BMS_EVENT_CELL_OVER_VOLTAGE(0x07),                 //!< Over-voltage on cells
        BMS_EVENT_CELL_UNDER_VOLTAGE(0x08),                //!< Under-voltage on cells
        BMS_EVENT_CURRENT_SENSOR_ERROR(0x09),              //!< Error on acquisition of current sensor
        BMS_EVENT_TEMPERATURE_SENSOR_ERROR(0x0A),          //!< Error on acquisition of battery temperature sensor
        BMS_EVENT_VOLTAGE_SENSOR_ERROR(0x0B),              //!< Error on acquisition of battery voltage sensor
        BMS_EVENTS_INVALID(0x0C),                          //!< Default value at initialization, detected by serialization procedure
        ;

        private final int code;

        BMS_EVENTS_TE(int code) {  this.code = code;  }

        public int getValue() {  return code;  }

        public static BMS_EVENTS_TE valueOf(int code) {
            BMS_EVENTS_TE bms_events_te;

            // 0x00 to 0x0B decode. 0x0C and above give BMS_EVENTS_INVALID.
            switch (code) {
                case 0x00: bms_events_te = BMS_EVENT_OVER_CURRENT_CHARGE; break;
                case 0x01: bms_events_te = BMS_EVENT_OVER_CURRENT_DISCHARGE; break;
                case 0x02: bms_events_te = BMS_EVENT_OVER_TEMPERATURE_CHARGE; break;
                case 0x03: bms_events_te = BMS_EVENT_OVER_TEMPERATURE_DISCHARGE; break;
                case 0x04: bms_events_te = BMS_EVENT_UNDER_TEMPERATURE_CHARGE; break;
                case 0x05: bms_events_te = BMS_EVENT_UNDER_TEMPERATURE_DISCHARGE; break;
                case 0x06: bms_events_te = BMS_EVENT_SHORT_CIRCUIT; break;
                case 0x07: bms_events_te = BMS_EVENT_CELL_OVER_VOLTAGE; break;
                case 0x08: bms_events_te = BMS_EVENT_CELL_UNDER_VOLTAGE; break;
                case 0x09: bms_events_te = BMS_EVENT_CURRENT_SENSOR_ERROR; break;
                case 0x0A: bms_events_te = BMS_EVENT_TEMPERATURE_SENSOR_ERROR; break;
                case 0x0B: bms_events_te = BMS_EVENT_VOLTAGE_SENSOR_ERROR; break;
                default: bms_events_te = BMS_EVENTS_INVALID;
            }

            return bms_events_te;
        }
    }
}
