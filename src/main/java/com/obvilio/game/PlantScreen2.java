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

	public PlantScreen2(FarmField farmfield, TouchContainer touchcontainer,
			int i) {
		initState();
		layoutButtons();
		farm = farmfield;
		cropData = FarmScene.getInstance().getFarm();
		returnScreen = touchcontainer;
		mode = i;
	}

	private void initState() {
		selectedPlot = 0;
		cropData = FarmScene.getInstance().getFarm();
	}

	private void layoutButtons() {
		int i = selectedPlot + 144 - FarmScene.scrollX;
		int j = 149 - FarmScene.offsetY + FarmScene.backgroundOffsetY;
		int k = 50;
		int l = 20;
		int i1 = 40;
		int j1 = 22;
		for (int k1 = 0; k1 < FarmScene.plotCount; k1++) {
			if (k1 % 4 == 0 && k1 > 0) {
				i += i1;
				j += j1;
			}
			TouchItem touchitem = new TouchItem(k1, this);
			touchitem.setBounds(i - k1 % 4 * i1, j + k1 % 4 * j1, k, l);
			selectItem(touchitem.getId());
			addItem(touchitem);
		}

		FarmScene.addLeftButton(17, this, this);
		FarmScene.addRightButton(18, this, this);
	}

	public void render(Graphics g) {
		FarmScene.drawBackground(g);
		farm.paint(g);
		super.render(g);
		FarmScene.getInstance().updateFarm();
		FarmScene.getInstance().checkRandomEvents(this);
		farm.scrollToSlot();
		if (FarmScene.tutorialMode && FarmScene.tutorialStep == 13
				&& farm.getCrop(0).isFinished() && message == null) {
			FarmScene.tutorialStep++;
			showMessage("邻居也会采摘你的成熟作物，购买宠物可在一定程度上防范不怀好意的邻居");
		}
		if (message != null) {
			message.paint(g);
		}
	}

	public void updateKeys(KeyInput keyinput) {
		int i = keyinput.getCurrentKey();
		if (message != null) {
			return;
		}
		switch (i) {
		case 2: // '\002'
			if (cropData.isEffectRunning()) {
				cursor--;
				if (cursor < 0) {
					cursor = 0;
				}
				farm.startEffect(cursor, mode, 0);
			}
			break;

		case 1: // '\001'
			if (cropData.isEffectRunning()) {
				cursor++;
				if (cursor > FarmScene.plotCount - 1) {
					cursor = FarmScene.plotCount - 1;
				}
				farm.startEffect(cursor, mode, 0);
			}
			break;

		case 8: // '\b'
			if (cropData.isEffectRunning()) {
				if (cursor + 4 <= FarmScene.plotCount - 1) {
					cursor += 4;
				}
				farm.startEffect(cursor, mode, 0);
			}
			break;

		case 4: // '\004'
			if (cropData.isEffectRunning()) {
				if (cursor - 4 >= 0) {
					cursor -= 4;
				}
				farm.startEffect(cursor, mode, 0);
			}
			break;

		case 16: // '\020'
		case 262144:
			onFocus(cursor);
			break;

		case 524288:
			onFocus(18);
			break;
		}
		KeyInput.getInstance().reset();
	}

	public void update() {

	}

	public boolean isFinished() {
		return false;
	}

	public void drawItem(Graphics g, int i, int j, boolean flag) {
		if (i == 18) {
			FarmScene.drawRightButton(g);
		} else if (i == 17) {
			FarmScene.drawLeftButton(g);
		}
	}

	public void onRelease(int i) {

	}

	public void onPress(int i, int j, int k) {

	}

	public void onFocus(int i) {
		if (message != null) {
			return;
		}
		if (cropData.isEffectRunning()) {
			cursor = i;
		}
		if (i < FarmScene.plotCount) {
			if (farm.equals(cropData)) {
				handlePlot(this, cursor);
			} else {
				refreshPlot(this, cursor);
			}
			if (FarmScene.tutorialMode && FarmScene.tutorialStep == 4) {
				FarmScene.tutorialStep++;
			}
		} else if (i != 17 && i == 18) {
			if (FarmScene.tutorialMode && FarmScene.tutorialStep == 4) {
				showMessage("不要犹豫了，赶快选择播种菜单去种植作物吧");
				boolean flag = false;
				for (int j = 0; j < 4; j++) {
					if (cropData.getCrop(j) != null) {
						flag = true;
					}
				}

				if (!flag) {
					return;
				}
				FarmScene.tutorialStep++;
			}
			if (cropData.isEffectRunning()) {
				GameView.scene = returnScreen;
				FarmScene.getInstance().scrollBack();
				farm.stopEffect();
				FarmScene.clearSaveRequest();
			}
		}
		PointerInput.getInstance().reset();
	}

	public void handlePlot(GameScreen ps, int i) {
		Crop crop = cropData.getCrop(i);
		FarmScene farmscene = FarmScene.getInstance();
		if (farmscene.getMenuSlot() == 3) {
			if ((crop == null || crop.getStage() != 4) && crop != null) {
				GameView.scene = new ConfirmDialog("是否铲掉", ps);
			} else {
				cropData.startEffect(i, farmscene.getMenuSlot(), 1);
			}
		} else if (farmscene.getMenuSlot() == 4) {
			if (cropData.getSlotState(i) != 2
					&& cropData.getSlotState(i) != 0) {
				cropData.startEffect(i, farmscene.getMenuSlot(), 1);
			}
		} else {
			cropData.startEffect(i, farmscene.getMenuSlot(), 1);
		}
	}

	public void refreshPlot(GameScreen ps, int i) {
		cropData.parentScene = farm;
		farm.startEffect(i, 5, 1);
		if (FarmScene.tutorialMode) {
			FarmScene.getInstance().advanceTutorial();
		}
	}

	public void onDialogCancel() {
		GameView.scene = this;
	}

	public void onDialogConfirm() {
		if (FarmScene.getInstance().tryStartMiniGame(this)) {
			return;
		} else {
			GameView.scene = this;
			cropData.startEffect(cursor, 3, 1);
			return;
		}
	}

	public void showMessage(String str) {
		message = new MessageBox(this);
		message.show(str, 30);
	}

	public void onMessageClosed() {
		message = null;
	}

	public void drawBackdrop(Graphics g) {
		FarmScene.drawBackground(g);
		farm.paint(g);
		super.render(g);
	}
}
