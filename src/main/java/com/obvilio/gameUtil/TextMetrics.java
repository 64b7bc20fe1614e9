/*
 * Measures one small plain system font once: the width of a single CJK glyph, and the line height
 * plus one pixel.
 */
package com.obvilio.gameUtil;

import javax.microedition.lcdui.Font;

public class TextMetrics {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int charWidth;
	public static final int lineHeight;

	static {
		charWidth = font.charWidth('仙');
		lineHeight = font.getHeight() + 1;
	}

	public TextMetrics() {
	}
}
