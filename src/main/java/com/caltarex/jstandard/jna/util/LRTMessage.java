package com.caltarex.jstandard.jna.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the tagged fields of a native LRT message. Each field is an int type, an int payload
 * length and the payload, in native byte order; a field of type 0 ends the message. A turnaround
 * field carries a long; a content field carries an int format followed by the text.
 */
public class LRTMessage {

	private final ByteBuffer data;

	private int position = -1;

	private int type;

	private int length;

	public LRTMessage(byte[] buffer, int length) {
		this.data = ByteBuffer.wrap(buffer, 0, Math.min(length, buffer.length)).slice().order(ByteOrder.nativeOrder());
	}

	public boolean moveFirst() {
		return moveTo(0);
	}

	public boolean moveNext() {
		return position >= 0 && moveTo(position + 8 + length);
	}

	private boolean moveTo(int fieldStart) {
		if (fieldStart + 8 > data.limit()) {
			return false;
		}
		int fieldType = data.getInt(fieldStart);
		int fieldLength = data.getInt(fieldStart + 4);
		if (fieldLength < 0 || fieldStart + 8 + fieldLength > data.limit()) {
			return false;
		}
		position = fieldStart;
		type = fieldType;
		length = fieldLength;
		return true;
	}

	public int getType() {
		return type;
	}

	public long getLong() {
		return data.getLong(position + 8);
	}

	public int getFormat() {
		return data.getInt(position + 8);
	}

	public String getJSONOrXMLString() {
		byte[] text = new byte[length - 4];
		for (int i = 0; i < text.length; i++) {
			text[i] = data.get(position + 12 + i);
		}
		return new String(text, StandardCharsets.UTF_8);
	}
}
