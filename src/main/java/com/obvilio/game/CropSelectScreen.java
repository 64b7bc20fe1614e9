/*
 * Shows a picker over the current field for moving to one of the other fields, then hands control
 * to a planting screen. buildChoices fills choices with field indexes minus one, so each entry
 * plus one is a field index. Both keys and touch buttons go through onFocus, and the ids onFocus
 * expects depend on how many choices exist. While a dialog is open, both input paths return at
 * once. The left and right buttons open the game menu or go back to the screen given at
 * construction, and there is extra tutorial handling when the picker was opened from field 0.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.MessageBox;
import com.obvilio.gameUtil.Updatable;
import com.obvilio.menu.GameMenuScreen;

import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ekernel.sptset.midp2image.SpriteSet;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchListener;

public class CropSelectScreen extends TouchContainer implements TouchListener, Updatable {

    /**
     * Static, and assigned again on every construction, so every reader of
     * CropSelectScreen.sprites sees the last load.
     */
    public static SpriteSet sprites;

    /**
     * Entries are field index minus one. selected is a position in this array, not a field number.
     */
    private int[] choices;
    private static final int[] defaultChoices = {0, 1, 2};

    private int selected;// 选择索引
    private int farmIndex;// 农田索引
    private FarmField farm; // 当前选中的农田
    private TouchContainer returnScreen; // 返回屏幕
    private MessageBox dialog; // 消息框


    /**
     * choices must be built before init(), which creates one touch button per entry.
     */
    public CropSelectScreen(int farmIndex, TouchContainer returnScreen) {
        this.farmIndex = farmIndex;
        choices=buildChoices(this.farmIndex);
        this.farm = FarmScene.getInstance().getActor(farmIndex);
        sprites = SpriteSet.loadCached("/res/spt.bin", 35, 1);
        init();
        this.returnScreen = returnScreen;
    }

    @Override
    public void render(Graphics g2d) {
        farm.paint(g2d);
        drawChoices(g2d);
        FarmScene.drawLeftButton(g2d);
        FarmScene.drawRightButton(g2d);
        // Touch items are drawn after the picker and the side buttons, and the dialog is drawn
        // last so it covers everything.
        super.render(g2d);
        if (dialog != null) {
            dialog.paint(g2d);
        }
    }

    private void init() {
        FarmScene.addLeftButton(6, this, this);
        FarmScene.addRightButton(7, this, this);
        GameHelper.createTouchButtons(0, 25, 10, choices, this, this);
    }

    private void drawChoices(Graphics g2d) {
        GameHelper.drawSpriteRow(g2d, 25, 10, sprites, choices, true, selected, null);
    }

    private boolean isFirstFarm() {
        return farmIndex == 0;
    }

    /**
     * Keeps every value 0..2 except index - 1. Index 0 skips nothing and gives {0,1,2}, which are
     * fields 1 to 3. Index 2 skips 1 and gives {0,2}, which are fields 1 and 3. A nonzero index
     * must lie in 1..3, since only then does one value get skipped to fit the two-slot array.
     */
    private int[] buildChoices(int index) {
        int[] arr=null;
        if (index!=0) { // 如果不是第一个农田
            arr=new int[2]; // 只允许两个选择
        }else{
            arr=new int[3]; // 允许三个选择
        }
        int n=0;
        for (int i = 0; i < 3; i++) {
            if (i != index - 1) {
                arr[n++] = i;
            }
        }
        return arr;
    }

    @Override
    public void updateKeys(KeyInput input) {
        // With a dialog open, the method returns before reaching the KeyInput reset at the end.
        int key = input.getCurrentKey();// 当前按键
        if (dialog != null) {
            return; // 如果有对话框，则不处理按键
        }
        switch (key) {
            case 1:
                selected--;
                if (selected < 0) {
                    selected = 0;
                }
                break;
            case 2:
                selected++;
                if (selected > choices.length - 1) {
                    selected = choices.length - 1;
                }
                break;
            case 16:
            case 262144:
                // onFocus treats ids below choices.length as positions in choices, so passing
                // selected picks the highlighted entry just as tapping its button would.
                onFocus(selected);
                break;
            case 524288:
                // Uses the same back action as the right button, id 7, and then clears selected.
                onFocus(7);
                selected = 0;
                break;
            default:
                break;
        }
        // Runs for every key that gets past the dialog check, whether handled or not.
        KeyInput.getInstance().reset();
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void drawItem(Graphics g, int id, int pressed, boolean focus) {

    }

    @Override
    public void onRelease(int index) {

    }

    @Override
    public void onPress(int id, int x, int y) {

    }

    @Override
    public void onFocus(int index) {
        if (dialog != null) {
            return; // 如果有对话框，则不处理按键
        }
        // The id layout differs by branch. With three choices, ids 0–2 pick a field and 3/4 step
        // the selection. With two choices, ids 0–1 pick and 2/3 step. Ids 6 and 7 mean the same in
        // both.
        if (isFirstFarm()) {
            switch (index) {
                case 0:
                case 1:
                case 2:
                    selected = index;
                    // Overwrites this screen's farmIndex with the target. For example, selected 1
                    // with choices {0,1,2} gives field 2.
                    farmIndex = choices[selected] + 1; // 获取选中的农田索引
                    PlantScreen plant = new PlantScreen(farmIndex);
                    GameView.scene = plant;
                    GameHelper.resetWipe();
                    PlantScreen.justEntered = true; // 标记刚进入种植界面
                    // The tutorial step and its message exist only in this branch, so they happen
                    // only when picking from field 0.
                    if (FarmScene.tutorialMode) {
                        FarmScene.tutorialStep++;
                        plant.showMessage("他的作物成熟了，趁他不在，快拿过来");
                    }
                    break;
                case 3:
                    selected--;
                    if (selected < 0) {
                        selected = 0;
                    }
                    break;
                case 4:
                    selected++;
                    if (selected > choices.length - 1) {
                        selected = choices.length - 1;
                    }
                    break;
                case 6:
                    GameView.scene = new GameMenuScreen(this);
                    break;
                case 7:
                    // In tutorial mode, back is diverted to the tutorial and returns early. The
                    // scene stays in place and the pointer reset is skipped.
                    if (FarmScene.tutorialMode) {
                        FarmScene.queueTutorialAction();
                        FarmScene.getInstance().advanceTutorial();
                        return;
                    }
                    GameView.scene = returnScreen; // 切换到返回屏幕
                    FarmScene.getInstance().scrollBack(); // 切换到农田场景
                    break;
                default:
                    break;
            }
        } else {
            switch (index) {
                case 0:
                case 1:
                    selected = index;
                    farmIndex = choices[selected] + 1; // 获取选中的农田索引
                    GameView.scene = new PlantScreen(farmIndex);
                    GameHelper.resetWipe();
                    PlantScreen.justEntered = true; // 标记刚进入种植界面
                    break;
                case 2:
                    selected--;
                    if (selected < 0) {
                        selected = 0;
                    }
                    break;
                case 3:
                    selected++;
                    if (selected > choices.length - 1) {
                        selected = choices.length - 1;
                    }
                    break;
                case 6:
                    GameView.scene = new GameMenuScreen(this);
                    break;
                case 7:
                    GameView.scene = returnScreen; // 切换到返回屏幕
                    FarmScene.getInstance().scrollBack(); // 切换到农田场景
                    break;
                default:
                    break;
            }
        }
        // Reached by every path except the early returns for an open dialog and for the tutorial
        // back action.
        PointerInput.getInstance().reset();
    }

    @Override
    public void update() {

    }

    /**
     * Until onMessageClosed clears the dialog, updateKeys and onFocus ignore input.
     */
    public void showMessage(String msg) {
        dialog = new MessageBox(this);
        dialog.show(msg, 40);
    }

    public void onMessageClosed() {
        dialog = null;
    }
}
