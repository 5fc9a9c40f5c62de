package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Date;

/**
 * A native structure laid out with no padding, as the DBC API packs it, that can be decoded from
 * a copy of a message buffer.
 */
public abstract class PackedStructure extends Structure {

	protected PackedStructure() {
		super(ALIGN_NONE);
	}

	/** Copies the bytes into this structure's memory and reads every field. */
	protected void decode(byte[] data) {
		getPointer().write(0, data, 0, Math.min(data.length, size()));
		read();
	}

	/** Reads every member of a union, each as if it were the active one. */
	protected static void readAllMembers(Union union, String... members) {
		for (String member : members) {
			union.setType(member);
			union.readField(member);
		}
	}

	/** Native times are seconds since the epoch. */
	protected static Date toDate(long seconds) {
		return new Date(seconds * 1000L);
	}
}
