/*
 * Quote subtype for LightWeightQuoteManager that adds nothing beyond building a Quote for the
 * given symbol.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.Quote;

/**
 * Quote object used by LightWeightQuoteManager
 * @see LightWeightQuoteManager
 */
final class LightWeightQuote extends Quote {
	/**Constructor*/
	public LightWeightQuote(String symbol){
		super(symbol);
	}//end LightWeightQuote
}//end LightWeightQuote
