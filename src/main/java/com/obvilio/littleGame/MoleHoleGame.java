/*
 * A timed whack-a-mole minigame on a 3×3 grid of touch items, where one hole at a time holds a
 * mole. In drawAni, the mole cycles through rising, waiting and hiding phases, then moves to a
 * different random hole. Key codes and pointer focus both end in onFocus, which starts a hammer
 * strike on the chosen hole and counts hits. drawItem plays the strike and, when a hit finishes,
 * pushes the mole to its next hole. gameState 0–1 are rule messages, 2 is play with a countdown in
 * render, and 3 shows results until the confirm key awards count*10 coins and returns to
 * lastScene.
 */
package com.obvilio.littleGame;

import com.obvilio.game.FarmScene;
import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.MessageBox;
import com.obvilio.gameUtil.TextMetrics;
import com.obvilio.gameUtil.Updatable;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ekernel.sptset.midp2image.SpriteSet;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

// 地鼠游戏
public class MoleHoleGame extends TouchContainer implements TouchListener,
        Updatable {
    private Animation ani;
    /**
     * Mole sequence: 0 rising, 1 waiting, 2 hiding.
     */
    private int aniId;
    private int aniFrame;

    private int spriteX;
    private int spriteY;
    private int cellGapW;
    private int cellGapH;
    /**
     * Hole index 0–8 that currently holds the mole; lastMole keeps the previous one so the next
     * hole differs.
     */
    private int mole;
    private int lastMole;
    /**
     * Mole phase in drawAni: 0 rising, 1 waiting, 2 hiding.
     */
    private int status;

    /**
     * Wait countdown, loaded from hideDelay when the rising sequence ends.
     */
    private int timer;
    /**
     * Static wait length: 20 for level 1, 10 for level 2, 0 for level 3; any other level keeps the
     * previous value.
     */
    private static int hideDelay;
    /**
     * Current hammer frame; a new strike is accepted only while it is 0.
     */
    private int hammerAni;
    /**
     * True when no hammer strike is playing.
     */
    private boolean hitState;
    /**
     * Cleared by every onFocus call and set again when a strike's animation ends.
     */
    private boolean hammerAvail;
    private int hitHole;

    private int count;
    /**
     * Decremented once per render call while playing; shown as time/10.
     */
    private int time = 600;
    private int gameState;
    private int resultX;// 结算文字的开始坐标
    private int resultY;

    private SpriteSet spts;

    private int labelX;
    private int labelY;
    private int panelX;// 结算面板的坐标
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int panelLineY;

    private int level;
    private TouchContainer lastScene;

    private MessageBox selectBox;

    public MoleHoleGame(int level, TouchContainer lastScene) {
        this.level = level;
        init();
        initHole();
        this.lastScene = lastScene;
    }

    private void init() {
        ani = Animation.load("/res/ani.bin", 32, 1);
        cellGapW = 66;
        cellGapH = 50;
        // 240 - 150 - 10 = 80, the top of the grid.
        spriteY = 240 - cellGapH * 3 - 10;
        spriteX = cellGapW;
        hitState = true;
        hammerAvail = true;// 可判定点击
        selectBox = new MessageBox(this);
        selectBox.show("规则说明：在规定的时间内，玩家打地洞中出现的地鼠，游戏结束后，玩家得分越多，获得的奖励越多", 40);
        spts = SpriteSet.loadCached("/res/spt.bin", 32, 1);
        // Centres a result row made of sprite 2 plus five HUD digits across the screen.
        resultX = (320 - spts.getWidth(2) - FarmScene.hudSprites
                .getWidth(19) * 5) / 2;
        resultY = 75;

        panelX = 72;
        panelWidth = 176;
        // Panel spans y 65 to 145 with its divider at 106; labelY is 114.
        panelY = resultY - 10;
        panelLineY = resultY + 31;
        panelHeight = 80;

        labelX = panelX + TextMetrics.charWidth * 5 + 5;
        labelY = panelLineY + 8;

        mole = GameHelper.nextRandom(9, true);
        lastMole = mole;// 随机出地鼠，lastMole用来记录上一次出现的洞编号
        status = 0;// 地鼠动画状态
        aniId = 0;
        aniFrame = 0;

        switch (level) {
        case 1:
            hideDelay = 20;
            break;
        case 2:
            hideDelay = 10;
            break;
        case 3:
            hideDelay = 0;
            break;
        }

        if (!FarmScene.rewardsEnabled)
            gameState = 2;
    }

    /**
     * Hole i sits at column i%3, row i/3; for example i=5 is at (66+132, 80+50) = (198, 130),
     * 39×36.
     */
    private void initHole() {
        int x = spriteX;
        int y = spriteY;
        int w = 39;
        int h = 36;
        for (int i = 0; i < 9; i++) {
            TouchItem item = new TouchItem(i, this);
            item.setBounds(x + i % 3 * cellGapW, y + i / 3 * cellGapH, w, h);
            selectItem(item.getId());
            addItem(item);
        }
    }

    public void render(Graphics graphics) {
        graphics.drawImage(FarmScene.backgroundImage, 0,
                0 + FarmScene.backgroundOffsetY, Graphics.TOP | Graphics.LEFT);// 渲染背景
        switch (gameState) {
        case 0:
        case 1:
            selectBox.paint(graphics);
            break;
        case 2:
            graphics.setColor(0);
            graphics.drawString("积分：" + count, 5, 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("时间：" + (time / 10), 315, 2,
                    Graphics.TOP | Graphics.RIGHT);// 倒计时
            // super.render paints the holes through drawItem, which also advances the mole and
            // hammer animations.
            super.render(graphics);
            time--;
            if (time < 0) {
                // The result panel then counts time down from 50.
                gameState = 3;
                time = 50;
            }
            break;
        case 3:
            drawDialog(graphics);

            // The row shows sprite 2, the value 10 (points per mole), HUD sprite 32 and the hit
            // count.
            spts.draw(graphics, resultX, resultY, 2, 0);
            GameHelper.drawTwoDigits(graphics, FarmScene.hudSprites, resultX + 80,
                    resultY, count, 19);// 积分

            FarmScene.hudSprites.draw(graphics, resultX + 66, resultY + 3, 32, 0);

            GameHelper.drawTwoDigits(graphics, FarmScene.hudSprites, resultX + 30,
                    resultY, 10, 19);

            graphics.drawString("获得金钱：", labelX, labelY, Graphics.TOP | Graphics.RIGHT);
            // Coins are ten per hit; 7 hits give 70.
            GameHelper.drawNumberRight(graphics, FarmScene.hudSprites, labelX
                    + digitsWidth(count * 10), labelY, count * 10, 19, false);
            time--;
            if (time <= 0)
                time = 0;

            break;
        }

    }

    public void updateKeys(KeyInput input) {
        int keyCode = input.getCurrentKey();
        if (gameState == 2) {// 2 游戏进行状态
            keyHandler(keyCode);// 按键对应洞口
        } else if (gameState == 3) {// 3 结算分数状态
            if (keyCode == 16) {// 按确定键退出
                FarmScene.getInstance().getFarm().addCoins(count * 10);// 增加金钱
                GameView.scene = lastScene;
                FarmScene.getInstance().scrollBack();
                GameHelper.playSound(1, -1);
            }
        }
    }

    /**
     * Advances the mole's phase before drawing the current frame.
     */
    private void drawAni(Graphics graphics, int x, int y) {
        switch (status) {// 现在该画哪状态的动画了
        case 0:
            if (aniFrame > ani.getSequenceLength(aniId) - 1) {
                status++;
                timer = hideDelay;
                aniId = 1;
                aniFrame = 0;
            }
            break;
        case 1:
            // The post-decrement means the wait lasts hideDelay+2 calls: with 0 the checks see 0,
            // then -1.
            if (timer-- < 0) {
                status++;
                aniId = 2;
                aniFrame = 0;
            }
            // The waiting sequence loops.
            if (aniFrame > ani.getSequenceLength(1) - 1) {
                aniFrame = 0;
            }
            break;
        case 2:
            if (aniFrame > ani.getSequenceLength(2) - 1) {
                lastMole = mole;
                mole = GameHelper.nextRandom(9, true);
                // Re-rolls until the new hole differs from the last.
                while (mole == lastMole) {
                    mole = GameHelper.nextRandom(9, true);
                }
                status = 0;
                aniId = 0;
                aniFrame = 0;
            }
            break;
        }

        // Skips drawing when the frame is past the end, as after a phase change or the forced
        // frame set by a hit.
        if (aniFrame <= ani.getSequenceLength(aniId) - 1) {
            ani.draw(graphics, x, y, aniId, aniFrame, 0);
        }
        aniFrame++;
    }

    public void update() {
    }

    // 按键位标志对应洞编号
    private void keyHandler(int keyCode) {
        // Maps key bit codes to holes, and resets the input on each recognised code so one press
        // gives one strike.
        int targetId = -1;
        switch (keyCode) {
        case 1:
            targetId = 3;
            KeyInput.getInstance().reset();
            break;
        case 2:
            targetId = 5;
            KeyInput.getInstance().reset();
            break;
        case 4:
            targetId = 1;
            KeyInput.getInstance().reset();
            break;
        case 8:
            targetId = 7;
            KeyInput.getInstance().reset();
            break;
        case 16:
            targetId = 4;
            KeyInput.getInstance().reset();
            break;
        case 1024:
            targetId = 0;
            KeyInput.getInstance().reset();
            break;
        case 4096:
            targetId = 2;
            KeyInput.getInstance().reset();
            break;
        case 32768:
            targetId = 6;
            KeyInput.getInstance().reset();
            break;
        case 131072:
            targetId = 8;
            KeyInput.getInstance().reset();
            break;
        }
        if (targetId >= 0)
            onFocus(targetId);
    }

    public boolean isFinished() {
        return false;
    }

    /**
     * Draws the hole at its cell centre, then the mole if it is here, then the hammer if this hole
     * is being struck.
     */
    public void drawItem(Graphics graphics, int id, int state, boolean flag) {
        int w = 39;
        int h = 36;
        int x = spriteX + w / 2 + id % 3 * cellGapW;
        int y = spriteY + h / 2 + id / 3 * cellGapH;
        ani.draw(graphics, x, y, 3, 0, 0);
        if (id == mole)
            drawAni(graphics, x, y);
        if (hitHole == id && !hitState) {
            ani.draw(graphics, x, y, hitAni, hammerAni, 0);
            hammerAni++;
            // The strike is over: input is re-enabled, and after a hit the mole jumps to the end
            // of the hiding sequence.
            if (hammerAni > ani.getSequenceLength(hitAni) - 1) {
                hammerAni = 0;
                hitState = true;
                hammerAvail = true;
                if (mole == hitHole && hitAni == 5) {// 打中的死掉
                    aniId = 3;
                    status = 2;
                    // An aniFrame equal to the length of sequence 2 makes the next drawAni call
                    // treat hiding as finished and pick a new hole.
                    aniFrame = ani.getSequenceLength(2);
                }
            }
        }
    }

    public void onRelease(int id) {
    }

    private boolean canHit() {
        return hammerAni == 0;
    }

    public void onPress(int id, int x, int y) {
    }

    /**
     * Hammer sequence: 5 for a hit, 4 for a miss.
     */
    private int hitAni;

    public void onFocus(int targetId) {
        // A hit scores only while the mole isn't hiding and no strike is playing; any other target
        // plays the miss sequence.
        if (hammerAvail && canHit()) {
            if (targetId == mole && status != 2) {
                if (hitState) {
                    hitAni = 5;
                    count++;
                }// 打中地鼠了
            } else {// 没打中地鼠
                hitAni = 4;
            }
            hammerAni = 0;
            hitState = false;
            hitHole = targetId;
        }
        // hammerAvail is cleared even when no strike started, and the pointer is reset so one
        // touch gives one call.
        hammerAvail = false;
        PointerInput.getInstance().reset();
    }

    /**
     * Closing the rules opens the controls message; closing that starts play.
     */
    public void onMessageClosed() {
        selectBox = null;
        switch (gameState) {
        case 0:
            selectBox = new MessageBox(this);
            selectBox.show(
                    "操作说明：1~9键对应9个洞，按不同的键之后会在相应的洞口出现锤子打击效果,打到地鼠+10分",
                    40);
            gameState = 1;
            break;
        case 1:
            gameState = 2;
            break;
        }
    }




    /**
     * Dark green filled panel with three nested outlines and a three-line divider at panelLineY.
     */
    private void drawDialog(Graphics graphics) {
        graphics.setColor(0x254B00);
        graphics.fillRect(panelX, panelY, panelWidth - 1, panelHeight - 1);
        graphics.setColor(0xFCF9FF);
        graphics.drawRect(panelX, panelY, panelWidth - 1, panelHeight - 1);
        graphics.drawLine(panelX, panelLineY, panelX + panelWidth - 1,
                panelLineY);
        graphics.setColor(0xE1E0DC);
        graphics.drawRect(panelX + 1, panelY + 1, panelWidth - 3,
                panelHeight - 3);
        graphics.drawLine(panelX, panelLineY + 1, panelX + panelWidth - 1,
                panelLineY + 1);
        graphics.setColor(0xBDBBA6);
        graphics.drawRect(panelX + 2, panelY + 2, panelWidth - 5,
                panelHeight - 5);
        graphics.drawLine(panelX, panelLineY + 2, panelX + panelWidth - 1,
                panelLineY + 2);
    }

    /**
     * Counts decimal digits by repeated division, treating 0 as one digit; for 70 this is two
     * digit widths.
     */
    public int digitsWidth(int x) {
        int digitCount = 0;
        if (x != 0) {
            while (x != 0) {
                x /= 10;
                digitCount++;
            }
        } else
            digitCount = 1;

        return digitCount * FarmScene.hudSprites.getWidth(19);
    }
}
