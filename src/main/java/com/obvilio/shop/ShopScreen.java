/*
 * Runs the shop as a singleton screen. It reads FarmScene.shopItemCount entries into shopItems and
 * shows a 12-slot, four-column window of them that scrolls one row of 4 at a time. cursor is the
 * absolute item index, scrollOffset is the index of the first visible item, and visibleCursor is
 * the selection inside the window; updateScroll keeps all three consistent after each move.
 * Choosing an item below 16 opens BuyQuantityScreen, while items 16 to 19 open BuyConfirmScreen
 * after farm checks; both screens call back into methods that read the item at visibleCursor.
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
import module.ekernel.sptset.midp2image.SpriteSet;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

public class ShopScreen extends TouchContainer implements TouchListener, Updatable {
    /**
     * Holds the selected item's icon id after updateScroll, but showItemAction overwrites it with
     * the item index before opening the quantity screen, and completePurchase passes that value to
     * addSeedCount.
     */
    public int selectedItem;

    protected ShopItem[] shopItems;
    /**
     * The 12 entries of shopItems starting at scrollOffset, refilled by updateScroll.
     */
    protected ShopItem[] visibleItems;
    // 布局坐标
    protected  static int contentX;
    protected static int contentY;
    // 资源

    public static SpriteSet uiSprites;
    protected SpriteSet itemIcons;
    // 网格参数
    protected   int cellPadding ;
    protected  int gridX ;
    protected  int cellWidth ;
    protected  int gridY ;
    protected int cellHeight;
    protected   static int dividerY ;
    // 布局辅助字段
    protected   int cursor;
    protected   int itemCount ;
    protected  int visibleCursor;
    protected int visibleSlots;
    protected  int goldX;
    /**
     * Pixel width of the current coin total, used to right-align the gold counter; it has to be
     * recomputed whenever the coins change.
     */
    protected static int goldTextWidth ;
    protected    int goldY ;
    // 箭头按钮
    protected  int arrowX;
    protected  int upArrowY ;
    protected  int downArrowY ;
    protected  int arrowHeight;


    protected int priceY ;

     protected  boolean showTotalPrice;

    /** 是否显示对话框 */
    protected boolean showDialogs;

    public MessageBox messageBox;

    private static ShopScreen instance;

    /**
     * Index of the first visible item; it is only reset to 0 or changed by 4, so it stays a
     * multiple of 4.
     */
    protected int scrollOffset = 0;
    public static ShopScreen getInstance(){
        if (instance == null) {
            instance = new ShopScreen();
        }
        return instance;
    }

    /**
     * 构造函数，初始化商店状态。
     */
    public ShopScreen() {


        // loadItems must run before refreshVisibleItems copies from shopItems, and initLayout
        // before initButtons and digitWidth, which read uiSprites and the grid positions;
        // updateScroll comes last because it indexes visibleItems.
        loadItems();

        initLayout();
        initButtons();
        refreshVisibleItems();

        updateScroll(false);
    }


    public void render(Graphics g) {
        FarmScene.drawScene(g);
        drawFrame(g);

        // Draw selected item price info
        if (hasItems()) {
            if (showTotalPrice) {
                // isUnlocked is given cursor because cursor equals the item index, so upgrades
                // that can no longer be bought show no price line.
                if(isUnlocked(cursor)){
                    GameHelper.drawScrollingText(g, new StringBuffer().append("售价")
                            .append(getCurrentPrice()).append(",")
                            .append(visibleItems[visibleCursor].getDescription()).toString(),
                            (contentX + 5), priceY, 166);

                }

            } else {
                // Sell price display
                if (visibleItems[visibleCursor] != null) {
                    g.setColor(0xFFFFFF);
                    g.drawString(new StringBuffer().append("售价")
                            .append(visibleItems[visibleCursor].getDisplayValue()).toString(),
                            160, priceY, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }

        // Draw gold
        uiSprites.draw(g, goldX, goldY, 4, 0);
        // The number's right edge sits goldTextWidth past the gold icon, so the digits start
        // immediately after it.
        GameHelper.drawNumberRight(g, uiSprites, goldX + uiSprites.getWidth(4) + goldTextWidth, goldY, FarmScene.getInstance().getFarm().getCoins(), 7, false);

        super.render(g);
        if (messageBox != null) messageBox.paint(g);
    }

    public void updateKeys(KeyInput input) {
        // The tutorial advances on every key press, before the message box check.
        if (FarmScene.tutorialMode) {
            FarmScene.getInstance().advanceTutorial();
        }
        if (messageBox != null)
            return;

        int key = input.getCurrentKey();
        switch (key) {
            case 1:
                // Keys 1 and 2 move by one item, clamped to 0..itemCount-1; updateScroll then
                // shifts the window if the cursor has left it.
                cursor--;
                if (cursor < 0) cursor = 0;
                updateScroll(false);
                KeyInput.getInstance().reset();
                break;
            case 2:
                cursor++;
                if (cursor > itemCount-1) cursor = itemCount-1;
                updateScroll(false);
                KeyInput.getInstance().reset();
                break;
            case 4:
                // Keys 4 and 8 move a full row of 4 only when the target stays in range, so at
                // cursor 2, key 4 does nothing.
                if(cursor >= 4)
                   cursor -= 4;
                updateScroll(false);
                KeyInput.getInstance().reset();
                break;
            case 8:
                if(cursor <= itemCount-1-4)
                    cursor += 4;
                updateScroll(false);
                KeyInput.getInstance().reset();
                break;
            case 16:
            case 262144:
                // Opens the purchase for the absolute cursor, which is the item index.
                showItemAction(this.cursor);
                KeyInput.getInstance().reset();
                break;
            case 524288:
                // Key 524288 acts like the right soft button (id 21) and leaves the shop.
                onFocus(21);
                KeyInput.getInstance().reset();
                break;
            default:
                break;
        }
    }

    public void loadItems() {
        // 创建商店物品
        shopItems = new ShopItem[FarmScene.shopItemCount];

        for (int i = 0; i < FarmScene.shopItemCount; i++) {
            shopItems[i] = new ShopItem(i);
        }

        showDialogs = true;
    }


    protected void initLayout() {

        contentX = 72;
        contentY = 16;

        uiSprites = SpriteSet.loadCached("/res/spt.bin", 0x1b, 1);
        itemIcons = SpriteSet.loadCached("/res/spt.bin", 0x16, 1);



        // Half the width difference between highlight frame 2 and cell frame 1, used as the gap
        // between cells.
        cellPadding = ((uiSprites.getWidth(2) - uiSprites.getWidth(1)) >> 1);
        arrowX = ((320 - uiSprites.getWidth(29)) / 2);
        upArrowY = contentY + 8;
        arrowHeight = uiSprites.getHeight(29);
        // The space below the up arrow holds three highlight widths plus 5 pixels before the down
        // arrow.
        downArrowY = upArrowY + arrowHeight + ((uiSprites.getWidth(2)*3)+5);
         // Centers four highlight-width columns on the 320-pixel screen, then shifts them 3 pixels
         // right.
         gridX = ((320 - 4 * uiSprites.getWidth(2)) / 2)+3;
        gridY = upArrowY + arrowHeight + 5;
         cellWidth = uiSprites.getWidth(1);
         cellHeight = uiSprites.getHeight(1);
        dividerY = downArrowY + arrowHeight + 5;
        goldX = contentX + 3;
        // Places the gold icon 3 pixels above the bottom of the panel, which drawFrame draws 207
        // pixels tall from contentY.
        goldY = contentY + 208 - 3 - uiSprites.getHeight(4);
        visibleSlots = 12;
        itemCount = FarmScene.shopItemCount;
        priceY = dividerY + 10;
        showTotalPrice = true;
    }

    protected void refreshVisibleItems(){
        // The window starts with the first 12 items, so shopItems needs at least 12 entries.
        this.visibleItems = new ShopItem[12];
        for (int i = 0; i < visibleItems.length; i++){
            visibleItems[i] = shopItems[i];
        }
        scrollOffset = 0;
        goldTextWidth = digitWidth(FarmScene.getInstance().getFarm().getCoins());
    }

    protected void initButtons() {
        // Grid touch items get ids 0..11 in reading order; because i stays below 12, i %
        // visibleSlots / 4 is just the row, so id 5 lands in column 1, row 1.
        for (int i = 0; i < visibleSlots; i++) {
            TouchItem item = new TouchItem(i, this);
            item.setBounds(
                    gridX + (i % 4) * (cellWidth + cellPadding),
                    gridY + (i % visibleSlots / 4) * (cellHeight + cellPadding),
                    cellWidth,
                    cellHeight);
            addItem(item);
        }

        // 箭头按钮
        TouchItem upBtn = new TouchItem(18, this);
        upBtn.setBounds(arrowX, upArrowY, 20, arrowHeight);
        addItem(upBtn);
        TouchItem downBtn = new TouchItem(19, this);
        downBtn.setBounds(arrowX, downArrowY, 20, arrowHeight);
        addItem(downBtn);
        FarmScene.addLeftButton(20, this, this);
        FarmScene.addRightButton(21, this, this);
    }


    public static void drawFrame(Graphics g) {
        // Resets the clip to the full 320 by 240 screen so an earlier clip does not cut the panel.
        g.setClip(0, 0, 320, 240);
        g.setColor(2444032);
        g.fillRect(contentX, contentY, 175, 207);
        g.setColor(16579071);
        g.drawRect(contentX, contentY, 175, 207);
        g.drawLine(contentX, dividerY,  (contentX + 176) - 1, dividerY);
        g.setColor(14803164);
        g.drawRect(contentX+1, contentY+1, 173, 205);
        g.drawLine(contentX, dividerY+1, (contentX + 176) - 1, dividerY+1);
        g.setColor(12434342);
        g.drawRect(contentX+2, contentY+2, 171, 203);
        g.drawLine(contentX, dividerY+2, (contentX + 176) - 1, dividerY+2);
    }

    protected void updateScroll(boolean immediate){
        // cursor is clamped to 0..itemCount-1 first, so callers may step past either end.
        cursor = Math.min(cursor, itemCount - 1);
        cursor = Math.max(cursor, 0);
        if(!immediate){
            // When the cursor leaves the window, the window moves by one row, which is enough
            // because a move covers at most 4 items. For example, with items 0..11 showing, moving
            // down a row from 11 gives cursor 15, scrollOffset becomes 4, the window holds items
            // 4..15 and visibleCursor is 11.
            if(cursor > visibleItems[visibleItems.length - 1].getIndex())
                scrollOffset += 4;
            if(cursor < visibleItems[0].getIndex())
                scrollOffset -= 4;
            // Copying 12 items from scrollOffset needs shopItems to hold at least scrollOffset +
            // 12 entries.
            for(int i = scrollOffset; i < visibleItems.length + scrollOffset; i++){
                visibleItems[i - scrollOffset] = shopItems[i];
            }
            visibleCursor = cursor - scrollOffset;
        } else{
            // With immediate set, the window stays where it is and cursor is used directly as the
            // window index.
            visibleCursor = cursor;
        }
        if(visibleItems[visibleCursor] != null)
            selectedItem = visibleItems[visibleCursor].getIconId();
        // Recomputed here so that coin changes made elsewhere are shown with the right alignment.
        goldTextWidth = digitWidth(FarmScene.getInstance().getFarm().getCoins());
        GameHelper.resetScroll();
    }

    public void update() {}

    public boolean isFinished() {
        return false;
    }

    public void drawItem(Graphics g, int id, int state, boolean isFocused) {

        // Only ids 0..11 are cells, and for them id % 16 / 4 gives the row; the cell frame is
        // drawn 2 and 3 pixels inside the highlight position and the icon 5 and 8 pixels inside.
        if(id < visibleItems.length){
            uiSprites.draw(g, gridX + (id % 4) * (cellWidth + cellPadding) + 2, gridY + (id % 16 / 4) * (cellHeight + cellPadding) + 3, 1, 0);
            if(hasItems())
                itemIcons.draw(g, gridX + (id % 4) * (cellWidth + cellPadding) + 5, gridY + (id % 16 / 4) * (cellHeight + cellPadding) + 8, visibleItems[id].getIconId(), 0);
        }

        // The highlight, frame 2, is drawn on the cell whose id equals visibleCursor.
        if (visibleCursor == id) {
            uiSprites.draw(g, gridX + (id % 4) * (cellWidth + cellPadding), gridY + (id % 16 / 4) * (cellHeight + cellPadding), 2, 0);
        }

        if(id == 20){
            FarmScene.drawLeftButton(g);
        }
        else if(id == 21){
            FarmScene.drawRightButton(g);
        }
        else if (id == 18){
            // An arrow is hidden when the window cannot move in that direction, but its touch area
            // still calls onFocus.
            if(canScrollUp())
                uiSprites.draw(g, arrowX, upArrowY, 30,0);
        }
        else if (id == 19){
            if(canScrollDown())
                uiSprites.draw(g, arrowX, downArrowY, 29, 0);
        }

    }


    // 显示物品操作（购买/确认）
    protected void showItemAction(int idx) {
        // Indices below 16 are seed items bought in quantity; this check uses the unit price, so
        // the quantity screen opens only when at least one unit is affordable.
        if(idx < 16){
            if(shopItems[idx].getPrice() > FarmScene.getInstance().getFarm().getCoins()){
                messageBox = new MessageBox(this);
                messageBox.show("金钱不足", 0);
                return;
            }
            // Stores the item index for completePurchase, which passes it to addSeedCount.
            selectedItem = idx;
            GameView.scene=new BuyQuantityScreen(this);
        } else{
            switch (idx){
                // Each upgrade checks the farm's state first and shows a message instead of the
                // dialog when it cannot be bought; item 19 also requires isOpen to be true.
                case 16:
                    if(!FarmScene.getInstance().getFarm().canAddSlot()){
                        messageBox = new MessageBox(this);
                        messageBox.show("当前土地数量已达到最大", 0);
                        return;
                    }
                    break;
                case 17:
                    if(!FarmScene.getInstance().getFarm().hasDaysLeft()){
                        messageBox = new MessageBox(this);
                        messageBox.show("当前房屋已达到最高等级", 0);
                        return;
                    }
                    break;
                case 18:
                    if(FarmScene.getInstance().getFarm().isOpen()){
                        messageBox = new MessageBox(this);
                        messageBox.show("你已拥有宠物，无法购买了", 0);
                        return;
                    }
                    break;
                case 19:
                    if(!FarmScene.getInstance().getFarm().canLevelUp()){
                        messageBox = new MessageBox(this);
                        messageBox.show("宠物的机敏程度已达到最高了", 0);
                        return;
                    }
                    if(!FarmScene.getInstance().getFarm().isOpen()){
                        messageBox = new MessageBox(this);
                        messageBox.show("你还没有宠物，请先购买宠物", 0);
                        return;
                    }
                    break;
            }

            // actionId has to be set before the dialog is built, because BuyConfirmScreen.purchase
            // reads it.
            BuyConfirmScreen.actionId = idx;
            GameView.scene=new BuyConfirmScreen(this);
        }
    }

    public void onRelease(int id) {}

    public void onPress(int id,int x, int y) {}

    public void onFocus(int id) {
        if(messageBox == null){
            // A tapped cell becomes the selection, with cursor rebuilt from the window offset; id
            // 2 at scrollOffset 4 selects item 6.
            if(id < this.visibleItems.length && visibleItems[id] != null){
                cursor = id + scrollOffset;
                visibleCursor = id;
                showItemAction(visibleItems[id].getIndex());
            }
            // Tapping an arrow behaves like the row keys 4 and 8.
            if(id == 18){
                if(cursor >= 4)
                    cursor -= 4;
                updateScroll(false);
            } else if(id == 19){
                if(cursor <= itemCount-1-4)
                    cursor += 4;
                updateScroll(false);
            } else if(id == 21){

                    // In tutorial mode the exit tap is queued as a tutorial action and the shop
                    // stays open.
                    if (FarmScene.tutorialMode) {
                        FarmScene.queueTutorialAction();
                        FarmScene.getInstance().advanceTutorial();
                        return;
                    }
                    GameView.scene = FarmScene.getInstance();
                    FarmScene.getInstance().scrollBack();

            }
        }
        // The pointer is reset on every call, including when a message box blocks the action.
        PointerInput.getInstance().reset();
    }

    public void onMessageClosed() {
        messageBox = null;
        GameView.scene = this;
    }

    // 完成购买（扣费/添加作物）
    public void completePurchase(int selectedQuantity) {
        // A quantity of 0 only returns to the shop; otherwise the cost is the unit price of the
        // item at visibleCursor times the quantity, so 4 units at 25 cost 100.
        if(selectedQuantity != 0){
            FarmScene.getInstance().getFarm().addSeedCount(selectedItem, selectedQuantity);
            FarmScene.getInstance().getFarm().spendCoins(visibleItems[visibleCursor].getPrice() * selectedQuantity);
            goldTextWidth = digitWidth(FarmScene.getInstance().getFarm().getCoins());
        }
        GameView.scene=getInstance();
    }

    // 检查是否可购买
    public boolean canAfford(int count) {
        // With a price of 15 and 100 coins, 6 units (90) pass and 7 units (105) fail.
        return visibleItems[visibleCursor].getPrice() * count <= FarmScene.getInstance().getFarm().getCoins();
    }

    // 计算总价
    public int getTotalPrice(int count) {
        // Returns 0 when there is no window or no item at visibleCursor.
        if(this.visibleItems != null)
            if(this.visibleItems[visibleCursor] != null)
        return visibleItems[visibleCursor].getPrice() * count;
        return 0;
    }


    // 返回商店界面
    public void goBack() {
        GameView.scene=getInstance();
    }

    // 数字宽度
   public static int digitWidth(int num) {
        // Counts decimal digits, with 0 counting as one digit, so 1234 gives 4 times the width of
        // frame 7; a minus sign is not counted, so -12 gives 2 digits.
        int length = 0;
        if(num != 0){
            while(num != 0) {
                length++;
                num = num / 10;
            }
        }else{
            length = 1;
        }
        return length * uiSprites.getWidth(7);
    }

    public boolean isUnlocked(int idx){
     // Repeats the farm checks from showItemAction for items 16 to 19, except the pet-ownership
     // check for 19; any other index counts as unlocked.
     switch (idx){
         case 16:
             if(!FarmScene.getInstance().getFarm().canAddSlot()){
                 return false;
             }
             break;
         case 17:
             if(!FarmScene.getInstance().getFarm().hasDaysLeft()){
                 return false;
             }
             break;
         case 18:
             if(FarmScene.getInstance().getFarm().isOpen()){
                 return false;
             }
             break;
         case 19:
             if(!FarmScene.getInstance().getFarm().canLevelUp()){
                 return false;
             }
             break;
     }
     return true;
    }

    public boolean canScrollUp(){
        return scrollOffset > 0;
    }
    public boolean canScrollDown(){
        // Scrolling down stops at offset 8, where the window shows items 8..19.
        return scrollOffset < 8;
    }

    public void showMessage(String message){
        messageBox = new MessageBox(this);
        messageBox.show(message, 0);
    }
    public int getCurrentPrice(){
        // Items 16, 17 and 19 get dearer as the farm grows, by step per planted slot, day or
        // level. Item 16 with price 100, step 50 and 3 planted costs 100 + 50 × 2 = 200. Item 18
        // and the seed items keep their base price.
        ShopItem item = visibleItems[visibleCursor];
        FarmField farm = FarmScene.getInstance().getFarm();
        switch (item.getIndex()){
            case 16:
                return item.getPrice() + item.getStep() * (farm.getPlantedCount() - 1);
            case 17:
                return item.getPrice() + item.getStep() * (farm.getDay() - 1);
            case 19:
                return item.getPrice() + item.getStep() * (farm.getLevel());
            default:
                return item.getPrice();
        }
    }

    /**
     * Checks the full item list, not the visible window.
     */
    protected boolean hasItems(){
        return shopItems != null && shopItems.length > 0;
    }




}
