/*
 * Status codes for lightweight managers: a holder that wraps any StatusEnum, plus one enum of
 * error constants and one of success constants.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.NotSupportedException;

/**Status Codes for LightWeight resource manager.  <br>
 * @see LightWeightStatusEvent
 */
public class LightWeightCodes {
	private StatusEnum<?> lightWeightEnum = null;
	
	/**Constructor for LightWeightCodes*/
	public LightWeightCodes(StatusEnum<?> lightWeightEnum){
		this.lightWeightEnum = lightWeightEnum;
	}//end LightWeightCodes

	public StatusEnum<?> getLightWeightEnum() {
		return lightWeightEnum;
	}
	
	/**Status Codes for LightWeight Resource Manager errors.
	 * @see LightWeightStatusEvent
	 */
	public enum LWAPI_ERROR implements StatusEnum<LWAPI_ERROR>{
		WRONG_USERNAMEPASSWORD, NOT_LOGGED_IN, CONNECTION, UNKNOWN_SYMBOL, PARSE, UNKNOWN;

		public LWAPI_ERROR get() {
			return this;
		} //end get

		public String toString() {
			// Prefixes the enum's simple name, so PARSE prints as LWAPI_ERROR_PARSE.
			return getDeclaringClass().getSimpleName() + "_" + name();
		} //end toString

		public int code() {
			// Every constant returns -1, so a code cannot tell constants apart, and looking one up
			// by number is refused with NotSupportedException.
			return -1;
		} //end code

		public StatusEnum<?> find(int code) {
			throw new NotSupportedException();
		} //end find
	}//end LWAPI_ERROR enum
	
	/**Status Codes for LightWeight Resource Manager success.
	 * @see LightWeightStatusEvent
	 */
	public enum LWAPI implements StatusEnum<LWAPI> {
		SUCCESS;

		public LWAPI get() {
			return this;
		} //end get

		public String toString() {
			// SUCCESS prints as LWAPI_SUCCESS.
			return getDeclaringClass().getSimpleName() + "_" + name();
		} //end toString

		public int code() {
			// As in LWAPI_ERROR, every constant shares the code -1.
			return -1;
		} //end code

		public StatusEnum<?> find(int code) {
			throw new NotSupportedException();
		} //end find
	}//end LWAPI enum	
}//end class
