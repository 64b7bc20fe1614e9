/*
 * Static helpers for a 320x240 screen: outlined, scrolling and wrapped text, sprite-digit numbers,
 * a row of slot buttons with matching touch areas, translucent tint fills, looping music and two
 * screen transitions. Several parts share static state that must be prepared first. fontImage must
 * be set before drawSpriteRow or createTouchButtons. setTint fills pixelBuffer before
 * drawPixelRegion draws it. initSound must run before any play or stop call. Each transition needs
 * its reset call, then one step call per frame until the step returns true.
 */
package com.obvilio.gameUtil;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

import module.ekernel.sptset.midp2image.SpriteSet;
import module.sound.SoundPlayer;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;
import module.utils.ResourceUtils;

public class GameHelper {
	private static Random random = new Random();
	public static SpriteSet fontImage;
	public static int scrollOffset = 0;
	public static int stripHeight = 30;
	public static int cachedColor;
	public static int cachedPercent;
	/**
	 * Holds only stripHeight rows of 320 pixels, so drawPixelRegionStrip paints taller areas in
	 * several passes.
	 */
	public static int[] pixelBuffer = new int[320 * stripHeight];
	private static SoundPlayer soundPlayer;
	private static boolean soundOn;
	private static int currentSound = 0;
	private static int fadeLevel;
	private static int wipeStep;

	public GameHelper() {
	}

