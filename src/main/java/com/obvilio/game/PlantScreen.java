/*
 * Shows a neighbour's farm, taken from FarmScene by index, with FarmScene as the screen to return
 * to. Rendering plays the entry wipe until it ends, and the focus and message callbacks move the
 * tutorial on at steps 13 to 15.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

import com.obvilio.gameUtil.GameHelper;

import module.ekernel.container.GameView;

/**
 * 邻居的农场：以偷菜模式进入邻居农田，离开后回到自己的农场
 */
public class PlantScreen extends PlantScreen2 {

	public static boolean justEntered; // 刚进入，播放擦入效果

	public PlantScreen(int farmIndex) {
		super(FarmScene.getInstance().getActor(farmIndex), FarmScene
				.getInstance(), 5);
	}

	public void render(Graphics g) {
		super.render(g);
		// The wipe is only stepped while justEntered is set, and the flag clears once stepWipe
		// reports the wipe done.
		if (justEntered && GameHelper.stepWipe(g)) {
			justEntered = false;
		}
	}

	public void onFocus(int id) {
		// 教学：拿到邻居成熟的作物之前不离开
		if (id == 18 && FarmScene.tutorialMode && FarmScene.tutorialStep == 13) {
			showMessage("他的作物成熟了，趁他不在，快拿过来");
			return;
		}
		super.onFocus(id);
		// 教学：看完邻居的提示后离开，回到农场继续下一步
		if (FarmScene.tutorialMode && FarmScene.tutorialStep == 15
				&& GameView.scene != this) {
			FarmScene.tutorialStep++;
			FarmScene.getInstance().advanceTutorial();
		}
	}

	public void onMessageClosed() {
		super.onMessageClosed();
		if (FarmScene.tutorialMode && FarmScene.tutorialStep == 14) {
			FarmScene.tutorialStep++;
		}
	}
}
