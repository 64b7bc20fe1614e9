/*
 * Shows a yes/no dialog over the shop for the special purchases, item indices 16 to 19, and
 * applies the chosen one to the farm. ShopScreen.showItemAction stores the item in the static
 * actionId before it builds this screen, and purchase reads actionId later, so that order must
 * hold. Yes or the left soft button call purchase, which checks ShopScreen.getCurrentPrice against
 * the farm's coins. No or the right soft button return to the shop singleton. While a message box
 * is open, input is ignored until onMessageClosed clears it and switches back to the shop.
 */
package com.obvilio.shop;

import com.obvilio.game.FarmField;
import com.obvilio.game.FarmScene;
import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.MessageBox;
import com.obvilio.gameUtil.Updatable;

import javax.microedition.lcdui.Graphics;

import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

public class BuyConfirmScreen extends TouchContainer implements TouchListener, Updatable {
    // 布局参数
    private int dialogX;
    private int dialogY;
    private int yesX;
    private int noX;
    private int buttonY;

    // 状态
    public static int actionId;

    private ShopScreen shop;
    private MessageBox messageBox;

    public BuyConfirmScreen(ShopScreen shop) {
        initLayout();
        createButtons();

        this.shop=shop;
    }
    /**
     * Centers dialog frame 5 on the 320-pixel-wide screen and places the yes label 20 pixels in
     * from the frame's left edge and the no label 20 pixels in from its right edge; for a
     * 200-pixel frame, dialogX is 60, yesX 80 and noX 240.
     */
    private void initLayout() {
        dialogX = (320 - FarmScene.hudSprites.getWidth(5)) / 2;
        dialogY = 96;
        yesX = dialogX + 20;
        noX = dialogX + FarmScene.hudSprites.getWidth(5) - 20;
        buttonY = dialogY + 30;
    }
    private void createButtons() {
        // Each touch area is 40 by 30, centered on its label's x and starting 5 pixels above the
        // text; ids 0 and 1 match the cases in drawItem and onFocus.
        TouchItem yesBtn = new TouchItem(0, this);
        yesBtn.setBounds(yesX - 20, buttonY - 5, 40, 30);
        addItem(yesBtn);

        TouchItem noBtn = new TouchItem(1, this);
        noBtn.setBounds(noX  - 20, buttonY - 5, 40, 30);
        addItem(noBtn);

        // Set neighbors
        yesBtn.setNeighbors(null, null, noBtn, null);
        noBtn.setNeighbors(yesBtn, null, null, null);

        // The soft buttons use ids 2 and 3, which onFocus handles the same as yes and no.
        FarmScene.addLeftButton(2, this, this);
        FarmScene.addRightButton(3, this, this);
    }


    public void render(Graphics g) {
        // The shop is drawn first so the dialog appears over it, and the message box is painted
        // last so it covers the buttons.
        shop.render(g);
        FarmScene.hudSprites.drawFrame(g, 160, dialogY, 5, 0, Graphics.TOP | Graphics.HCENTER);
        GameHelper.drawOutlinedText(g, "是否购买？" , 160, dialogY + 5, Graphics.TOP | Graphics.HCENTER, 15859664, 4153882);

        super.render(g);
        if (messageBox != null)  messageBox.paint(g);
    }

    public void updateKeys(KeyInput input) {
        // While a warning is open, keys are ignored, so a second purchase cannot start underneath
        // it.
        if (messageBox != null) return;
        int key = input.getCurrentKey();
        switch (key) {

            // Key code 262144 confirms like the yes button and 524288 cancels like the right soft
            // button; every key is reset afterwards, so one press acts only once.
            case 262144:
                onFocus(0);

                break;
            case 524288:
                onFocus(3);

                break;
            default:
                break;
        }
        KeyInput.getInstance().reset();
    }

    public void update() {}

    public boolean isFinished() {
        return false;
    }

    public void drawItem(Graphics g, int id, int state, boolean isFocused) {
        switch (id) {
            case 0:
                GameHelper.drawOutlinedText(g, "是", yesX, buttonY, Graphics.TOP | Graphics.LEFT, 15859664, 4153882);
                break;
            case 1:
                GameHelper.drawOutlinedText(g, "否", noX, buttonY, Graphics.TOP | Graphics.RIGHT, 15859664, 4153882);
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

        if (messageBox != null) return;
        switch (id) {
            case 0:
                purchase();
                break;
            case 1:
                GameView.scene=ShopScreen.getInstance();
                break;
            case 2:
                purchase();
                break;
            case 3:
                GameView.scene=ShopScreen.getInstance();
                break;
        }
        PointerInput.getInstance().reset();
    }

    private void purchase(){
        FarmField farm= FarmScene.getInstance().getFarm();
        // The price comes from the shop's current selection before any coins are spent, so the
        // rising prices of items 16, 17 and 19 are based on the farm's state before the upgrade.
        if(shop.getCurrentPrice() > farm.getCoins()){
            // When coins are short, the scene stays on this dialog, and onMessageClosed later
            // returns to the shop.
            messageBox = new MessageBox(this);
            messageBox.show("现金不足，无法购买当前物品", 0);
            return;
        }
        // The scene switches back to the shop before the farm changes, so the next frame shows the
        // shop with the new totals.
        GameView.scene=ShopScreen.getInstance();
        // Only actionId values 16 to 19 spend coins; any other value returns to the shop without a
        // charge.
        switch (actionId){
            case 16:
                farm.spendCoins(shop.getCurrentPrice());
                farm.addSlot();
                break;
            case 17:
                farm.spendCoins(shop.getCurrentPrice());
                farm.nextDay();
                break;
            case 18:
                farm.spendCoins(shop.getCurrentPrice());
                farm.levelUp();
                break;
            case 19:
                farm.spendCoins(shop.getCurrentPrice());
                farm.levelUp();
                break;
        }
        // Refreshes the cached width that ShopScreen uses to right-align the gold counter, because
        // the coin total has just changed.
        ShopScreen.goldTextWidth = ShopScreen.digitWidth(farm.getCoins());

    }

    public void onMessageClosed() {
        messageBox = null;
        GameView.scene=ShopScreen.getInstance();
    }




}