	/**
	 * The text is drawn in the outline colour at all eight one-pixel neighbours, then in the text
	 * colour on top. The clip is reset to the full screen first and left that way.
	 */
	public static final void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int outlineColor, int textColor) {
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(outlineColor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x - 1, y - 1, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x - 1, y + 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x + 1, y - 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Java's % keeps the sign of the dividend. With nonNegative the sign bit is masked off, so a
	 * positive modulus gives 0..modulus-1; otherwise the result can be negative. A modulus of 0
	 * throws ArithmeticException.
	 */
	public static final int nextRandom(int modulus, boolean nonNegative) {
		int value = random.nextInt();
		if (nonNegative) {
			value &= Integer.MAX_VALUE;
		}
		return value % modulus;
	}

	/**
	 * Cuts into pieces of maxLength chars, and the last piece takes the remainder: "abcdefg" with
	 * 3 gives "abc", "def", "g". An empty source gives an empty array.
	 */
	public static String[] splitString(String source, int maxLength) {
		int count = 0;
		if (source.length() % maxLength == 0) {
			count = source.length() / maxLength;
		} else {
			count = source.length() / maxLength + 1;
		}
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			if ((i + 1) * maxLength > source.length()) {
				result[i] = source.substring(i * maxLength, source.length());
			} else {
				result[i] = source.substring(i * maxLength, (i + 1) * maxLength);
			}
		}
		return result;
	}

	public static void fillClipRect(Graphics graphics, int x, int y, int width, int height, int color) {
		// The clip stays set to this rectangle after the call.
		graphics.setClip(x, y, width, height);
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * Draws one slot per id, left to right, each nButtonH wide; a negative nx centres the row on
	 * the 320-pixel width. ids must be non-empty, because the size of the sprite for ids[0] is
	 * used to centre every item. The hovered slot is raised 5 pixels and gets frame 2 behind it.
	 * Counts above 0 are drawn right-aligned, using digit frames starting at 7.
	 */
	public static void drawSpriteRow(Graphics graphics, int nx, int ny, SpriteSet sprite, int[] ids, boolean disabled, int hoverIndex, int[] counts) {
		int nButtonW = fontImage.getWidth(1);
		int nButtonH = fontImage.getWidth(2);
		int x = nx;
		int y = ny;
		int tabW = fontImage.getHeight(1);
		int tabH = fontImage.getHeight(2);
		int count = ids.length;
		int itemW = 0;
		int itemH = 0;
		if (ids[0] >= 0) {
			itemW = sprite.getWidth(ids[0]);
			itemH = sprite.getHeight(ids[0]);
		}
		int arrowW = fontImage.getWidth(0);
		if (nx < 0) {
			x = (320 - count * nButtonH) / 2;
		}
		for (int i = 0; i < count; i++) {
			int drawY = y;
			if (hoverIndex == i) {
				drawY -= 5;
				fontImage.draw(graphics, x + i * nButtonH, drawY, 2, 0);
			}

			fontImage.draw(graphics, x + i * nButtonH + (nButtonH - nButtonW) / 2, drawY + (tabH - tabW) / 2, 1, 0);
			if (ids[i] >= 0) {
				sprite.draw(graphics, x + i * nButtonH + (nButtonH - itemW) / 2, drawY + (tabH - itemH) / 2, ids[i], 0);
			}
			if (counts != null && counts[i] > 0) {
				drawNumberRight(graphics, fontImage, x + i * nButtonH + nButtonH - 3, drawY + tabW - fontImage.getHeight(7), counts[i], 7, false);
			}
		}
		if (disabled) {
			fontImage.draw(graphics, x - arrowW - 5, y + 5, 0, 0);
			fontImage.draw(graphics, x + count * nButtonH + 5 + arrowW, y + 5, Integer.MIN_VALUE, 0);
		}
	}

	/**
	 * Uses the same layout arithmetic as drawSpriteRow, so the touch areas line up with the drawn
	 * slots. It adds count+2 items: ids baseButtonId..baseButtonId+count-1 for the slots, then
	 * baseButtonId+count for the left arrow and +count+1 for the right one.
	 */
	public static void createTouchButtons(int baseButtonId, int nx, int ny, int[] ids, TouchContainer container, TouchListener listener) {
		int nButtonW = fontImage.getWidth(1);
		int nButtonH = fontImage.getWidth(2);
		int x = nx;
		int y = ny;
		int tabW = fontImage.getHeight(1);
		int tabH = fontImage.getHeight(2);
		int count = ids.length;
		int arrowW = fontImage.getWidth(0);
		int arrowH = fontImage.getHeight(0);
		if (nx < 0) {
			x = (320 - count * nButtonH) / 2;
		}

		for (int i = 0; i < count; i++) {
			int drawY = y;
			TouchItem item = new TouchItem(baseButtonId + i, listener);
			item.setBounds(x + i * nButtonH + (nButtonH - nButtonW) / 2, drawY + (tabH - tabW) / 2, nButtonH, tabH);
			container.addItem(item);
		}

		TouchItem item1 = new TouchItem(baseButtonId + count, listener);
		item1.setBounds(x - arrowW - 5, y + 5, arrowW, arrowH);
		container.addItem(item1);
		item1 = new TouchItem(baseButtonId + count + 1, listener);
		item1.setBounds(x + count * nButtonH + 5, y + 5, arrowW, arrowH);
		container.addItem(item1);
	}

	/**
	 * Draws right to left from n2ox, with one pixel between glyphs. At most five digits are drawn,
	 * so 123456 shows as 23456; negative values show as 0. With compactHundreds a single digit
	 * gets a leading zero frame: 7 shows as "07". Frame 33 or 34 is then drawn to the left, and
	 * its left x is returned.
	 */
	public static int drawNumberWithUnit(Graphics graphics, SpriteSet sprite, int n2ox, int n2oy, int value, int baseSprite, boolean compactHundreds, boolean alternateMarker) {
		int x = 0;
		int base = baseSprite;
		int num = value;
		if (num < 0) {
			num = 0;
		}
		int digits = 5;
		for (int i = 0; i < digits; i++) {
			int digit = num % 10;
			num /= 10;
			n2ox -= sprite.getWidth(base + digit) + 1;
			sprite.draw(graphics, n2ox, n2oy, base + digit, 0);
			if (num == 0) {
				if (!compactHundreds || i >= 1) {
					break;
				}
				n2ox -= sprite.getWidth(base) + 1;
				sprite.draw(graphics, n2ox, n2oy, base, 0);
				break;
			}
		}
		n2ox -= sprite.getWidth(33);
		if (alternateMarker) {
			sprite.draw(graphics, n2ox, n2oy, 34, 0);
		} else {
			sprite.draw(graphics, n2ox, n2oy, 33, 0);
		}

		return n2ox;
	}

	/**
	 * Right-aligned at x with no spacing between digits; it returns the left edge. Zero still
	 * draws one 0 frame.
	 */
	public static int drawNumberRight(Graphics graphics, SpriteSet sprite, int x, int y, int value, int spriteOffset, boolean unused) {
		int j = 0;
		int z = spriteOffset;
		int y1 = value;
		if (y1 < 0) {
			y1 = 0;
		}
		if (y1 != 0) {
			while (y1 != 0) {
				int digit = y1 % 10;
				y1 /= 10;
				x -= sprite.getWidth(z + digit);
				sprite.drawFrame(graphics, x, y, z + digit, 0, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			x -= sprite.getWidth(z + j);
			sprite.drawFrame(graphics, x, y, z + j, 0, Graphics.TOP | Graphics.LEFT);
		}
		return x;
	}

	/**
	 * Draws tens then ones left to right from xm. Only the last two digits appear: 123 shows as
	 * "23".
	 */
	public static void drawTwoDigits(Graphics graphics, SpriteSet sprite, int xm, int ym, int value, int baseSprite) {
		int digit = 0;
		int offset = baseSprite;
		if (value < 0) {
			value = 0;
		}
		int ones = value % 10;
		int tens = value / 10 % 10;
		sprite.draw(graphics, xm, ym, offset + tens, 0);
		sprite.draw(graphics, xm + sprite.getWidth(offset + tens), ym, offset + ones, 0);
	}

	public static void resetScroll() {
		scrollOffset = 0;
	}

	/**
	 * Each call moves the text 2 pixels left, starting from the box centre. Once scrollOffset
	 * exceeds width/2 plus the text length times TextMetrics.charWidth, it restarts at 0. Call it
	 * once per frame for steady motion.
	 */
	public static void drawScrollingText(Graphics graphics, String text, int x, int y, int width) {
		graphics.setClip(x, y, width, 30);
		graphics.setColor(16777215);
		if ((x + (width / 2) - scrollOffset) < (x - (text.length() * TextMetrics.charWidth))) {
			scrollOffset = 0;
		} else {
			scrollOffset++;
			scrollOffset++;
		}
		graphics.drawString(text, x + (width / 2) - scrollOffset, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 320, 240);
	}

	/**
	 * Maps 0..100 to 0..255 in fixed point: 50 gives 13056000/100 = 130560, and 130560>>10 = 127.
	 */
	public static int percentToAlpha(int percent) {
		// 261120 = 255 << 10
		int scaled = (percent * 261120) / 100;
		return scaled >> 10;
	}

	/**
	 * Stores the colour in ARGB form, with the alpha taken from percent. Repeated calls with the
	 * same arguments skip the 9600-element fill.
	 */
	public static void setTint(int rgb, int percent) {
		if (cachedColor == rgb && cachedPercent == percent) {
			return;
		}
		cachedColor = rgb;
		cachedPercent = percent;
		int color = rgb | percentToAlpha(percent) << 24;
		if (pixelBuffer[0] == color) {
			return;
		}
		for (int i = 0; i < pixelBuffer.length; i++) {
			pixelBuffer[i] = color;
		}
	}

	public static void drawPixelRegion(Graphics graphics, int clipX, int clipY, int width, int height) {
		graphics.setClip(clipX, clipY, width, height);
		drawPixelRegionStrip(graphics, 0, 320, clipX, clipY, width, height, true);
	}

	/**
	 * Negative x or y is clipped by shrinking width or height. scanlength is 320, so width must
	 * not exceed 320. Example: a height of 70 is drawn as rows 0–29, 30–59, then a final 10 rows
	 * at 60.
	 */
	public static void drawPixelRegionStrip(Graphics graphics, int rgbOffset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		if (width <= 0 || height <= 0 || x + width <= 0 || y + height <= 0) {
			return;
		}
		if (x < 0) {
			width += x;
			x = 0;
		}
		if (y < 0) {
			height += y;
			y = 0;
		}
		if (height >= stripHeight) {
			int i = 0;
			while (i < height) {
				if (i + stripHeight > height) {
					graphics.drawRGB(pixelBuffer, rgbOffset, scanlength, x, y + i, width, height - i, processAlpha);
				} else {
					graphics.drawRGB(pixelBuffer, rgbOffset, scanlength, x, y + i, width, stripHeight, processAlpha);
				}
				i += stripHeight;
			}
		} else {
			graphics.drawRGB(pixelBuffer, rgbOffset, scanlength, x, y, width, height, processAlpha);
		}
	}

	public static final int getSoundId() {
		return 7;
	}

	/**
	 * Must run before any call that reaches soundPlayer.
	 */
	public static final void initSound(String[] midiFileNames) {
		soundPlayer = SoundPlayer.create(getSoundId(), midiFileNames);
	}

	public static final boolean isSoundOn() {
		return soundOn;
	}

	public static final void setSoundOn(boolean enabled) {
		soundOn = enabled;
	}

	public static final void toggleSound() {
		soundOn = !soundOn;
	}

	/**
	 * currentSound is recorded even while sound is off, so replayCurrentSound can resume it later.
	 * A negative midi only stops playback.
	 */
	public static final void playSound(int midi, int loop) {
		currentSound = midi;
		if (isSoundOn()) {
			soundPlayer.stop();
			if (midi >= 0) {
				soundPlayer.play(midi, loop);
			}
		}
	}

	public static final void stopSound() {
		soundPlayer.stop();
	}

	public static final void replayCurrentSound() {
		setSoundAndPlay(currentSound, -1);
	}

	public static final void setSoundAndPlay(int midi, int loop) {
		currentSound = midi;
		if (soundOn) {
			playSound(midi, loop);
		} else {
			stopSound();
		}
	}

	/**
	 * Header layout: a little-endian 16-bit value into header[0], single bytes 2..5 into
	 * header[1..4], and bytes 6–7 as the text length in bytes. The text follows from byte 8 as
	 * 16-bit little-endian chars. header needs at least five slots. The method returns null when
	 * the read fails.
	 */
	public static String loadTextResource(String path, int encryption, int[] header) {
		byte[] data = null;
		try {
			data = ResourceUtils.readBytes(path, encryption);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String resultText = null;
		if (data != null) {
			header[0] = readUnsigned(data, 0, 2);
			header[1] = readUnsigned(data, 2, 1);
			header[2] = readUnsigned(data, 3, 1);
			header[3] = readUnsigned(data, 4, 1);
			header[4] = readUnsigned(data, 5, 1);
			int charCount = readUnsigned(data, 6, 2) / 2;
			char[] chars = new char[charCount];
			for (int i = 0; i < charCount; i++) {
				chars[i] = (char) readUnsigned(data, i * 2 + 8, 2);
			}
			data = null;
			resultText = new String(chars);
			chars = null;
		}
		return resultText;
	}

	/**
	 * Little-endian: bytes {0x34, 0x12} with width 2 give 0x1234. Values of width 4 can come out
	 * negative.
	 */
	public static int readUnsigned(byte[] source, int offset, int width) {
		int value = 0;
		for (int i = width - 1; i >= 0; i--) {
			value <<= 8;
			value |= source[i + offset] & 255;
		}
		return value;
	}

	/**
	 * Lines end at char 13, and the next line starts two chars later, which skips the pair. The
	 * first firstLine lines are skipped and at most maxLines are drawn, each lineHeight lower. The
	 * method returns true only if the last line was reached. Example: "A\r\nB\r\nC" with firstLine
	 * 1 and maxLines 1 draws "B" and returns false.
	 */
	public static boolean drawWrappedText(Graphics graphics, String text, int firstLine, int maxLines, int x, int y, int lineHeight, int anchor) {
		int start = 0;
		int pos = 0;
		do {
			pos = text.indexOf(13, start);
			if (--firstLine < 0) {
				maxLines--;
				if (pos == -1) {
					graphics.drawString(text.substring(start), x, y, anchor);
				} else {
					graphics.drawString(text.substring(start, pos), x, y, anchor);
				}
				y += lineHeight;
			}
			start = pos + 2;
		} while (pos >= 0 && maxLines > 0);
		return pos < 0;
	}

	private static final void drawFadeArcs(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(0);
		// The ellipse is centred on (160,120) with semi-axes 266 and 200, large enough to cover
		// the screen corners.
		int arcX = -106;
		int arcY = -80;
		int width = 532;
		int height = 400;
		// There are six wedges, starting every 60 degrees, each fadeLevel degrees wide. As
		// fadeLevel drops, the black shrinks and the screen shows through.
		for (int i = 0; i < 6; i++) {
			graphics.fillArc(arcX, arcY, width, height, 60 * i, fadeLevel);
		}
	}

	public static final void resetFade() {
		fadeLevel = 60;
	}

	/**
	 * After resetFade it draws at 50, 40, 30, 20, 10 and 0, and returns true on the seventh call.
	 * Without a reset, fadeLevel starts at 0 and the first call returns true.
	 */
	public static final boolean stepArcFade(Graphics graphics) {
		fadeLevel -= 10;
		if (fadeLevel < 0) {
			fadeLevel = 0;
			return true;
		}
		drawFadeArcs(graphics);
		return false;
	}

	private static void drawWipeBars(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(0);
		// The bars are centred every 20 pixels and each is 2*wipeStep tall, so at 10 they cover
		// the screen and at 0 they vanish.
		for (int y = 10; y <= 250; y += 20) {
			graphics.fillRect(0, y - wipeStep, 320, wipeStep << 1);
		}
	}

	public static void resetWipe() {
		wipeStep = 10;
	}

	/**
	 * After resetWipe it draws ten frames (wipeStep 9 down to 0) and returns true on the eleventh
	 * call.
	 */
	public static boolean stepWipe(Graphics graphics) {
		wipeStep--;
		if (wipeStep < 0) {
			wipeStep = 0;
			return true;
		}
		drawWipeBars(graphics);
		return false;
	}
}
