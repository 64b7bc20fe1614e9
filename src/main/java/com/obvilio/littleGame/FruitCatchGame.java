/*
 * A timed catching minigame in which a cart, moved by direction keys or two touch buttons,
 * collects items falling in fixed 25-pixel columns, each type adding or subtracting points. The
 * constructor runs init, which builds the per-column arrays and opens the first rule message, and
 * onMessageClosed then steps status through three messages to play (3). While status is 3, render
 * both draws and advances the game: it calls updateGame, moves falling items and decrements a
 * countdown. When time runs out, status becomes 4 and a result panel is drawn until the confirm
 * key adds count as coins and restores lastScene.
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
import module.ekernel.sptset.midp2image.SpriteSet;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

// 接水果游戏
public class FruitCatchGame extends TouchContainer implements TouchListener,
        Updatable {
    private int cartWidth;// 购物车的宽度
    private int trayHeight;// 购物车底部托盘的高度
    private int cartPos;// 购物车x坐标
    private int cartY;// 购物车y坐标
    private int moveSpd;// 购物车移动的速度
    /**
     * Animation group 31, used for the cart (sequences 0–2) and for the roach item (sequence 3).
     */
    private Animation ani;
    /**
     * Cart sequence: 0 idle, 1 moving right, 2 moving left, as set by resetCart and the moveCart
     * methods.
     */
    private int animId;
    private int animFrame;
    private SpriteSet spts;
    /**
     * Per column, an item type 0–4 that indexes aniFrameId, score and caughtCounts.
     */
    private int[] fruits;// 掉落的水果种类
    private int[] aniFrameId;// 掉落的水果图片ID
    private int[] caughtCounts;// 单个水果接住的个数
    /**
     * Top edge of each column's item; -fruitHeight-1 parks it just above the screen while hidden.
     */
    private int[] y;// 水果掉落y轴坐标
    private int[] fruitX;// 水果掉落的x坐标
    private int[] score;// 水果的分值
    private int count;// 积分
    private int fruitWidth;// 水果所在的区域宽度
    private int fruitHeight;// 水果所在的区域高度
    private int fallSpeed;// 水果掉落速度
    /**
     * These three are static, so they are shared by every instance and reassigned by each init.
     */
    private static int levelFallSpeed;// 各难度的水果掉落速度
    private static boolean[] allowDisplay;// 水果能否出现在屏幕上
    private static boolean[] isHit;// 水果是否被接住
    /**
     * Decremented once per render call while playing; shown as time/10.
     */
    private int time = 600;// 时间都设置为秒乘以10的值
    /**
     * 0–2 rule messages, 3 playing, 4 result panel.
     */
    private int status;
    private static final String[] CATCH_INFO = { "积分说明", "苹果+10分", "玉米+20分",
            "豌豆+30分", "柠檬+40分", "蟑螂-25分" };
    private int panelX;// 结算面板的坐标
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int panelLineY;
    private int resultX;// 结算文字的开始坐标
    private int resultY;
    private int labelX;
    private int labelY;

    private int level;
    private TouchContainer lastScene;

    private MessageBox selectBox;

    public FruitCatchGame(int level, TouchContainer lastScene) {
        this.level = level;
        // init must run before addButtons, which places the buttons at cartY; before init that is
        // still 0.
        init();
        GameHelper.playSound(2, -1);
        this.lastScene = lastScene;
        addButtons();
    }

    /**
     * Touch ids 0 and 1 reach onFocus, which maps 0 to left and any other id to right.
     */
    private void addButtons() {
        TouchItem item1 = new TouchItem(0, this);
        item1.setBounds(0, cartY, 40, 40);
        addItem(item1);

        TouchItem item2 = new TouchItem(1, this);
        item2.setBounds(280, cartY, 40, 40);
        addItem(item2);
    }

    // 初始化
    private void init() {

        // A level other than 1–3 leaves the static speed at its previous value.
        switch (level) {
        case 1:
            levelFallSpeed = 7;
            break;
        case 2:
            levelFallSpeed = 13;
            break;
        case 3:
            levelFallSpeed = 20;
            break;
        }

        ani = Animation.load("/res/ani.bin", 31, 1);
        SpriteSet spt = SpriteSet.getInstance(31);// 购物车
        spts = SpriteSet.loadCached("/res/spt.bin", 22, 1);
        resetCart();
        cartPos = 160;// 初始化购物车x坐标
        cartY = 225;
        // cartPos is used as the cart's centre: the clamps and isCaught all subtract or add
        // cartWidth/2.
        cartWidth = spt.getWidth(0);// 取得购物车的宽度
        trayHeight = 18;// 底部托盘高度为18
        fruitHeight = fruitWidth = 25;// 长宽都为25

        // 320 / 25 = 12 columns, at x = 0, 25, …, 275.
        int lineNum = 320 / fruitWidth;
        int maxNum = 0;
        fruits = new int[lineNum];
        fruitX = new int[lineNum];
        y = new int[lineNum];
        allowDisplay = new boolean[lineNum];
        isHit = new boolean[lineNum];
        for (int i = 0; i < lineNum; i++) {
            // 随机出要掉落的物品
            resetItem(i);
            fruitX[i] = i * fruitWidth;// i * 25
            y[i] = -fruitHeight - 1;
            isHit[i] = false;
        }
        // Item type to image id; 16 marks the roach, which render draws from the animation instead
        // of the sprite set.
        aniFrameId = new int[5];
        caughtCounts = new int[5];
        aniFrameId[0] = 2;
        aniFrameId[1] = 5;
        aniFrameId[2] = 8;
        aniFrameId[3] = 12;
        aniFrameId[4] = 16;
        fallSpeed = levelFallSpeed;
        score = new int[5];
        score[0] = 10;
        score[1] = 20;
        score[2] = 30;
        score[3] = 40;
        score[4] = -25;// 苹果，玉米，豌豆，柠檬，蟑螂

        // 初始化接住各种水果的个数
        for (int i = 0; i <= 4; i++)
            caughtCounts[i] = 0;

        selectBox = new MessageBox(this);
        selectBox.show("规则说明：游戏中接到果实会加分，接到蟑螂会减分，游戏结束后玩家的得分越多，获得的奖励越多", 40);

        // Centres a result row made of sprite 1 plus six HUD digits across the 320-pixel screen.
        resultX = (320 - spts.getWidth(1) - FarmScene.hudSprites
                .getWidth(19) * 6) / 2;
        resultY = 10;

        panelX = 72;

        // The panel spans y 0 to 200 with its divider at 160; labelY is 168, under the divider.
        panelY = resultY - 10;
        panelWidth = 176;
        panelLineY = resultY + 150;
        panelHeight = 200;

        labelX = panelX + TextMetrics.charWidth * 5 + 5;
        labelY = panelLineY + 8;
        // Without rewards, play starts at once; the message box shown above is never painted.
        if (!FarmScene.rewardsEnabled)
            status = 3;
    }

    public void render(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(FarmScene.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);// 渲染背景
        switch (status) {
        case 0:
        case 1:
        case 2:
            selectBox.paint(graphics);
            break;
        case 3:
            // Game logic runs inside render, so every paint in status 3 is one game tick.
            updateGame();
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.drawString("积分：" + count, 5, 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("时间：" + (time / 10), 315, 2,
                    Graphics.TOP | Graphics.RIGHT);// 倒计时

            super.render(graphics);

            ani.draw(graphics, cartPos, cartY, animId, animFrame, 0);// 购物车
            for (int i = 0; i < fruits.length; i++) {
                if (allowDisplay[i]) {// 如果判断为第i个水果能出现,掉落水果
                    // Items fall after updateGame's checks, which is why those checks look one
                    // fallSpeed step ahead.
                    y[i] += fallSpeed;// 掉落速度
                    if (aniFrameId[fruits[i]] != 16) { // 绘制普通水果
                        spts.draw(graphics, fruitX[i], y[i],
                                aniFrameId[fruits[i]], 0);
                    } else { // 绘制蟑螂
                        // The roach is drawn offset to its column's horizontal centre and bottom
                        // edge.
                        ani.draw(graphics, fruitX[i] + fruitWidth / 2, y[i]
                                + fruitHeight, 3, 0, 0);
                    }
                }

            }
            time--;
            if (time < 0) {
                status = 4;
                // A negative total is raised to 0 before it becomes the coin award; time is reused
                // to count 50 ticks on the result panel.
                if (count < 0)
                    count = 0;
                time = 50;
            }
            break;
        case 4:
            drawDialog(graphics);

            // Five rows 30 pixels apart, from resultY 10 to 130.
            int cellHeight = 30;// 行高
            int n = 0;
            for (int i = 0; i < caughtCounts.length; i++) {
                n = i * cellHeight;
                if (aniFrameId[i] != 16) { // 绘制普通水果
                    spts.draw(graphics, resultX, resultY + n, aniFrameId[i], 0);// 水果
                    GameHelper.drawTwoDigits(graphics, FarmScene.hudSprites, resultX + 60, resultY
                            + n, score[i], 19);// 水果分
                } else {
                    ani.draw(graphics, resultX + fruitWidth / 2, resultY + n
                            + fruitHeight - 10, 3, 0, 0);// 蟑螂
                    // The roach row draws an extra HUD sprite 33 to the left and passes 25, the
                    // magnitude of score[4], to the two-digit drawer.
                    FarmScene.hudSprites.draw(graphics, resultX + 60 - 22, resultY + n, 33,
                            0);
                    GameHelper.drawTwoDigits(graphics, FarmScene.hudSprites, resultX + 60, resultY
                            + n, 25, 19);// 蟑螂分
                }

                GameHelper.drawTwoDigits(graphics, FarmScene.hudSprites, resultX + 110, resultY
                        + n, caughtCounts[i], 19);// 接住个数

                FarmScene.hudSprites.draw(graphics, resultX + 96, resultY + 3 + n, 32, 0);
            }

            graphics.drawString("获得金钱：", labelX, labelY, Graphics.TOP | Graphics.RIGHT);
            // Right-aligning at labelX plus the number's width makes it start at labelX; for count
            // 150 the offset is three digit widths.
            GameHelper.drawNumberRight(graphics, FarmScene.hudSprites, labelX
                    + digitsWidth(count), labelY, count, 19, false);
            time--;
            if (time <= 0)
                time = 0;

            break;
        default:
            break;
        }
    }

    /**
     * One tick: move and clamp the cart, advance its animation, then for each column handle
     * spawning, catching and leaving the screen.
     */
    private void updateGame() {
        cartPos += moveSpd;
        // The left limit is a fixed 16 while the right limit is 320 minus half the cart width.
        if (cartPos - 16 < 0)
            cartPos = 16;
        else if (cartPos > 320 - cartWidth / 2)
            cartPos = 320 - cartWidth / 2;
        animFrame++;
        if (animFrame > ani.getSequenceLength(animId) - 1) {
            animFrame = 0;
        }
        for (int i = 0; i < fruits.length; i++) {
            if (!allowDisplay[i]) {
                // Each hidden column starts falling when the random value is below 20.
                int mayFall = GameHelper.nextRandom(100, true);
                if (mayFall < 20)// 开始掉落
                    allowDisplay[i] = true;
            }
            // isHit stays set once the item enters the band above the cart, so the catch can still
            // count on a later tick; every reset clears it.
            if (inCatchZone(i))
                isHit[i] = true;
            if (isHit[i] && isCaught(i)) {
                addScore(fruits[i]);
                resetItem(i);// 重新掉落
                isHit[i] = false;// 重新掉落后要将接住水果的判断flag设为false;
            }
            // With fallSpeed 7, an item whose top is at 210 gives 210+25+7 = 242 > 240 and is
            // respawned.
            if (allowDisplay[i] && y[i] + fruitHeight + fallSpeed > 240) {// 掉出范围
                resetItem(i);// 重新掉落
                isHit[i] = false;// 重新掉落后要将接住水果的判断flag设为false;
            }
        }
    }

    /**
     * Types 0–3 are kept and every higher random value becomes 4, the roach.
     */
    private void resetItem(int index) { // 重新设置掉落物
        allowDisplay[index] = false;
        y[index] = -fruitHeight - 1;
        int type = GameHelper.nextRandom(10, true);
        if (type > 3)
            type = 4;
        fruits[index] = type;
        allowDisplay[index] = false;

    }

    /**
     * With cartY 225 and fallSpeed 7, true when y+32 lies strictly between 194 and 225.
     */
    private boolean inCatchZone(int index) {
        if (y[index] + fruitHeight + fallSpeed > cartY - 31
                && y[index] + fruitHeight + fallSpeed < cartY)
            return true;
        return false;
    }

    /**
     * Requires the column to overlap the cart's width widened by half an item on each side and the
     * item's bottom to lie between cartY-31 and cartY-5.
     */
    private boolean isCaught(int index) {
        if (fruitX[index] > cartPos - cartWidth / 2 - fruitWidth / 2
                && fruitX[index] + fruitWidth < cartPos + cartWidth / 2
                        + fruitWidth / 2
                && y[index] + fruitHeight > cartY - 31
                && y[index] + fruitHeight < cartY - 5)
            return true;
        return false;
    }

    private void addScore(int id) {
        count += score[id];// 接水果加积分
        caughtCounts[id]++;// 接到几个该水果
    }

    private void resetCart() {
        animId = 0;
        animFrame = 0;
        moveSpd = 0;
    }

    /**
     * Only acts when not already moving left, so repeated calls don't restart the animation frame.
     */
    private void moveCartLeft() {
        if (animId != 2) {
            animId = 2;
            animFrame = 0;
            moveSpd = -10;
        }
    }

    private void moveCartRight() {
        if (animId != 1) {
            animId = 1;
            animFrame = 0;
            moveSpd = 10;
        }
    }

    public void update() {
    }

    /**
     * Key code 16 on the result panel awards the coins and returns to lastScene.
     */
    public void updateKeys(KeyInput input) {
        int keyCode = input.getCurrentKey();
        if (status == 3) {
            keyHandler(keyCode);// 键值控制小车
        } else if (status == 4) {
            if (keyCode == 16) {// 按确定键退出
                FarmScene.getInstance().getFarm().addCoins(count);// 增加金钱
                GameView.scene = lastScene;
                FarmScene.getInstance().scrollBack();
                GameHelper.playSound(1, -1);
            }
        }
    }

    private void keyHandler(int keyCode) {
        switch (keyCode) {
        case 1:// left
            moveCartLeft();
            break;
        case 2:// right
            moveCartRight();
            break;
        // Any other code stops the cart, so it moves only while code 1 or 2 is reported.
        default:
            resetCart();
            break;
        }
    }

    public boolean isFinished() {
        return false;
    }

    public void drawItem(Graphics graphics, int id, int state, boolean flag) {
    }

    public void onRelease(int id) {
    }

    public void onPress(int id, int x, int y) {
    }

    public void onFocus(int targetId) {
        if (targetId == 0)
            moveCartLeft();
        else
            moveCartRight();
    }

    /**
     * Each close opens the next message until status 2, whose close starts play.
     */
    public void onMessageClosed() {
        selectBox = null;
        switch (status) {
        case 0:
            selectBox = new MessageBox(this);
            selectBox.show("操作说明：通过4,6键控制小车左右移动，接掉下来的物品", 40);
            status = 1;
            break;
        case 1:
            selectBox = new MessageBox(this);
            selectBox.showLines(CATCH_INFO, 40);
            status = 2;
            break;
        case 2:
            status = 3;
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
     * Counts decimal digits by repeated division; 0 counts as one digit, and negatives work
     * because division truncates toward zero (-25 gives 2).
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
