package com.obvilio.gameUtil;

import javax.microedition.lcdui.Font;

public class TextMetrics {
	public static final Font font = Font.getFont(0, 0, 8);
	public static final int charWidth;
	public static final int lineHeight;

	static {
		charWidth = font.charWidth('仙');
		lineHeight = font.getHeight() + 1;
	}

	public TextMetrics() {
	}
}
