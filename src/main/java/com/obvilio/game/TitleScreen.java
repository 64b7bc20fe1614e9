/*
 * Start-up screen that sets up the animation, sprite and sound caches, then plays a logo animation
 * and switches to the menu title screen when it ends. Two bottom-corner touch items are turned
 * into key codes 262144 and 524288, so taps reach code that reads keys.
 */
package com.obvilio.game;

import javax.microedition.lcdui.Graphics;

import com.obvilio.gLogo.LogoAnimation;
import com.obvilio.gLogo.LogoListener;
import com.obvilio.gameUtil.GameHelper;

import module.ekernel.animation.Animation;
import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ekernel.sptset.midp2image.SpriteSet;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

/**
 * 初始化资源与音乐播放
 */
public class TitleScreen extends TouchContainer implements TouchListener, LogoListener {

    private static final String[] musicFiles = new String[] {
        "/res/01.mid",
        "/res/02.mid",
        "/res/03.mid", 
        "/res/g+.mid",
        
    };
    private boolean ready;
    private LogoAnimation logo;
    private int logoStep;
    private boolean paused;
    private boolean logoShown = false;

    public TitleScreen() {
        loadResources();
        initButtons();
        paused = false; // 初始化暂停状态为false
        ready = false; // 初始化准备状态为false
        resetLogo();
    }

    /**
     * Static. Sizes the animation and sprite caches at 100 entries each and passes the music list
     * to GameHelper.
     */
    public static void loadResources() {
        Animation.initCache(100);
        SpriteSet.allocate(100);
        GameHelper.initSound(musicFiles);
    }

    public void render(Graphics g2d) {
        if (!logoShown) {
            drawLogo(g2d);
            // Touch items are rendered over the logo frame.
            super.render(g2d);
        } else {
            // 渲染logo等其他内容
            updateLogo(g2d);
        }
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
        // Item 0 sits bottom-left and item 1 bottom-right. A tap only sets the current key, which
        // key handling reads later.
        if (index == 0) {
            KeyInput.getInstance().setCurrentKey(262144);
        } else {
            KeyInput.getInstance().setCurrentKey(524288);
        }
        PointerInput.getInstance().reset();
    }

    private void drawLogo(Graphics g2d) {
        updateLogo(g2d);
    }

    public void initButtons() {
        TouchItem leftItem = new TouchItem(0, this);
        leftItem.setBounds(0, 210, 50, 30);
        addItem(leftItem);
        TouchItem rightItem = new TouchItem(1, this);
        rightItem.setBounds(270, 210, 50, 30);
        addItem(rightItem);
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void update() {

    }

    /**
     * Back to step 0, so the next updateLogo call builds a fresh logo.
     */
    public final void resetLogo() {
        logoStep = 0;
    }

    public final void updateLogo(Graphics g) {
        // Step 0 only creates the logo and draws nothing that frame. From step 1 on, each call
        // clears the 320×240 screen and renders the next logo frame.
        switch (logoStep) {
            case 0: {
                logo = LogoAnimation.create(3, this, GameHelper.getSoundId(),
                        320, 240, FarmScene.midlet); // 自定义 MIDlet
                logoStep++;
                break;
            }
            case 1: {
                GameHelper.fillClipRect(g, 0, 0, 320, 240, 0);
                logo.render(g);
                if (logo.isFinished()) {
                    // Switches to the menu package's TitleScreen, which shares this class's simple
                    // name.
                    enterMenu();
                    logo = null;
                }
                break;
            }
        }
    }

    public final void enterMenu() {
        GameView.scene = com.obvilio.menu.TitleScreen.getInstance();
        // Clears the current key as the scene changes.
        KeyInput.getInstance().reset();
    }

    public int mapKey() {
        // Converts the two touch-driven codes into a second pair of codes. Any other key gives 0.
        switch (KeyInput.getInstance().getCurrentKey()) {
            case 262144:
                return 65536;

            case 524288:
                return 131072;
        }

        return 0;
    }
}
