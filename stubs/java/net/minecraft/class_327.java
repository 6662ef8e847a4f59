// Stand-in for Minecraft 1.21.11's TextRenderer (class_327): a fixed 6 px per character, 9 px high.
package net.minecraft;

public class class_327 {
	public static final int CHAR_WIDTH = 6;

	public final int field_2000 = 9;

	public int method_1727(String text) {
		return text == null ? 0 : text.length() * CHAR_WIDTH;
	}

	/**
	 * The longest prefix that fits in maxWidth.
	 */
	public String method_27523(String text, int maxWidth) {
		return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
	}
}
