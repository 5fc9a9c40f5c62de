package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;
import com.sun.jna.NativeLong;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Set;

/**
 * Conversions between the Java beans and the native API's strings, dates and options. An options
 * string is a list of NAME or NAME=VALUE entries separated by semicolons; native dates are seconds
 * since the epoch.
 */
final class DbcUtil {

	private DbcUtil() {
	}

	/** The text of the first length bytes of a buffer, up to a terminating null. */
	static String convertBufferToString(byte[] buffer, int length) {
		return getStringFromBytesAndTrim(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, 0, Math.min(length, buffer.length)));
	}

	static String getStringFromBytesAndTrim(byte[] bytes) {
		return getStringFromBytesAndTrim(bytes, true);
	}

	/**
	 * The text of a native character array, trimmed.
	 *
	 * @param toFirstNull
	 *            whether the text ends at the first null byte; otherwise null bytes are dropped
	 */
	static String getStringFromBytesAndTrim(byte[] bytes, boolean toFirstNull) {
		String text = new String(bytes, StandardCharsets.US_ASCII);
		int end = text.indexOf('\0');
		if (toFirstNull && end >= 0) {
			text = text.substring(0, end);
		}
		return text.replace("\0", "").trim();
	}

	static int convertDateToInteger(Date date) {
		return (int) (date.getTime() / 1000L);
	}

	static NativeLong convertDateToNativeLong(Date date) {
		return new NativeLong(date.getTime() / 1000L);
	}

	static String convertToBarHistType(String options, int barCount, HistoricalBarRequest.PERIOD period) {
		return "PERIOD=" + period + ";COUNT=" + barCount + (options == null || options.isEmpty() ? "" : ";" + options);
	}

	static String convertToTickHistType(Set<HistoricalTickRequest.OPTION> options, int barCount) {
		return "TYPE=" + (options.contains(HistoricalTickRequest.OPTION.CID) ? "CID" : "TIC") + ";COUNT=" + barCount;
	}

	/** Asks for the bar count and for each metadata option of the request. */
	static String convertToIntradayHistType(Set<HistoricalTickRequest.OPTION> options, int barCount) {
		StringBuilder optionsString = new StringBuilder("COUNT=").append(barCount);
		for (HistoricalTickRequest.OPTION option : options) {
			if (option != HistoricalTickRequest.OPTION.CID) {
				optionsString.append(';').append(option);
			}
		}
		return optionsString.toString();
	}

	/** The partial last tick in an entry LASTTIC=time,price,volume, or null. */
	static PartialHistoricalTickRecordCID<IntradayHistoricalBar> parsePartialLastTickString(String options) {
		String[] values = optionValues(options, HistoricalTickRequest.OPTION.LASTTIC, 3);
		if (values == null) {
			return null;
		}
		PartialHistoricalTickRecordCID<IntradayHistoricalBar> lastTick = new PartialHistoricalTickRecordCID<IntradayHistoricalBar>();
		lastTick.setTime(new Date(Long.parseLong(values[0]) * 1000L));
		lastTick.setPrice(Double.parseDouble(values[1]));
		lastTick.setVolume(Long.parseLong(values[2]));
		lastTick.setType(HistoricalTickRecord.TYPE.TRADE);
		return lastTick;
	}

	/** The price in an entry BASE_PRICE=price, or null. */
	static Double parseBasePriceFromOptionsString(String options) {
		String[] values = optionValues(options, HistoricalTickRequest.OPTION.BASE_PRICE, 1);
		return values == null ? null : Double.valueOf(values[0]);
	}

	/** The adjustment in an entry PRICE_ADJUST=time,price factor,volume factor, or null. */
	static PriceVolumeAdjustmentRecord parsePriceAdjustFromOptionsString(String options) {
		String[] values = optionValues(options, HistoricalTickRequest.OPTION.PRICE_ADJUST, 3);
		if (values == null) {
			return null;
		}
		return new PriceVolumeAdjustmentRecord(new Date(Long.parseLong(values[0]) * 1000L),
				Double.parseDouble(values[1]), Double.parseDouble(values[2]));
	}

	/** The comma-separated values of the entry for the option, or null when there is none or it is malformed. */
	private static String[] optionValues(String options, HistoricalTickRequest.OPTION option, int count) {
		if (options == null) {
			return null;
		}
		for (String entry : options.split(";")) {
			if (entry.startsWith(option + "=")) {
				String[] values = entry.substring(option.name().length() + 1).split(",");
				return values.length == count ? values : null;
			}
		}
		return null;
	}
}
