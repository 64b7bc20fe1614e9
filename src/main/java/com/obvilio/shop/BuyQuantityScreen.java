/*
 * Lets the player choose how many units of a seed item to buy, from 0 to 99, shown over the shop
 * screen. Minus and plus change count and recompute totalPrice through ShopScreen.getTotalPrice,
 * and a plus step is undone when ShopScreen.canAfford rejects the new count. Confirm passes count
 * to ShopScreen.completePurchase, which charges the coins and adds the seeds; cancel calls
 * ShopScreen.goBack. All of these read the shop's visibleCursor, so it must still point at the
 * item that opened this screen.
 */
package com.obvilio.shop;

import com.obvilio.game.FarmScene;
import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.MessageBox;
import com.obvilio.gameUtil.Updatable;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

public class BuyQuantityScreen extends TouchContainer implements TouchListener, Updatable {
    // 布局参数
    private int panelX;
    private int panelY;
    private int minusX;
    private int buttonY;
    private int plusX;
    private int  plusY;
    private int buttonWidth;
    private int buttonHeight;
    private int countX;
    private int countY;


    /**
     * Number of units chosen, kept within 0..99; totalPrice is recomputed from it after every
     * change in onFocus.
     */
    private int count;
    private int totalPrice;
    private MessageBox messageBox;
    private ShopScreen shop;

    public BuyQuantityScreen(ShopScreen shop) {
        initLayout();
        createButtons();

        this.shop=shop;
    }
    private void initLayout() {
        panelX = (320 - FarmScene.hudSprites.getWidth(5)) / 2;
        panelY = 96;

        // 左右箭头按钮
        int arrowsWidth = 10 + FarmScene.hudSprites.getWidth(19)*2;  // 箭头等宽
        buttonWidth = FarmScene.hudSprites.getWidth(0) ;
        buttonHeight = FarmScene.hudSprites.getHeight(0);

        // 计算中心 X
        int centerX = (320 - arrowsWidth) / 2;
        minusX = centerX - buttonWidth;
        // The buttons start 5 pixels below frame 6, which is itself drawn 5 pixels under the panel
        // top.
        buttonY = panelY + 5 + FarmScene.hudSprites.getHeight(6) + 5;

        plusX = minusX + arrowsWidth + buttonWidth;
        plusY=buttonY;

        // Starting one digit width left of x 160 centers the two-digit count on the screen's
        // middle.
        countX = 160-FarmScene.hudSprites.getWidth(19);
        countY = buttonY + 3;

        count = 0;
        totalPrice = 0;
    }
    private void createButtons() {
        // 左箭头
        TouchItem minusBtn = new TouchItem(0, this);
        minusBtn.setBounds(minusX, buttonY, buttonWidth, buttonHeight);
        addItem(minusBtn);
        // 右箭头
        TouchItem plusBtn = new TouchItem(1, this);
        plusBtn.setBounds(plusX, plusY, buttonWidth, buttonHeight);
        addItem(plusBtn);
        // The soft buttons get ids 2 and 3, which onFocus treats as confirm and cancel.
        FarmScene.addLeftButton(2, this, this);
        FarmScene.addRightButton(3, this, this);
    }

    public void render(Graphics g) {
        shop.render(g);
        FarmScene.hudSprites.drawFrame(g, 160, panelY, 5, 0, Graphics.TOP | Graphics.HCENTER);
        FarmScene.hudSprites.drawFrame(g, 160, panelY +5, 6, 0, Graphics.TOP | Graphics.HCENTER);
        GameHelper.drawTwoDigits(g, FarmScene.hudSprites, countX, countY, count, 19);
        FarmScene.hudSprites.draw(g, minusX, buttonY + 30, 31, 0);
        // The price is right-aligned at an edge placed one number-width past icon 31, so the
        // digits begin right after the icon whatever their count; that width comes from
        // ShopScreen.digitWidth.
        GameHelper.drawNumberRight(g, FarmScene.hudSprites, minusX+FarmScene.hudSprites.getWidth(31) + ShopScreen.digitWidth(totalPrice), buttonY + 30, totalPrice, 7, false);
        super.render(g);
        if (messageBox != null) messageBox.paint(g);
    }

    public void updateKeys(KeyInput input) {
        // Key codes 1 and 2 step the count down and up, 16 and 262144 confirm, and 524288 cancels;
        // only handled keys are reset, and an open message box does not block these keys.
        int key = input.getCurrentKey();
        switch (key) {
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
                onFocus(2);
                KeyInput.getInstance().reset();
                break;
            case 524288:
                onFocus(3);
                KeyInput.getInstance().reset();
                break;
            default:
                break;
        }
    }
    public void update() {}

    public boolean isFinished() {
        return false;
    }


    public void drawItem(Graphics g, int id, int state, boolean isFocused) {
            switch (id) {
                case 0:
                    FarmScene.hudSprites.draw(g, minusX, buttonY, 0, 0);
                    break;
                case 1:
                    // Uses the same frame 0 as the minus button, positioned from the right edge of
                    // the plus touch area.
                    FarmScene.hudSprites.draw(g, plusX + buttonWidth, plusY, Integer.MIN_VALUE, 0);
                    break;
                case 2:
                    FarmScene.drawLeftButton(g);
                    break;
                case 3:
                    FarmScene.drawRightButton(g);
                    break;
            }
    }

    public void onRelease(int id) {}

    public void onPress(int id,int x, int y) {}

    public void onFocus(int id) {
        switch (id) {
            case 0:  // 减少
                // The count stops at 0, so repeated presses never make it negative.
                count--;
                if (count < 0) count = 0;
                totalPrice =shop.getTotalPrice( count);
                break;
            case 1:  // 增加
                count++;
                // The count stops at 99, the largest two-digit value.
                if (count > 99) count = 99;
                totalPrice =shop. getTotalPrice( count);
                // If the new count costs more than the farm's coins, the step is taken back. With
                // a price of 30 and 100 coins, going from 3 to 4 would cost 120, so count returns
                // to 3 and totalPrice to 90. The warning appears only when the shop's showDialogs
                // flag is set.
                if (!shop.canAfford( count)) {
                    if (shop.showDialogs) {
                        messageBox = new MessageBox(this);
                        messageBox.show("金钱不足", 10);
                    }
                    count--;
                    totalPrice = shop.getTotalPrice( count);
                }
                break;

            case 2: // 确定
                // A count of 0 makes completePurchase skip the charge and simply return to the
                // shop.
                shop.completePurchase( count);
                break;
            case 3: // 取消
                shop.goBack();
                break;
        }
        // The pointer is reset after each action so that one tap acts only once.
        PointerInput.getInstance().reset();
    }

    public void onMessageClosed() {
        // Only the warning closes; unlike the shop's handler, this one does not switch the scene.
        messageBox=null;
    }




}
