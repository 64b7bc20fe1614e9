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

	private static final int START_X = 10;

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

	GameScreen listener2;

	private Image background;

	public ConfirmDialog(String s, GameScreen gamescreen) {
		message = s;
		listener2 = gamescreen;
		layout();
		createButtons();
		background = null;
	}

	private void layout() {
		boxLeft = 72;
		int i = (176 - 2 * TextMetrics.charWidth) / TextMetrics.charWidth;
		lines = GameHelper.splitString(message, i);
		int h = TextMetrics.lineHeight + 1;
		int n = lines.length + 1;
		boxHeight = h * n + START_X * 2;
		boxTop = 240 / 2 - boxHeight / 2;
		textY = boxTop + START_X;
		centerX = 160;
		yesX = boxLeft + START_X;
		noX = boxLeft + 176 - START_X;
		buttonY = boxTop
				+ (TextMetrics.lineHeight + 1) * lines.length + START_X;
		initialized = true;
	}

	private void createButtons() {
		TouchItem touchitem = new TouchItem(0, this);
		touchitem.setBounds(yesX - START_X, buttonY - START_X, 30, 30);
		selectItem(touchitem.getId());
		addItem(touchitem);
		touchitem = new TouchItem(1, this);
		touchitem.setBounds(noX - START_X * 2, buttonY - START_X, 30, 30);
		selectItem(touchitem.getId());
		addItem(touchitem);
	}

	public void render(Graphics g) {
		g.setClip(0, 0, 320, 240);
		listener2.drawBackdrop(g);
		drawBox(g);
		g.setColor(16711588);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], centerX, textY
					+ i * (TextMetrics.lineHeight + 1), 17);
		super.render(g);
	}

	private void drawBox(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(2444032);
		g.fillRect(boxLeft, boxTop, 175, boxHeight - 1);
		g.setColor(16579071);
		g.drawRect(boxLeft, boxTop, 175, boxHeight - 1);
		g.setColor(14803164);
		g.drawRect(boxLeft + 1, boxTop + 1, 173, boxHeight - 3);
		g.setColor(12434342);
		g.drawRect(boxLeft + 2, boxTop + 2, 171, boxHeight - 5);
	}

	public void updateKeys(KeyInput keyinput) {
		int i = keyinput.getCurrentKey();
		switch (i) {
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

	public void drawItem(Graphics g, int i, int j, boolean flag) {
		g.setClip(0, 0, 320, 240);
		if (i == 0) {
			g.setColor(16711588);
			g.drawString("\u662F", yesX, buttonY, 20);
		} else if (i == 1) {
			g.setColor(16711588);
			g.drawString("\u5426", noX, buttonY, 24);
		}
	}

	public void onRelease(int i) {

	}

	public void onPress(int i, int j, int k) {

	}

	public void onFocus(int i) {
		if (i == 0)
			listener2.onDialogConfirm();
		else if (i == 1)
			listener2.onDialogCancel();
		PointerInput.getInstance().reset();
	}
}
