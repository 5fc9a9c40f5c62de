/*
 * Pins the exact text getMsg returns for three GREEKS_ERROR_CODES constants, so any change of
 * wording or punctuation fails the test.
 */
package com.caltarex.jstandard.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodesTest {

	@Test
	public void eachGreeksErrorCodeGivesItsText() {
		assertEquals("The input values are invalid.", ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT.getMsg());
		assertEquals("Option style is invalid or null", ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_OPTION_STYLE.getMsg());
		assertEquals("The input variable flag should be set to a Bid or a Ask", ErrorCodes.GREEKS_ERROR_CODES.INVALID_FLAG_VALUE.getMsg());
	}
}
