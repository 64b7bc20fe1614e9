/*
 * A singleton title screen. In state 0 it plays an intro whose steps run inside render, one step
 * per drawn frame, since update is empty. The intro is a fade, four sprites dropping in with a
 * bounce, sprite 4 sliding in from the right, then the panel sprite 17 rising to y 140. When the
 * panel arrives, state becomes 1 and only then are the three touch items created; keys and onFocus
 * also wait for state 1. In state 1 the arrows cycle menuIndex over seven entries whose button
 * images are listed in menuIds. activateMenu, onDialogConfirm and onDialogCancel all branch on
 * menuIndex.
 */
package com.obvilio.menu;

import com.obvilio.game.ConfirmDialog;
import com.obvilio.game.FarmScene;
import com.obvilio.game.GameScreen;
import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.SaveManager;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.ekernel.animation.Animation;
import module.ekernel.container.GameApp;
import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ekernel.sptset.midp2image.SpriteSet;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

public class TitleScreen extends TouchContainer implements TouchListener, GameScreen {

    /**
     * Shared with HelpAboutScreen, which draws it as its backdrop when fromMenu is true.
     */
    public static Image logoImage;

    private static TitleScreen instance;

    private SpriteSet spriteSheet;

    private Animation animation;

    private int animFrame;

    private int startX;

    private int baseY;

    private int spriteSpacing;

    private int spriteHeight;

    private int leftButtonX;

    /**
     * The sprite id for the left arrow. onFocus sets 18 and drawItem draws it once and then puts 9
     * back, so a press shows frame 18 for a single draw.
     */
    private int leftFlash;

    private int rightButtonX;

    /**
     * The same one-draw flash, for the right arrow.
     */
    private int rightFlash;

    private int buttonY;

    private int startButtonX;

    private int startButtonY;

    private int startButtonWidth;

    private int startButtonHeight;

    private int buttonWidth;

    private int buttonHeight;

    /**
     * The current entry, 0 to 6, wrapping at both ends.
     */
    private int menuIndex;

    /**
     * Starts below the 240-pixel area by the height of sprite 17 and is raised to 140 in intro
     * phase 3.
     */
    private int logoY;

    /**
     * An extra x shift for sprite 4, which is anchored by its right edge at 315 plus this value.
     * Starting at the sprite's width puts its left edge at 315.
     */
    private int slideOffset;

    /**
     * The intro step, 0 to 3; after step 3 the screen moves to state 1.
     */
    private int introPhase;

    private int state;

    private int[] spriteY;

    private int frameCounter;

    /**
     * One value per dropping sprite: 2 waiting, 0 moving down, 1 moving up.
     */
    private int[] spriteState;

    private boolean[] spriteLanded;

    /**
     * spriteDone marks that the bounce has happened; spriteLanded marks that the sprite has
     * settled at baseY for good.
     */
    private boolean[] spriteDone;

    /**
     * The button sprite id for each menu entry, indexed by menuIndex.
     */
    private int[] menuIds;

    /**
     * The tint level for the opening fade, lowered by 10 each frame.
     */
    private int fadeAlpha;


    private TitleScreen() {
        loadResources();
    }

    public static TitleScreen getInstance() {
        if (TitleScreen.instance == null) {
            TitleScreen.instance = new TitleScreen();
        }
        return TitleScreen.instance;
    }

