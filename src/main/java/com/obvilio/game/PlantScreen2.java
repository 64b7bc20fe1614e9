/*
 * Lets the player pick a plot on a farm field. The constructor registers one touch item per plot
 * plus buttons 17 and 18, keys move a cursor whose highlight startEffect redraws in the given
 * mode, and choosing a plot either applies the current menu slot's action on the player's own farm
 * (handlePlot) or picks from another field (pickPlot). Removing a growing crop goes through a
 * ConfirmDialog, which paints drawBackdrop behind itself and calls back into onDialogConfirm or
 * onDialogCancel. Button 18 returns to the screen passed in.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

import com.obvilio.gameUtil.MessageBox;
import com.obvilio.gameUtil.Updatable;
import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

public class PlantScreen2 extends TouchContainer implements TouchListener,
		GameScreen, Updatable {

	public static int selectedPlot;

	private FarmField farm;

	private Farm cropData;

	private int cursor;

	private TouchContainer returnScreen;

	private int mode;

	private MessageBox message;

	public PlantScreen2(FarmField farm, TouchContainer returnScreen,
			int mode) {
		// Runs before farm and returnScreen are set; layoutButtons reads only FarmScene statics.
		initState();
		layoutButtons();
		this.farm = farm;
		cropData = FarmScene.getInstance().getFarm();
		this.returnScreen = returnScreen;
		this.mode = mode;
	}

	private void initState() {
		selectedPlot = 0;
		cropData = FarmScene.getInstance().getFarm();
	}

	private void layoutButtons() {
		// Hit boxes follow the farm's scroll at construction time only.
		int x = selectedPlot + 144 - FarmScene.scrollX;
		int y = 149 - FarmScene.offsetY + FarmScene.backgroundOffsetY;
		int width = 50;
		int height = 20;
		int stepX = 40;
		int stepY = 22;
		for (int plot = 0; plot < FarmScene.plotCount; plot++) {
			// Every four plots start a new row shifted by (40, 22), and within a row each plot
			// steps by (-40, +22); e.g. plot 1 sits at (x0 - 40, y0 + 22) and plot 5 at (x0, y0 +
			// 44).
			if (plot % 4 == 0 && plot > 0) {
				x += stepX;
				y += stepY;
			}
			TouchItem item = new TouchItem(plot, this);
			item.setBounds(x - plot % 4 * stepX, y + plot % 4 * stepY, width, height);
			selectItem(item.getId());
			addItem(item);
		}

		FarmScene.addLeftButton(17, this, this);
		FarmScene.addRightButton(18, this, this);
	}

	public void render(Graphics g) {
		FarmScene.drawBackground(g);
		farm.paint(g);
		super.render(g);
		// Farm updates and random events run on every frame while the picker is open.
		FarmScene.getInstance().updateFarm();
		FarmScene.getInstance().checkRandomEvents(this);
		farm.scrollToSlot();
		// At tutorial step 13, once crop 0 is finished, the step advances and a notice is shown
		// once.
		if (FarmScene.tutorialMode && FarmScene.tutorialStep == 13
				&& farm.getCrop(0).isFinished() && message == null) {
			FarmScene.tutorialStep++;
			showMessage("邻居也会采摘你的成熟作物，购买宠物可在一定程度上防范不怀好意的邻居");
		}
		if (message != null) {
			message.paint(g);
		}
	}

	public void updateKeys(KeyInput input) {
		int key = input.getCurrentKey();
		if (message != null) {
			return;
		}
		switch (key) {
		case 2:
			// Cursor keys act only while a highlight effect runs; keys 2 and 1 step by one within
			// 0..plotCount-1.
			if (cropData.isEffectRunning()) {
				cursor--;
				if (cursor < 0) {
					cursor = 0;
				}
				farm.startEffect(cursor, mode, 0);
			}
			break;

		case 1:
			if (cropData.isEffectRunning()) {
				cursor++;
				if (cursor > FarmScene.plotCount - 1) {
					cursor = FarmScene.plotCount - 1;
				}
				farm.startEffect(cursor, mode, 0);
			}
			break;

		case 8:
			if (cropData.isEffectRunning()) {
				// Keys 8 and 4 jump four plots (one row) and leave the cursor where it is if the
				// jump would leave the range; e.g. with 8 plots, cursor 5 stays 5.
				if (cursor + 4 <= FarmScene.plotCount - 1) {
					cursor += 4;
				}
				farm.startEffect(cursor, mode, 0);
			}
			break;

		case 4:
			if (cropData.isEffectRunning()) {
				if (cursor - 4 >= 0) {
					cursor -= 4;
				}
				farm.startEffect(cursor, mode, 0);
			}
			break;

		case 16:
		case 262144:
			onFocus(cursor);
			break;

		case 524288:
			onFocus(18);
			break;
		}
		// Every key is reset here, handled or not.
		KeyInput.getInstance().reset();
	}

	public void update() {

	}

	public boolean isFinished() {
		return false;
	}

	public void drawItem(Graphics g, int id, int pressed, boolean focus) {
		if (id == 18) {
			FarmScene.drawRightButton(g);
		} else if (id == 17) {
			FarmScene.drawLeftButton(g);
		}
	}

	public void onRelease(int id) {

	}

	public void onPress(int id, int x, int y) {

	}

	public void onFocus(int id) {
		if (message != null) {
			return;
		}
		if (cropData.isEffectRunning()) {
			cursor = id;
		}
		if (id < FarmScene.plotCount) {
			// The player's own farm gets the current menu slot's action; any other field is picked
			// from.
			if (farm.equals(cropData)) {
				handlePlot(this, cursor);
			} else {
				pickPlot(this, cursor);
			}
			if (FarmScene.tutorialMode && FarmScene.tutorialStep == 4) {
				FarmScene.tutorialStep++;
			}
		} else if (id != 17 && id == 18) {
			// In the tutorial the back button proceeds only once one of the first four plots holds
			// a crop; otherwise the hint stays up and the method returns before pointer input is
			// reset.
			if (FarmScene.tutorialMode && FarmScene.tutorialStep == 4) {
				showMessage("不要犹豫了，赶快选择播种菜单去种植作物吧");
				boolean planted = false;
				for (int j = 0; j < 4; j++) {
					if (cropData.getCrop(j) != null) {
						planted = true;
					}
				}

				if (!planted) {
					return;
				}
				FarmScene.tutorialStep++;
			}
			// Leaving is possible only while the effect runs, and leaving stops it.
			if (cropData.isEffectRunning()) {
				GameView.scene = returnScreen;
				FarmScene.getInstance().scrollBack();
				farm.stopEffect();
				FarmScene.clearPlotHighlight();
			}
		}
		PointerInput.getInstance().reset();
	}

	public void handlePlot(GameScreen screen, int slot) {
		Crop crop = cropData.getCrop(slot);
		FarmScene farmscene = FarmScene.getInstance();
		if (farmscene.getMenuSlot() == 3) {
			// Only an existing crop that isn't at stage 4 needs confirmation; empty plots and
			// stage-4 crops get the effect directly.
			if ((crop == null || crop.getStage() != 4) && crop != null) {
				GameView.scene = new ConfirmDialog("是否铲掉", screen);
			} else {
				cropData.startEffect(slot, farmscene.getMenuSlot(), 1);
			}
		} else if (farmscene.getMenuSlot() == 4) {
			// Mode 4 skips plots whose slot state is 0 or 2.
			if (cropData.getSlotState(slot) != 2
					&& cropData.getSlotState(slot) != 0) {
				cropData.startEffect(slot, farmscene.getMenuSlot(), 1);
			}
		} else {
			cropData.startEffect(slot, farmscene.getMenuSlot(), 1);
		}
	}

	public void pickPlot(GameScreen screen, int slot) {
		cropData.parentScene = farm;
		farm.startEffect(slot, 5, 1);
		if (FarmScene.tutorialMode) {
			FarmScene.getInstance().advanceTutorial();
		}
	}

	public void onDialogCancel() {
		GameView.scene = this;
	}

	public void onDialogConfirm() {
		// If the mini game takes over, this screen isn't restored; otherwise the mode-3 effect
		// runs on the cursor plot.
		if (FarmScene.getInstance().tryStartMiniGame(this)) {
			return;
		} else {
			GameView.scene = this;
			cropData.startEffect(cursor, 3, 1);
			return;
		}
	}

	public void showMessage(String text) {
		message = new MessageBox(this);
		message.show(text, 30);
	}

	public void onMessageClosed() {
		message = null;
	}

	public void drawBackdrop(Graphics g) {
		// Paints the field without calling updateFarm, so the farm doesn't advance while the
		// dialog is shown.
		FarmScene.drawBackground(g);
		farm.paint(g);
		super.render(g);
	}
}
