/*
 * Sell screen that lists the farm's harvested produce in a 4×4 grid, built on ShopScreen.
 * loadItems copies the harvest table into shopItems with a matching itemCounts array,
 * refreshVisibleItems places them in 16 cells, and drawItem paints each cell with its count.
 * Tapping a filled cell records the item and opens BuyQuantityScreen; completePurchase removes the
 * sold quantity, adds coins, rebuilds the lists and shows a message box. The constructor must call
 * loadItems before refreshVisibleItems, because the latter copies shopItems.
 */
package com.obvilio.game;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.MessageBox;
import com.obvilio.shop.BuyQuantityScreen;
import com.obvilio.shop.ShopItem;
import com.obvilio.shop.ShopScreen;

import module.ekernel.container.GameView;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchItem;

public class SellScreen extends ShopScreen {

    /**
     * Parallel to shopItems: the count at an index belongs to the item at the same index.
     */
    private int[] itemCounts;

    public SellScreen() {
        loadItems();
        initLayout();
        initButtons();
        refreshVisibleItems();
        updateScroll(true);
    }

    protected void refreshVisibleItems() {
        // Sized to the 16 grid cells; items fill the first positions and the rest stay null, which
        // drawItem and onFocus treat as empty cells.
        visibleItems = new ShopItem[16];
        for (int i = 0; i < shopItems.length; i++) {
            visibleItems[i] = shopItems[i];
        }
        scrollOffset = 0;
        goldTextWidth = ShopScreen.digitWidth(FarmScene.getInstance().getFarm().getCoins());
    }

    protected void updateScroll(boolean tween) {
        // Clamps the cursor to 0 through itemCount-1; with itemCount 16, a cursor of 17 becomes
        // 15.
        cursor = Math.min(cursor, itemCount - 1);
        cursor = Math.max(cursor, 0);
        visibleCursor = cursor;
        goldTextWidth = ShopScreen.digitWidth(FarmScene.getInstance().getFarm().getCoins());
        GameHelper.resetScroll();
    }

    public void loadItems() {
        Hashtable harvest = FarmScene.getInstance().getFarm().getHarvestCounts();
        shopItems = new ShopItem[harvest.size()];
        itemCounts = new int[harvest.size()];
        // 先按普通方式查找所有有的农产品
        Integer key;
        int itemIDs;
        int count = 0;
        // Arrays are filled from the last index backwards, so the grid shows the table's
        // enumeration order reversed, with counts and items kept at the same index.
        int index = shopItems.length - 1;
        Enumeration keysEnum = harvest.keys();
        while (keysEnum.hasMoreElements()) {
            itemIDs = Integer.parseInt(keysEnum.nextElement().toString());
            key = new Integer(itemIDs);
            count = ((Integer) harvest.get(key)).intValue();
            itemCounts[index] = count;
            shopItems[index--] = new ShopItem(itemIDs);
        }
        showDialogs = false;
    }

    public void render(Graphics g) {
        super.render(g);
    }

    public void drawItem(Graphics g, int i, int y, boolean isActive) {
        if (i < visibleItems.length) {
            // Column is i%4 and row is i%16/4, e.g. cell 6 is column 2, row 1; frame 1 is the cell
            // background.
            uiSprites.draw(g, this.gridX + i % 4 * (this.cellWidth + this.cellPadding) + 2, this.gridY + i % 16 / 4 * (this.cellHeight + this.cellPadding) + 3, 1, 0);
            if (hasItems() && visibleItems[i] != null) {
                itemIcons.draw(g, this.gridX + i % 4 * (this.cellWidth + this.cellPadding) + 5, this.gridY + i % 16 / 4 * (this.cellHeight + this.cellPadding) + 8, visibleItems[i].getIconId(), 0);
                GameHelper.drawNumberRight(g, uiSprites,
                        this.gridX + i % 4 * (this.cellWidth + this.cellPadding) + uiSprites.getWidth(1),
                        this.gridY + uiSprites.getHeight(1) - uiSprites.getHeight(7) + i / 4 * (this.cellHeight + this.cellPadding),
                        itemCounts[i], 7, false);
            }
        }
        // Frame 2 marks the cursor cell; ids 20 and 21 are the left and right buttons registered
        // in initButtons.
        if (cursor == i) uiSprites.draw(g, this.gridX + i % 4 * (this.cellWidth + this.cellPadding), this.gridY + i % 16 / 4 * (this.cellHeight + this.cellPadding), 2, 0);
        if (i == 20) {
            FarmScene.drawLeftButton(g);
        } else if (i == 21) {
            FarmScene.drawRightButton(g);
        }
    }

