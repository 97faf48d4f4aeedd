/*
 * Protocol constants: five enums that pair each member with an integer code and turn a code back
 * into a member with a static valueOf(int), plus two shared UINT32_T constants. Each valueOf maps
 * any code outside its listed cases to that enum's INVALID member instead of throwing. Callers
 * therefore have to test for INVALID themselves after decoding.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.BCP_Lib.TYPE_BCP;

import com.talnoria.esocialbike.mobileapp.bluetooth.bcp.parser.types.def.UINT32_T;

public final class TYPE_BCP {
	
	public enum BCP_MSG_ID_TE {
		BCP_MSG_BODY_FRAME		(0),
		BCP_MSG_STOP_FRAME		(1),
		BCP_MSG_START_FRAME		(2),
		BCP_MSG_SINGLE_FRAME	(3),
		BCP_MSG_ID_INVALID		(4);

		private final int value;
		BCP_MSG_ID_TE(int value) { this.value = value; }
		public int getValue() { return value; }
	    /**
	     * This valueOf(int) is an overload beside the built-in valueOf(String). An unknown code
	     * such as 7 or -1 returns BCP_MSG_ID_INVALID, and INVALID's own code 4 also decodes back
	     * to INVALID through the default branch.
	     */
	    public static BCP_MSG_ID_TE valueOf(int value) {
	        switch(value) {
	            case 0:  return BCP_MSG_BODY_FRAME;
	            case 1:  return BCP_MSG_STOP_FRAME; 
	            case 2:  return BCP_MSG_START_FRAME;
	            case 3:  return BCP_MSG_SINGLE_FRAME;
	            default: return BCP_MSG_ID_INVALID;
	        }
	    }
	}

	public enum BCP_SINGLE_FRAME_TYPE_TE {
		BCP_SINGLE_FRAME_DATA	 		(0),
		BCP_SINGLE_FRAME_SYNC 			(1),
		BCP_SINGLE_FRAME_TYPE_INVALID	(2);

		private final int value;
		BCP_SINGLE_FRAME_TYPE_TE(int value) { this.value = value; }
		public int getValue() { return value; }
	    /**
	     * Only 0 and 1 are recognised. Code 2 and every other value fall to the default and give
	     * BCP_SINGLE_FRAME_TYPE_INVALID.
	     */
	    public static BCP_SINGLE_FRAME_TYPE_TE valueOf(int value) {
	        switch(value) {
	            case 0:  return BCP_SINGLE_FRAME_DATA;
	            case 1:  return BCP_SINGLE_FRAME_SYNC; 
	            default: return BCP_SINGLE_FRAME_TYPE_INVALID;
	        }
	    }
	}
	
	/**
	 * Codes 0x01, 0x02 and 0x04 are single bits, but valueOf matches exact values only. A combined
	 * 0x03 decodes to BCP_SYNC_MSG_TYPE_INVALID, and so does 0x05, the INVALID member's own code.
	 */
	public enum BCP_SYNC_MSG_TYPE_TE {
		BCP_SYNC_MSG_NO_ACK 			(0x00),
		BCP_SYNC_MSG_START_FRAME 		(0x01),
		BCP_SYNC_MSG_END_FRAME 			(0x02),
		BCP_SYNC_MSG_END_SESSION 		(0x04),
		BCP_SYNC_MSG_TYPE_INVALID		(0x05);

		private final int value;
		BCP_SYNC_MSG_TYPE_TE(int value) { this.value = value; }
		public int getValue() { return value; }
	    public static BCP_SYNC_MSG_TYPE_TE valueOf(int value) {
	        switch(value) {
	            case 0x00:  	return BCP_SYNC_MSG_NO_ACK;
	            case 0x01:  	return BCP_SYNC_MSG_START_FRAME; 
	            case 0x02: 		return BCP_SYNC_MSG_END_FRAME;
	            case 0x04:  	return BCP_SYNC_MSG_END_SESSION; 
	            default: 		return BCP_SYNC_MSG_TYPE_INVALID;
	        }
	    }
	}
	
	public enum BCP_SYNC_MSG_LAYER_TE {
		BCP_LINK_LAYER_ACK			(0),
		BCP_LINK_LAYER_NACK 		(1),
		BCP_APP_LAYER_ACK 			(2),
		BCP_APP_LAYER_NACK 			(3),
		BCP_SYNC_MSG_LAYER_INVALID	(4);
		
		private final int value;
		BCP_SYNC_MSG_LAYER_TE(int value) { this.value = value; }
		public int getValue() { return value; }
	    /**
	     * Codes 0 to 3 map one to one. Any other value, including INVALID's own 4, gives
	     * BCP_SYNC_MSG_LAYER_INVALID.
	     */
	    public static BCP_SYNC_MSG_LAYER_TE valueOf(int value) {
	        switch(value) {
	            case 0:  	return BCP_LINK_LAYER_ACK;
	            case 1:  	return BCP_LINK_LAYER_NACK; 
	            case 2: 	return BCP_APP_LAYER_ACK;
	            case 3:  	return BCP_APP_LAYER_NACK; 
	            default: 	return BCP_SYNC_MSG_LAYER_INVALID;
	        }
	    }
	}
	
	public enum BCP_NACK_SPECIAL_VALUES_TE {
		BCP_NACK_ID_GENERIC						(0),
		BCP_NACK_ID_TIMEOUT 					(1),
		BCP_NACK_SPECIAL_VALUES_INVALID			(2);
		
		private final int value;
		BCP_NACK_SPECIAL_VALUES_TE(int value) { this.value = value; }
		public int getValue() { return value; }
	    /**
	     * Only 0 and 1 are recognised. Every other code decodes to
	     * BCP_NACK_SPECIAL_VALUES_INVALID.
	     */
	    public static BCP_NACK_SPECIAL_VALUES_TE valueOf(int value) {
	        switch(value) {
	            case 0:  	return BCP_NACK_ID_GENERIC;
	            case 1:  	return BCP_NACK_ID_TIMEOUT; 
	            default: 	return BCP_NACK_SPECIAL_VALUES_INVALID;
	        }
	    }
	}
	
	/*
	 * Versione del Protocollo
	 * Versione * 0x10000
	 */
	public static final UINT32_T 	VERSIONE_PROT_BCP = new UINT32_T(0x010000L);
	

	/**
	 * Both constants are single shared UINT32_T objects. final fixes only the reference, so a
	 * setValue call on either would change the constant for every user. With the scaling noted
	 * above, 0x010000 / 0x10000 = 1.
	 */
	public static final UINT32_T 	BCP_MAX_PCKT_SIZE = new UINT32_T( 20L );
}
