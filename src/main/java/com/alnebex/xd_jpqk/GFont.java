package com.alnebex.xd_jpqk;

/**
 * The J2ME-style font GCanvas keeps for small (8), medium (0) and large (16); every text draw
 * passes its own pixel size, so nothing reads it.
 */
public class GFont {
	int size;

	/**
	 * face and style are ignored; only size is kept.
	 */
	static GFont getFont(int face, int style, int size) {
		GFont f = new GFont();
		f.size = size;
		return f;
	}
}
