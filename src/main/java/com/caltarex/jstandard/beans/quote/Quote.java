package com.caltarex.jstandard.beans.quote;

/**
 * A quote of one symbol.
 */
public class Quote {

	private final String symbol;

	public Quote(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}
}
