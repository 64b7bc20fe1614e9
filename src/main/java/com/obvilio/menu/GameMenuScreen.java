/*
 * A pause menu painted over the farm scene: six text rows in a bordered panel, plus FarmScene's
 * left and right soft buttons, registered as touch ids 20 and 21. Keys move selectedIndex and,
 * like taps, end in onFocus. That method resumes the parent scene, toggles sound, saves, opens
 * help, or sets GameView.scene to a ConfirmDialog that is given this screen. onDialogConfirm and
 * onDialogCancel learn which entry asked by reading selectedIndex, so it must still hold that
 * entry when they run. While messageBox is set, onFocus ignores all input until onMessageClosed
 * clears it.
 */
package com.obvilio.menu;

import com.obvilio.game.ConfirmDialog;
import com.obvilio.game.FarmScene;
import com.obvilio.game.GameScreen;
import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.MessageBox;
import com.obvilio.gameUtil.SaveManager;
import com.obvilio.gameUtil.TextMetrics;
import com.obvilio.gameUtil.Updatable;

import javax.microedition.lcdui.Graphics;

import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

public class GameMenuScreen
        extends TouchContainer
        implements TouchListener, Updatable, GameScreen {

    /**
     * The order is the contract: touch ids, onFocus cases and drawItem all use these indices, with
     * 1 as the sound toggle and 2 as save.
     */
    private static final String[] menuItems = {
        "继续游戏", "声音", "存档", "帮助", "返回主菜单", "退出游戏"
    };
    private int panelX;
    private int panelY;
    private int panelHeight;
    private int firstItemY;
    private int itemX;
    private int itemHeight;
    /**
     * The highlighted row. Keys clamp it to 0..5 without wrapping, and onFocus overwrites it with
     * the activated index.
     */
    private int selectedIndex;
    private TouchContainer parentScreen;
    /**
     * Non-null while a notice is showing. It is drawn last in render and blocks onFocus.
     */
    private MessageBox messageBox;

    /**
     * initLayout must come first, because the button bounds are built from panelX, firstItemY and
     * itemHeight.
     */
    public GameMenuScreen(TouchContainer parent) {
        initLayout();
        createItemButtons();
        parentScreen = parent;
    }

    public void render(Graphics g) {
        FarmScene.drawScene(g);
        drawFrame(g);
        super.render(g);
        if (messageBox != null) {
            messageBox.paint(g);
        }
    }

    /**
     * Key 4 steps the selection back and key 8 forward. Keys 16 and 262144 activate it through
     * onFocus, and 524288 resumes the parent scene the same way entry 0 does.
     */
    public void updateKeys(KeyInput input) {
        switch (input.getCurrentKey()) {
            case 4:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                KeyInput.getInstance().reset();
                break;
            case 16:
            case 262144:
                onFocus(selectedIndex);
                KeyInput.getInstance().reset();
                break;
            case 8:
                selectedIndex++;
                if (selectedIndex > menuItems.length - 1) {
                    selectedIndex = menuItems.length - 1;
                }
                KeyInput.getInstance().reset();
                break;
            case 524288:
                GameView.scene = parentScreen;
                FarmScene.getInstance().scrollBack();
                KeyInput.getInstance().reset();
                break;
        }
    }

    /**
     * Example with a line height of 16: itemHeight is 19 and firstItemY is (240 - 114 - 3) / 2 =
     * 61. The panel then starts at 56 and is 121 tall, so it ends at 177, five pixels below the
     * last row's visible bottom at 156 + 16 = 172.
     */
    private void initLayout() {
        // The horizontal centre for the labels: the touch rows start at panelX 72 and run 176
        // pixels, whose middle is 160.
        itemX = 160;
        int lineHeight = TextMetrics.lineHeight;
        itemHeight = lineHeight + 3;
        firstItemY = (240 - itemHeight * menuItems.length - 3) / 2;
        panelX = 72;
        panelY = firstItemY - 5;
        panelHeight = itemHeight * menuItems.length - 3 + 10;
        selectedIndex = 0;
    }

    private void createItemButtons() {
        for (int i = 0; i < menuItems.length; i++) {
            TouchItem item = new TouchItem(i, this);
            // A height of itemHeight - 3 leaves a three-pixel gap between rows that no item
            // covers.
            item.setBounds(panelX, firstItemY + itemHeight * i,
                    176, itemHeight - 3);
            addItem(item);
        }
        FarmScene.addLeftButton(20, this, this);
        FarmScene.addRightButton(21, this, this);
    }

    private void drawFrame(Graphics g) {
        // Resetting the clip first keeps a clip left by the scene drawing from cutting off the
        // panel.
        g.setClip(0, 0, 320, 240);
        g.setColor(2444032);
        // A filled panel, then three outlines, each one pixel further in and two pixels smaller,
        // giving a layered border.
        g.fillRect(panelX, panelY, 175, panelHeight - 1);
        g.setColor(16579071);
        g.drawRect(panelX, panelY, 175, panelHeight - 1);
        g.setColor(14803164);
        g.drawRect(panelX + 1, panelY + 1, 173, panelHeight - 3);
        g.setColor(12434342);
        g.drawRect(panelX + 2, panelY + 2, 171, panelHeight - 5);
    }

    public boolean isFinished() {
        return false;
    }

    /**
     * type is the touch id. A row's y uses the same formula as its touch bounds, and ids 20 and 21
     * are the soft buttons, drawn by FarmScene.
     */
    public void drawItem(Graphics g, int type, int pressed, boolean focused) {
        if (selectedIndex == type) {
            g.setColor(16646144);
        } else {
            g.setColor(16711588);
        }

        if (type == 1) {
            // The on/off suffix is chosen from the live sound state on every draw, so the label
            // follows each toggle.
            if (GameHelper.isSoundOn()) {
                g.drawString(menuItems[type] + "：开",
                        itemX, firstItemY + type * itemHeight, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(menuItems[type] + "：关",
                        itemX, firstItemY + type * itemHeight, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (type == 20) {
            FarmScene.drawLeftButton(g);
        } else if (type == 21) {
            FarmScene.drawRightButton(g);
        } else {
            g.drawString(menuItems[type],
                    itemX, firstItemY + type * itemHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void onRelease(int index) {
    }

    public void onPress(int index, int x, int y) {
    }

    /**
     * Shared entry point for taps and activation keys. selectedIndex is stored before the dispatch
     * so that a dialog opened here can be resolved later.
     */
    public void onFocus(int index) {
        if (messageBox != null) {
            return;
        }
        if (index == 20) { // 左软键：选中当前项
            index = selectedIndex;
        }
        selectedIndex = index;

        switch (index) {
            case 0:
                GameView.scene = parentScreen;
                FarmScene.getInstance().scrollBack();
                break;
            case 1:
                GameHelper.toggleSound();
                if (GameHelper.isSoundOn()) {
                    GameHelper.playSound(1, -1);
                } else {
                    GameHelper.stopSound();
                }
                break;

            case 2:
                // Saving is refused in tutorial mode. With no save in slot 0 it writes at once;
                // otherwise it asks first, and onDialogConfirm does the write.
                if (FarmScene.tutorialMode) {
                    messageBox = new MessageBox(this);
                    messageBox.show("教程中不可使用存档功能", 0);
                } else if (!SaveManager.hasSave(0)) {
                    saveGame();
                } else {
                    GameView.scene = new ConfirmDialog("是否覆盖存档？", this);
                }
                break;

            case 3:
                // Help text (showHelp true) over the farm scene (fromMenu false), returning to
                // this menu.
                GameView.scene = new HelpAboutScreen(0, this, false, true);
                break;

            case 4:
                GameView.scene = new ConfirmDialog("是否返回主菜单？", this);
                break;

            case 5:
                GameView.scene = new ConfirmDialog("是否退出游戏？", this);
                break;

            case 21:
                // The right soft button resumes exactly like entry 0.
                GameView.scene = parentScreen;
                FarmScene.getInstance().scrollBack();
                break;
            default: {
            }
        }
        // Skipped when a showing message box made the method return early.
        PointerInput.getInstance().reset();
    }

    public void update() {
    }

    public void onMessageClosed() {
        messageBox = null;
    }

    private void saveGame() {
        // Always writes slot 0. The result is reported in a MessageBox, which also holds off
        // further menu input.
        boolean saved = SaveManager.saveGame(0);
        messageBox = new MessageBox(this);
        messageBox.show(saved ? "储存成功" : "储存失败", 0);
    }

    /**
     * Cancelling any dialog returns here with the selection unchanged.
     */
    public void onDialogCancel() {
        GameView.scene = this;
    }

    public void onDialogConfirm() {
        // Only entries 2, 4 and 5 open dialogs from this screen, so the final branch handles entry
        // 4.
        if (selectedIndex == 2) {
            saveGame();
            GameView.scene = this;
        } else if (selectedIndex == 5) {
            GameView.scene = new PromoScreen();
            GameHelper.stopSound();
        } else {
            GameView.scene = TitleScreen.getInstance();
            GameHelper.playSound(0, -1);
        }
    }

    /**
     * The same drawing as render, minus the message box.
     */
    @Override
    public void drawBackdrop(Graphics g) {
        FarmScene.drawScene(g);
        drawFrame(g);
        super.render(g);
    }


}