    protected void initButtons() {
        // Each touch item's id is its cell index, so onFocus gets the same index drawItem and
        // visibleItems use.
        for (int i=0;i<visibleSlots;i++) {
            TouchItem tItem = new TouchItem(i,this);
            tItem.setBounds(gridX + i % 4 * (cellWidth + cellPadding), gridY + i % visibleSlots / 4 * (cellHeight + cellPadding), cellWidth, cellHeight);
            addItem(tItem);
        }
        FarmScene.addLeftButton(20, this, this);
        FarmScene.addRightButton(21, this, this);

    }

    protected void initLayout() {
        super.initLayout();
        gridY = contentY+5;
        // The divider sits below four rows, each as tall as the width of sprite frame 2.
        dividerY = gridY+uiSprites.getWidth(2)*4-2;
        visibleSlots = 16;
        itemCount = visibleSlots;
        priceY = dividerY+3+2;
        this.showTotalPrice = false;
    }

    protected void showItemAction(int index) {
        // The item's icon id becomes selectedItem, which completePurchase later passes to
        // reduceHarvestCount as the item id.
        if (hasItems() && visibleItems[index] != null) {
            selectedItem = visibleItems[index].getIconId();
            GameView.scene = new BuyQuantityScreen(this);
        }
    }

    public void onFocus(int i) {
        // Touches are ignored while a message box is open, but the pointer state is still reset
        // below.
        if ((messageBox == null)) {
            if (i < visibleItems.length && visibleItems[i] != null) {
                cursor = i;
    			showItemAction(cursor);
            }
            // Ids 18 and 19 move the cursor one row up or down; e.g. with itemCount 16 a cursor of
            // 13 stays, since 13 is above 11.
            if (i == 18) {
                if (cursor >= 4) cursor -= 4;
                updateScroll(false);
            } else if (i == 19) {
                if (cursor <= itemCount-1-4) cursor += 4;
                updateScroll(false);
            } else if (i == 21) {
                // In the tutorial the right button advances the tutorial and returns early;
                // otherwise it goes back to the farm scene.
                if (FarmScene.tutorialMode) {
                    FarmScene.queueTutorialAction();
                    FarmScene.getInstance().advanceTutorial();
                    return;
                } else {
                    GameView.scene = FarmScene.getInstance();
                    FarmScene.getInstance().scrollBack();
                }
            }
        }
        PointerInput.getInstance().reset();
    }

    public void completePurchase(int num) {
        // The price is worked out before the stock is reduced, e.g. a display value of 30 times 2
        // gives 60 coins.
        int price = visibleItems[cursor].getDisplayValue() * num;
        FarmScene.getInstance().getFarm().reduceHarvestCount(selectedItem, num);
        FarmScene.getInstance().getFarm().addCoins(price);
        loadItems();
        refreshVisibleItems();
        updateScroll(true);

        messageBox = new MessageBox(this);
        // Duration 10 is the shortest MessageBox.show accepts.
        messageBox.show("\u83b7\u5f97\u91d1\u94b1" + price, 10);
        GameView.scene = (this);
    }

    public void goBack() {
        loadItems();
        refreshVisibleItems();
        updateScroll(true);
        GameView.scene = (this);
    }

    public int getTotalPrice(int num) {
        int price = 0;
        if (visibleItems != null && visibleItems[cursor] != null)
            price = visibleItems[cursor].getDisplayValue() * num;
        return price;
    }

    public boolean canAfford(int num) {
        // Checks stock, not coins: true while the held count at the cursor is at least num.
        return itemCounts[cursor] >= num;
    }

    public void onMessageClosed() {
        // MessageBox calls this on close; clearing the field lets onFocus take input again.
        messageBox = null;
    }

    public int getCurrentPrice() {
    	return 0;
    }
}
