/*
 * Pause overlay that replaces the screen with a message and waits for one back action, which
 * restores the scene it was given. Both the touch item and key code 524288 lead to onFocus, which
 * ignores the id it receives.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.TextMetrics;

import module.ekernel.container.GameView;
import module.ekernel.container.Scene;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

public class PauseScreen extends TouchContainer implements TouchListener {
    Scene parent;

    public PauseScreen(Scene parent) {
        this.parent = parent;
        initButtons();
    }

    private void initButtons() {
        TouchItem backItem = new TouchItem(0, this);
        // Covers the bottom-right corner, where the back label is drawn.
        backItem.setBounds(270, 190, 50, 50);
        addItem(backItem);
    }

    /**
     * 渲染
     * @param g2d
     */
    public void render(Graphics g2d) {
        // Draws nothing while FarmScene is exiting.
        if (FarmScene.exiting) {
            return;
        }

        GameHelper.fillClipRect(g2d, 0, 0, 320, 240, 0);
        GameHelper.drawOutlinedText(g2d, "游戏暂停", 160, 120 - TextMetrics.lineHeight, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x000000);

        g2d.setColor(0xFFFFFF);
        g2d.drawString("返回", 318, 238, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public void updateKeys(KeyInput input) {
        if (input.getCurrentKey() == 524288) {
            onFocus(0);
            KeyInput.getInstance().reset();
        }
    }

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
        GameView.scene = parent;
        FarmScene.getInstance().scrollBack();
        // Tests the restored scene, so sound replays for every parent except this package's
        // TitleScreen.
        if (!(GameView.scene instanceof TitleScreen)) {
            GameHelper.replayCurrentSound();
        }
        PointerInput.getInstance().reset();
    }

    @Override
    public void update() {

    }
}
