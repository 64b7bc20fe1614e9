/*
 * Shows a yes/no prompt over an owner GameScreen. The constructor wraps the message into lines,
 * sizes a box centred on a 320x240 screen and registers two touch items, id 0 for yes and id 1 for
 * no. Each frame repaints the owner's backdrop, then the box, the text and the touch items. A tap
 * or key on either choice calls back into the owner, which decides what happens next.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.TextMetrics;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

public class ConfirmDialog extends TouchContainer implements TouchListener {

	private static final int PADDING = 10;

	private int boxTop;

	private int boxHeight;

	private int centerX;

	private int textY;

	private int boxLeft;

	private String[] lines;

	private String message;

	private int yesX;

	private int noX;

	private int buttonY;

	private boolean initialized;

	GameScreen owner;

	private Image background;

	public ConfirmDialog(String message, GameScreen owner) {
		this.message = message;
		this.owner = owner;
		layout();
		createButtons();
		background = null;
	}

	private void layout() {
		boxLeft = 72;
		// Wraps text to the box width less one character on each side; e.g. with 12-pixel
		// characters, (176 - 24) / 12 = 12 characters per line.
		int charsPerLine = (176 - 2 * TextMetrics.charWidth) / TextMetrics.charWidth;
		lines = GameHelper.splitString(message, charsPerLine);
		int lineHeight = TextMetrics.lineHeight + 1;
		// One extra line is reserved below the text for the yes/no row.
		int lineCount = lines.length + 1;
		boxHeight = lineHeight * lineCount + PADDING * 2;
		// Centres the box vertically; e.g. lineHeight 12 and two lines give 13 * 3 + 20 = 59
		// pixels, so boxTop = 120 - 29 = 91.
		boxTop = 240 / 2 - boxHeight / 2;
		textY = boxTop + PADDING;
		centerX = 160;
		yesX = boxLeft + PADDING;
		// Yes sits PADDING inside the left edge and no sits PADDING inside the right edge (72 +
		// 176 = 248).
		noX = boxLeft + 176 - PADDING;
		// The button row starts right after the last text line, in the space reserved by
		// lineCount.
		buttonY = boxTop
				+ (TextMetrics.lineHeight + 1) * lines.length + PADDING;
		initialized = true;
	}

	private void createButtons() {
		TouchItem item = new TouchItem(0, this);
		// Hit areas are 30x30 squares pulled back from the label anchors so the labels fall inside
		// them.
		item.setBounds(yesX - PADDING, buttonY - PADDING, 30, 30);
		selectItem(item.getId());
		addItem(item);
		item = new TouchItem(1, this);
		item.setBounds(noX - PADDING * 2, buttonY - PADDING, 30, 30);
		selectItem(item.getId());
		addItem(item);
	}

	public void render(Graphics g) {
		g.setClip(0, 0, 320, 240);
		owner.drawBackdrop(g);
		drawBox(g);
		g.setColor(16711588);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], centerX, textY
					+ i * (TextMetrics.lineHeight + 1), Graphics.HCENTER | Graphics.TOP);
		super.render(g);
	}

	private void drawBox(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(2444032);
		// A fill, then three outlines each inset one more pixel, giving a layered border.
		g.fillRect(boxLeft, boxTop, 175, boxHeight - 1);
		g.setColor(16579071);
		g.drawRect(boxLeft, boxTop, 175, boxHeight - 1);
		g.setColor(14803164);
		g.drawRect(boxLeft + 1, boxTop + 1, 173, boxHeight - 3);
		g.setColor(12434342);
		g.drawRect(boxLeft + 2, boxTop + 2, 171, boxHeight - 5);
	}

	public void updateKeys(KeyInput input) {
		int key = input.getCurrentKey();
		switch (key) {
		// Key code 262144 acts as choosing yes and 524288 as choosing no; the key is reset so it
		// is handled once.
		case 262144:
			onFocus(0);
			KeyInput.getInstance().reset();
			break;
		case 524288:
			onFocus(1);
			KeyInput.getInstance().reset();
			break;
		}
	}

	public void update() {

	}

	public boolean isFinished() {
		return false;
	}

	public void drawItem(Graphics g, int id, int pressed, boolean focus) {
		g.setClip(0, 0, 320, 240);
		if (id == 0) {
			g.setColor(16711588);
			g.drawString("\u662F", yesX, buttonY, Graphics.TOP | Graphics.LEFT);
		} else if (id == 1) {
			g.setColor(16711588);
			g.drawString("\u5426", noX, buttonY, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public void onRelease(int id) {

	}

	public void onPress(int id, int x, int y) {

	}

	/**
	 * Any id other than 0 or 1 calls neither callback, but pointer input is still reset.
	 */
	public void onFocus(int id) {
		if (id == 0)
			owner.onDialogConfirm();
		else if (id == 1)
			owner.onDialogCancel();
		PointerInput.getInstance().reset();
	}
}
