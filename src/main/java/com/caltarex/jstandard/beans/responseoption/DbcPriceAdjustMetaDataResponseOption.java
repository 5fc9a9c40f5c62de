/*
 * Carries a PriceVolumeAdjustmentRecord, a dated price and volume adjustment, as metadata attached
 * to a bar.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;

public class DbcPriceAdjustMetaDataResponseOption extends MetaDataResponseOption<PriceVolumeAdjustmentRecord> {

	public DbcPriceAdjustMetaDataResponseOption(PriceVolumeAdjustmentRecord value) {
		super(value);
	}
}