    private void loadResources() {
        try {
            logoImage = Image.createImage("/res/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        spriteSheet = SpriteSet.loadCached("/res/spt.bin", 26, 1);
        animation = Animation.load("/res/ani.bin", 26, 1);
        spriteSpacing = spriteSheet.getWidth(0);
        spriteHeight = spriteSheet.getHeight(0);
        // Centres the four sprites, each as wide as sprite 0, across 320 pixels.
        startX = (320 - spriteSpacing * 4) / 2;
        baseY = 45;
        animFrame = 0;
        startButtonWidth = spriteSheet.getWidth(10);
        startButtonHeight = spriteSheet.getHeight(10);
        // The shift binds after the subtraction: with a 120-wide button this gives 100. The side
        // arrows then sit 5 pixels outside it, at 100 - buttonWidth - 5 and at 225.
        startButtonX = 320 - startButtonWidth >> 1;
        logoY = 240 + spriteSheet.getHeight(17);
        // Provisional; intro phase 3 recomputes startButtonY and buttonY before the buttons exist.
        startButtonY = logoY + 50;
        buttonWidth = spriteSheet.getWidth(9);
        buttonHeight = spriteSheet.getHeight(9);
        leftButtonX = startButtonX - buttonWidth - 5;
        rightButtonX = startButtonX + startButtonWidth + 5;
        buttonY = startButtonY - 2;
        menuIndex = 0;
        leftFlash = 9;
        rightFlash = 9;
        fadeAlpha = 100;
        state = 0;
        introPhase = 0;
        spriteY = new int[4];
        frameCounter = 0;
        spriteState = new int[4];
        spriteLanded = new boolean[4];
        spriteDone = new boolean[4];

        for (int i = 0; i < 4; ++i) {
            // Each sprite starts one sprite height above the top, waiting to be released.
            spriteY[i] = -spriteHeight;
            spriteState[i] = 2;
            spriteLanded[i] = false;
            spriteDone[i] = false;
        }

        slideOffset = spriteSheet.getWidth(4);
        menuIds = new int[7];
        menuIds[0] = 10;
        menuIds[1] = 11;
        menuIds[2] = 19;
        menuIds[3] = 12;
        menuIds[4] = 13;
        menuIds[5] = 14;
        menuIds[6] = 15;
    }

    /**
     * Called once, at the end of intro phase 3, when the button positions are final.
     */
    private void createButtons() {
        TouchItem item = new TouchItem(0, this);
        item.setBounds(leftButtonX, buttonY, buttonWidth, buttonHeight);
        addItem(item);

        item = new TouchItem(1, this);
        item.setBounds(rightButtonX, buttonY, buttonWidth, buttonHeight);
        addItem(item);

        item = new TouchItem(2, this);
        item.setBounds(startButtonX,
                startButtonY,
                startButtonWidth,
                startButtonHeight);
        addItem(item);
    }

    public void render(Graphics g) {
        switch (state) {
            case 0:
                drawIntro(g);
                break;
            case 1:
                drawTitle(g);
                spriteSheet.drawFrame(g, 315,
                        baseY + spriteHeight + 2, 4, 0, Graphics.TOP | Graphics.RIGHT);
                // The touch items are drawn only in state 1, after the title and after sprite 4 at
                // its final place.
                super.render(g);
        }
    }

    private void drawIntro(Graphics g) {
        g.drawImage(logoImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        switch (introPhase) {
            case 0:
                // Phase 0 lasts 11 frames: tints 100, 90, ..., 0 are drawn, and the step ends when
                // the value reaches -10.
                GameHelper.setTint(16777215, fadeAlpha);
                fadeAlpha -= 10;
                if (fadeAlpha < 0) {
                    ++introPhase;
                }
                GameHelper.drawPixelRegion(g, 0, 0, 320, 240);
                break;
            case 1:
                // The modulo uses the old count and the rest uses the new one. Sprites 0 to 3 are
                // therefore released when the old count is 0, 7, 14 and 21; at 28 the new count 29
                // fails the bound.
                if (frameCounter++ % 7 == 0 && frameCounter < 28) {
                    spriteState[frameCounter / 7] = 0;
                }

                for (int i = 0; i < 4; ++i) {
                    // Each sprite is drawn before it moves, so the picture lags its position by
                    // one frame.
                    spriteSheet.draw(g, startX + spriteSpacing * i, spriteY[i], i, 0);
                    if (!spriteLanded[i]) {
                        if (spriteState[i] == 0) {
                            // Bounce trace with baseY 45: a falling sprite reaches 40 and 60,
                            // snaps to 45 and turns up, then rises to 25. It is set to 40 and then
                            // 20, because the subtraction after the turn still runs. It falls to
                            // 40 and 60 and settles at 45 with spriteLanded set.
                            if (spriteY[i] > baseY) {
                                spriteY[i] = baseY;
                                if (spriteDone[i]) {
                                    spriteLanded[i] = true;
                                } else {
                                    spriteState[i] = 1;
                                }
                            } else {
                                spriteY[i] += 20;
                            }
                        } else if (spriteState[i] == 1) {
                            if (spriteY[i] < baseY - 5) {
                                spriteState[i] = 0;
                                spriteDone[i] = true;
                                spriteY[i] = baseY - 5;
                            }
                            spriteY[i] -= 20;
                        }
                    }
                }

                // The animation starts once sprite 2 has settled.
                if (spriteLanded[2]) {
                    drawAnimation(g);
                }
                // Sprite 3 is released last, so its landing ends the drop step.
                if (spriteLanded[3]) {
                    ++introPhase;
                }
                break;
            case 2:
                drawTitle(g);
                // Moves sprite 4 in by 30 pixels a frame until the offset reaches 0.
                slideOffset -= 30;
                if (slideOffset < 0) {
                    slideOffset = 0;
                    ++introPhase;
                }
                spriteSheet.drawFrame(g, 315 + slideOffset,
                        baseY + spriteHeight + 2, 4, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            case 3:
                logoY -= 40;
                // The panel rises 40 pixels a frame and stops at 140. The start button then sits
                // two thirds of the height difference between sprites 17 and 10 below it, for
                // example 140 + (90 - 30) * 2 / 3 = 180, with the arrows 2 pixels higher.
                if (logoY < 140) {
                    logoY = 140;
                    startButtonY = logoY + (spriteSheet.getHeight(17) -
                            spriteSheet.getHeight(10)) * 2 / 3;
                    buttonY = startButtonY - 2;
                    state = 1;
                    createButtons();
                }
                drawTitle(g);
                spriteSheet.drawFrame(g, 315 + slideOffset,
                        baseY + spriteHeight + 2, 4, 0, Graphics.TOP | Graphics.RIGHT);
                break;
        }

    }

    /**
     * The final layout: the four sprites at baseY, the animation, and the panel sprite 17 at
     * logoY.
     */
    private void drawTitle(Graphics g) {
        g.drawImage(logoImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        for (int i = 0; i < 4; ++i) {
            spriteSheet.draw(g, startX + spriteSpacing * i, baseY, i, 0);
        }

        drawAnimation(g);
        spriteSheet.drawFrame(g, 160, logoY, 17, 0, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawAnimation(Graphics g) {
        // Every call advances animFrame, so each drawn frame of the title steps the animation
        // once.
        animation.draw(g, startX + spriteSpacing + 25, baseY, 0, animFrame, 0);
        ++animFrame;
        // Wraps to 0 after the last frame of sequence 0.
        if (animFrame > animation.getSequenceLength(0) - 1) {
            animFrame = 0;
        }

    }

    public void updateKeys(KeyInput input) {
        int key = input.getCurrentKey();
        // Keys do nothing until the intro has finished.
        if (state == 1) {
            switch (key) {
                // Keys 1 and 2 act like the left and right arrow items, and 16 and 262144 like the
                // start button; 524288 only sets the scene to this screen.
                case 1:
                    onFocus(0);
                    KeyInput.getInstance().reset();
                    break;
                case 2:
                    onFocus(1);
                    KeyInput.getInstance().reset();
                    break;
                case 16:
                case 262144:
                    activateMenu();
                    KeyInput.getInstance().reset();
                    break;
                case 524288:
                    GameView.scene = this;
            }
        }

    }

    private void activateMenu() {
        switch (menuIndex) {
            // Entry 0 asks whether to load an existing save: confirm continues it, and cancel
            // starts a new game.
            case 0:
                if (SaveManager.hasSave(0)) {
                    GameView.scene = new ConfirmDialog("是否读取存档？", this);
                } else {
                    startGame();
                }
                break;
            case 1:
                // Entry 1 continues directly when slot 0 has a save. Without one it offers a new
                // game, which confirm starts and cancel declines.
                if (SaveManager.hasSave(0)) {
                    continueGame();
                } else {
                    GameView.scene = new ConfirmDialog("暂无存档，是否进入新游戏？", this);
                }
                break;
            case 2:
                // Confirming opens the link and stays on the title.
                GameView.scene = new ConfirmDialog("是否进入更多游戏", this);
                break;
            case 3:
                GameHelper.toggleSound();
                if (GameHelper.isSoundOn()) {
                    GameHelper.playSound(0, -1);
                } else {
                    GameHelper.stopSound();
                }
                break;
            case 4:
                // Help and about share HelpAboutScreen, told apart by showHelp; fromMenu puts the
                // logo behind them.
                GameView.scene = new HelpAboutScreen(0, this, true, true);
                break;
            case 5:
                GameView.scene = new HelpAboutScreen(0, this, true, false);
                break;
            case 6:
                // Confirming goes to PromoScreen.
                GameView.scene = new ConfirmDialog("是否退出游戏？", this);
        }

    }

    private void continueGame() {
        // The scene and scroll are set before loading; if slot 0 fails to load, the farm is reset
        // to a fresh game.
        GameView.scene = FarmScene.getInstance();
        FarmScene.getInstance().scrollBack();
        if (!SaveManager.loadGame(0)) { // 存档读取失败：开始新的农场
            FarmScene.getInstance().resetGame();
        }
        GameHelper.playSound(1, -1);
        GameHelper.resetFade();
        FarmScene.dialogOpen = true;
        // Clearing tutorialMode lets GameMenuScreen save; startGame sets it instead.
        FarmScene.tutorialMode = false;
        FarmScene.introShown = true;
        FarmScene.getInstance().clearOverlay();
    }

    public void update() {
    }

    public boolean isFinished() {
        return false;
    }

    public void drawItem(Graphics g, int index, int pressed, boolean focused) {
        switch (index) {
            case 0:
                // The arrow is drawn with the current frame, which is then put back to 9, ending
                // any flash.
                spriteSheet.draw(g, leftButtonX, buttonY, leftFlash, 0);
                leftFlash = 9;
                break;
            case 1:
                // The frame id is passed with its top bit set, and x is moved right by that
                // frame's width.
                spriteSheet.draw(g, rightButtonX +
                        spriteSheet.getWidth(rightFlash), buttonY,
                        rightFlash | Integer.MIN_VALUE, 0);
                rightFlash = 9;
                break;
            case 2:
                spriteSheet.draw(g, startButtonX, startButtonY,
                        menuIds[menuIndex], 0);
                // For the sound entry with sound off, sprite 16 is drawn 70 pixels right of the
                // button's left edge.
                if (menuIndex == 3 && !GameHelper.isSoundOn()) {
                    spriteSheet.draw(g, startButtonX + 70, startButtonY, 16, 0);
                }
        }

    }

    public void onRelease(int index) {
    }

    public void onPress(int index, int x, int y) {
    }

    public void onFocus(int index) {
        if (state == 1) {
            switch (index) {
                case 0:
                    // Decrements with wrap: 0 goes to 6.
                    --menuIndex;
                    if (menuIndex < 0) {
                        menuIndex = 6;
                    }

                    leftFlash = 18;
                    PointerInput.getInstance().reset();
                    break;
                case 1:
                    // Increments with wrap: 6 goes to 0.
                    ++menuIndex;
                    if (menuIndex > 6) {
                        menuIndex = 0;
                    }

                    rightFlash = 18;
                    PointerInput.getInstance().reset();
                    break;
                case 2:
                    activateMenu();
                    PointerInput.getInstance().reset();
            }

            PointerInput.getInstance().reset();
        }

    }

    /**
     * Starts a fresh farm. Unlike continueGame, it always calls resetGame and does not call
     * scrollBack.
     */
    private void startGame() {
        GameView.scene = FarmScene.getInstance();
        FarmScene.getInstance().resetGame();
        GameHelper.playSound(1, -1);
        GameHelper.resetFade();
        FarmScene.dialogOpen = true;
        // Marks a tutorial run, in which GameMenuScreen refuses to save.
        FarmScene.tutorialMode = true;
    }

    public void onDialogCancel() {
        // Only entry 0's dialog treats cancel as starting a new game; every other cancel returns
        // to the title.
        if (menuIndex == 0) {
            startGame();
        } else {
            GameView.scene = this;
        }

    }

    public void onDialogConfirm() {
        // Of the entries that open dialogs (0, 1, 2 and 6), only entry 1 reaches the final branch.
        if (menuIndex == 6) {
            GameView.scene = new PromoScreen();
            GameHelper.stopSound();
        } else if (menuIndex == 2) {
            this.openUrl("http://portal.example/gamecms/go/jpgd", false);
            GameView.scene = this;
        } else if (menuIndex == 0) {
            continueGame();
        } else {
            startGame();
        }

    }

    /**
     * The same as PromoScreen.openUrl. With exitAfter false, as here, it never shuts the app down,
     * whatever platformRequest returns.
     */
    public void openUrl(String url, boolean exitAfter) {
        try {
            boolean mustExit = FarmScene.midlet.platformRequest(url);
            if (mustExit || exitAfter) {
                if (exitAfter) {
                    FarmScene.exiting = true;
                    GameApp.getInstance().shutdown();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the finished title screen with the same steps as render uses in state 1.
     */
    public void drawBackdrop(Graphics g) {
        this.drawTitle(g);
        spriteSheet.drawFrame(g, 315, baseY + spriteHeight + 2, 4, 0, Graphics.TOP | Graphics.RIGHT);
        super.render(g);
    }


}
