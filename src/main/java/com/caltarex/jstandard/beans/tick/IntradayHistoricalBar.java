/*
 * Adds a bar length, an optional partial last tick and a per-option metadata map to the daily bar
 * fields it inherits. The map and the tick are filled through their own methods. Because
 * getResponseMetaData returns the live map, whatever is added to it stays visible to readers.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.history.DefaultHistoricalBar;
import com.caltarex.jstandard.beans.responseoption.MetaDataResponseOption;

import java.util.EnumMap;
import java.util.Map;

/**
 * An intraday bar of a given length in minutes, with the metadata that its response carried.
 */
public class IntradayHistoricalBar extends DefaultHistoricalBar {

	private int barLength;
	/**
	 * Null unless setPartialLastTick is called.
	 */
	private PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialLastTick;
	/**
	 * An EnumMap keyed by the RESPONSE_METADATA_OPTION inherited from HistoricalBar, holding at
	 * most one entry per option and iterating in enum order.
	 */
	private final Map<RESPONSE_METADATA_OPTION, MetaDataResponseOption<?>> responseMetaData =
			new EnumMap<RESPONSE_METADATA_OPTION, MetaDataResponseOption<?>>(RESPONSE_METADATA_OPTION.class);

	public int getBarLength() {
		return barLength;
	}

	public void setBarLength(int barLength) {
		this.barLength = barLength;
	}

	public PartialHistoricalTickRecordCID<IntradayHistoricalBar> getPartialLastTick() {
		return partialLastTick;
	}

	public void setPartialLastTick(PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialLastTick) {
		this.partialLastTick = partialLastTick;
	}

	/**
	 * Adding the same option again replaces the earlier value. Nothing here checks that the
	 * value's class fits the option.
	 */
	public void addReponseMetaDataResponse(RESPONSE_METADATA_OPTION option, MetaDataResponseOption<?> value) {
		responseMetaData.put(option, value);
	}

	public Map<RESPONSE_METADATA_OPTION, MetaDataResponseOption<?>> getResponseMetaData() {
		return responseMetaData;
	}
}
