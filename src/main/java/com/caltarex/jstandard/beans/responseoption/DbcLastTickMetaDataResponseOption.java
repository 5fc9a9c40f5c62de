/*
 * Carries a bar's partial last tick as metadata. Its type parameter is IntradayHistoricalBar, the
 * same as IntradayHistoricalBar's own partialLastTick field.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;

public class DbcLastTickMetaDataResponseOption extends MetaDataResponseOption<PartialHistoricalTickRecordCID<IntradayHistoricalBar>> {

	public DbcLastTickMetaDataResponseOption(PartialHistoricalTickRecordCID<IntradayHistoricalBar> value) {
		super(value);
	}
}
