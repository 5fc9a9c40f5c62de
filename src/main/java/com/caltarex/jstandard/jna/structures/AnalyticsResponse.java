package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * An analytics response: the long turnaround, the int query format type (1 is JSON) and the
 * answer's text, in native byte order.
 */
public class AnalyticsResponse {

	private final Long turnaround;

	private final int queryFormatType;

	private final String response;

	public AnalyticsResponse(byte[] buffer, int length) {
		ByteBuffer data = ByteBuffer.wrap(buffer, 0, Math.min(length, buffer.length)).order(ByteOrder.nativeOrder());
		turnaround = data.getLong();
		queryFormatType = data.getInt();
		response = new String(buffer, 12, data.remaining(), StandardCharsets.UTF_8);
	}

	public Long getTurnaround() {
		return turnaround;
	}

	public int getQueryFormatType() {
		return queryFormatType;
	}

	public String getResponse() {
		return response;
	}
}
