/*
 * Carries a Double base price as metadata attached to a bar.
 */
package com.caltarex.jstandard.beans.responseoption;

public class DbcBasePriceMetaDataResponseOption extends MetaDataResponseOption<Double> {

	public DbcBasePriceMetaDataResponseOption(Double value) {
		super(value);
	}
}
