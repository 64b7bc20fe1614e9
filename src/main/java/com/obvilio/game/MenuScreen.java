/*
 * Shows a seed picker over the farm. loadItems copies the farm's seed table into key and count
 * arrays, and refresh shows a three-slot window of them at y 190 and sets the farm's crop index to
 * the selected seed. Tapping a filled slot starts a mode-4 effect on the selected plot and opens
 * PlantScreen2, arrow keys cycle the selection with wrap-around, and the right button returns to
 * FarmScene. While a MessageBox is open, keys and taps are ignored.
 */
package com.obvilio.game;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.MessageBox;
import com.obvilio.gameUtil.Updatable;
import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchListener;

public class MenuScreen extends TouchContainer implements TouchListener,
		Updatable {

	private int selected;

	private int[] keys;

	private int[] values;

	private int[] visibleKeys;

	private int[] visibleValues;

	private int visibleCursor;

	private Farm dataSource;

	private static MenuScreen instance;

	private MessageBox overlay;

	private MenuScreen() {
	}

	public static MenuScreen getInstance() {
		// A single instance is shared, but every call re-reads the farm, reloads the seed list and
		// registers the buttons again.
		if (instance == null) {
			instance = new MenuScreen();
		}
		instance.init();
		instance.loadItems();
		return instance;
	}

	public void render(Graphics g) {
		FarmScene.getInstance();
		FarmScene.drawScene(g);
		// The farm keeps updating underneath, since updateFarm runs on each render.
		FarmScene.getInstance().updateFarm();
		drawList(g);
		super.render(g);
		if (overlay != null) {
			overlay.paint(g);
		}
	}

	private void init() {
		dataSource = FarmScene.getInstance().getFarm();
		loadItems();
		loadMenu();
	}

	private void loadMenu() {
		GameHelper.createTouchButtons(0, -1, 190, visibleKeys, this, this);
		FarmScene.addRightButton(7, this, this);
	}

	public void updateKeys(KeyInput input) {
		int key = input.getCurrentKey();
		if (overlay != null) {
			return;
		}
		switch (key) {
		case 1:
			onFocus(3);
			KeyInput.getInstance().reset();
			break;
		case 2:
			onFocus(4);
			KeyInput.getInstance().reset();
			break;
		case 16:
			onFocus(visibleCursor);
			KeyInput.getInstance().reset();
			break;
		case 524288:
			onFocus(7);
			KeyInput.getInstance().reset();
			break;
		}
	}

	public void update() {
	}

	public void loadItems() {
		visibleKeys = new int[3];
		visibleValues = new int[3];
		keys = new int[dataSource.getSeedCounts().size()];
		values = new int[dataSource.getSeedCounts().size()];
		// Filled from the end backwards, so the arrays hold the enumeration order reversed.
		int i = values.length - 1;
		for (Enumeration seeds = dataSource.getSeedCounts().keys(); seeds
				.hasMoreElements();) {
			Integer seed = (Integer) seeds.nextElement();
			keys[i] = seed.intValue();
			// Counts go through toString and parseInt, so each stored value must print as an
			// integer.
			values[i--] = Integer.parseInt(dataSource.getSeedCounts().get(seed)
					.toString());
		}
		refresh();
	}

	private void refresh() {
		// Clamps to 0..size-1; with no seeds, the -1 is lifted to 0.
		selected = Math.min(dataSource.getSeedCounts().size() - 1, selected);
		selected = Math.max(0, selected);
		// The window ends at the selection; e.g. 5 seeds with selected 4 give first 2, showing
		// keys 2 to 4 with the cursor in slot 2.
		int first = selected - visibleKeys.length + 1;
		if (first < 0) {
			first = 0;
		}
		int shown = Math.min(visibleKeys.length, keys.length);
		for (int i = 0; i < visibleKeys.length; i++) {
			// Slots past the last seed stay -1 when there are fewer than three seeds.
			visibleKeys[i] = -1;
		}
		for (int i = 0; i < shown; i++) {
			visibleKeys[i] = keys[i + first];
			visibleValues[i] = values[i + first];
		}

		if (selected > visibleKeys.length - 1) {
			visibleCursor = visibleKeys.length - 1;
		} else {
			visibleCursor = selected;
		}
		if (dataSource.getSeedCounts().size() > 0) {
			dataSource.setCropIndex(keys[selected]);
		} else {
			// With no seeds left this screen becomes the scene, and the effect and plot highlight
			// are cleared.
			GameView.scene = this;
			dataSource.stopEffect();
			FarmScene.clearPlotHighlight();
		}
	}

	private void drawList(Graphics g) {
		GameHelper.drawSpriteRow(g, -1, 190, FarmScene.iconSprites,
				visibleKeys, true, visibleCursor, visibleValues);
	}

	public void drawItem(Graphics g, int id, int pressed, boolean focus) {
		switch (id) {
		case 7:
			FarmScene.drawRightButton(g);
			break;
		}
	}

	public void onRelease(int id) {

	}

	public void onPress(int id, int x, int y) {

	}

	public void onFocus(int id) {
		if (overlay != null) {
			return;
		}
		switch (id) {
		case 0:
		case 1:
		case 2:
			int previous = selected;
			// Moves the selection by the tapped slot's distance from the cursor; e.g. cursor 2
			// with selected 4, tapping slot 0 gives 2. A slot past the last seed restores the old
			// value.
			selected += id - visibleCursor;
			if(selected<=dataSource.getSeedCounts().size()-1){
				refresh();
				if (dataSource.getSeedCounts().size() > 0) {
					dataSource.startEffect(FarmScene.selectedPlot, 4, 0);
					dataSource.setCropIndex(keys[selected]);
					GameView.scene = new PlantScreen2(dataSource, this, 4);
				}
			}else{
				selected =previous;
			}
			break;
		case 3:
			selected--;
			if (selected < 0) {
				selected = dataSource.getSeedCounts().size() - 1;
			}
			refresh();
			break;
		case 4:
			selected++;
			if (selected > dataSource.getSeedCounts().size() - 1) {
				selected = 0;
			}
			refresh();
			break;
		case 7:
			// At tutorial step 4 the button feeds the tutorial instead, returning without
			// resetting pointer input.
			if (FarmScene.tutorialMode && FarmScene.tutorialStep == 4) {
				FarmScene.queueTutorialAction();
				FarmScene.getInstance().advanceTutorial();
				return;
			} else {
				GameView.scene = FarmScene.getInstance();
				FarmScene.getInstance().scrollBack();
			}
			break;
		}
		PointerInput.getInstance().reset();
	}

	public void showMessage(String text) {
		overlay = new MessageBox(this);
		overlay.show(text, 0);
	}

	public void onMessageClosed() {
		overlay = null;
	}

	public boolean isFinished() {
		return false;
	}
}
