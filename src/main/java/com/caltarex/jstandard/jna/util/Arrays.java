package com.caltarex.jstandard.jna.util;

/**
 * Array helpers for slicing native buffers.
 */
public final class Arrays {

	private Arrays() {
	}

	public static byte[] copyOfRange(byte[] src, int from, int to) {
		return java.util.Arrays.copyOfRange(src, from, to);
	}
}
