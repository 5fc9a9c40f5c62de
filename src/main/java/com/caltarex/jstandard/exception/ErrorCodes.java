/*
 * Holds the fixed message texts for greeks-category errors, one per constant, which callers read
 * back through getMsg.
 */
package com.caltarex.jstandard.exception;

/**
 * Categorized {@link Exception} Error Codes.
 * 
 */
public final class ErrorCodes {

	/**
	 * Category GREEKS {@link Exception} Error Codes.
	 * 
	 */
	public static enum GREEKS_ERROR_CODES {
		/**
		 * The input values are invalid.
		 */
		INVALID_INPUT ("The input values are invalid."),
		/**
		 * Request type is invalid or null
		 */
		INVALID_OR_NULL_REQUEST_TYPE ("Request type is invalid or null"),
		/**
		 * This Request type is unsupported for this operation
		 */
		UNSUPPORTED_REQUEST_TYPE ("This Request type is unsupported for this operation"),
		/**
		 * put/call indicator is invalid or null
		 */
		INVALID_OR_NULL_PUT_CALL_INDICATOR ("Put/Call indicator is invalid or null"),
		/**
		 * option style is invalid or null
		 */
		INVALID_OR_NULL_OPTION_STYLE ("Option style is invalid or null"),
		/**
		 * The input variable flag should be set to a Bid or a Ask
		 */ 
		INVALID_FLAG_VALUE ("The input variable flag should be set to a Bid or a Ask");
		
		private final String msg;
		
		/**
		 * Each constant passes its readable message here once, when the enum is loaded.
		 */
		private GREEKS_ERROR_CODES(String msg) {
            this.msg = msg;
        }
		
		/**
		 * Gets message for the error code.
		 * 
		 * @return message for the error code.
		 */
		public String getMsg() {
			// Returns the text given to the constructor, for example "Option style is invalid or
			// null" for INVALID_OR_NULL_OPTION_STYLE.
			return msg;
		}
	}
}
