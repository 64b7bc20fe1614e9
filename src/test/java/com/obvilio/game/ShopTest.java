/*
 * Tests the shop's seeds, land, house, pet and pet training, what each costs, and the messages it
 * gives when it refuses. The tests run in name order on one game started in a_, so the coins and
 * seeds carry from test to test. The shop screen opened in a_ is kept in a static field, and the
 * helpers move its cursor and press keys on it.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.obvilio.gameUtil.MessageBox;
import com.obvilio.shop.BuyConfirmScreen;
import com.obvilio.shop.BuyQuantityScreen;
import com.obvilio.shop.ShopItem;
import com.obvilio.shop.ShopScreen;

import module.ekernel.container.GameView;
import module.ui.touch.TouchItem;

/** The shop: seeds by the quantity, land, house, pet and pet training, and what it refuses. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends GameTest {

    /**
     * Set once in a_ and reused by every later test and helper.
     */
    static ShopScreen shop;

    static void moveTo(int index) {
        int cursor;
        // The cursor is read again after each press, so the loop ends on the target whatever
        // distance a key moves it; from 0 to 15 it presses DOWN while 4 or more items remain, then
        // RIGHT.
        while ((cursor = (Integer) get(shop, "cursor")) != index) {
            press(index - cursor >= 4 ? DOWN : cursor - index >= 4 ? UP : index > cursor ? RIGHT : LEFT);
        }
    }

    /** Fire on an item that the shop refuses: its message shows, then closes by itself. */
    static void refused(int index, String message) {
        moveTo(index);
        press(FIRE);
        // The refusal's message box is read right after the press, before it closes by itself.
        MessageBox box = (MessageBox) get(shop, "messageBox");
        assertNotNull(message, box);
        assertEquals(message, String.join("", (String[]) get(box, "lines")));
        waitFor("the message to close", () -> get(shop, "messageBox") == null);
    }

    /** Fire on land, house, pet or training, and yes. */
    static void buy(int index) {
        moveTo(index);
        press(FIRE);
        scene(BuyConfirmScreen.class);
        press(LEFT_SOFT);
        // Confirming returns to the shop; waiting for it makes the farm's new state visible to the
        // asserts.
        waitFor("the purchase", () -> GameView.scene == shop);
    }

    @Test
    public void a_seedsCostPriceTimesQuantityAndFillTheSeedBag() {
        newGame(false);
        openFarmMenu(7);
        shop = scene(ShopScreen.class);
        ShopItem[] items = (ShopItem[]) get(shop, "shopItems");
        // The last item is pet training, at 1000.
        assertEquals("20 items from the shop table", 20, items.length);
        assertEquals(1000, items[19].getPrice());
        assertEquals("训练宠物，更容易抓住偷菜的人", items[19].getDescription());
        trade(shop, 3);
        // Three seeds at 10 each leave 420 of the 450 coins.
        assertEquals(450 - 3 * 10, farm().getCoins());
        assertEquals(3, seeds(0));
        assertEquals("the seeds the game gave", 4, seeds(1));
    }

    @Test
    public void b_tooLittleMoneyIsRefused() {
        // At 160 a seed, 2 cost 320 and 3 would cost 480, more than the 420 coins, so the count
        // stops at 2 and a message shows.
        moveTo(15); // 160 a seed, 420 coins
        press(FIRE);
        BuyQuantityScreen quantity = scene(BuyQuantityScreen.class);
        press(RIGHT, 3);
        assertEquals("a third is more than the coins", 2, get(quantity, "count"));
        assertNotNull(get(quantity, "messageBox"));
        waitFor("the message to close", () -> get(quantity, "messageBox") == null);
        press(FIRE);
        waitFor("the purchase", () -> GameView.scene == shop);
        // 420 − 320 = 100.
        assertEquals(100, farm().getCoins());
        assertEquals(2, seeds(15));

        // At 120 a seed not even one is affordable with 100 coins, so the shop refuses before
        // asking for a quantity.
        refused(13, "金钱不足"); // 120 a seed
        assertEquals(100, farm().getCoins());
        assertEquals(0, seeds(13));

        // Land at 500 gets past the shop to the confirm screen, which then refuses it with 100
        // coins.
        moveTo(16); // land, 500
        press(FIRE);
        BuyConfirmScreen confirm = scene(BuyConfirmScreen.class);
        press(LEFT_SOFT);
        assertNotNull("现金不足", get(confirm, "messageBox"));
        waitFor("back in the shop", () -> GameView.scene == shop);
        assertEquals(0, farm().getPlantedCount());
        assertEquals(100, farm().getCoins());
    }

    @Test
    public void c_landHousePetAndTrainingChangeTheFarm() {
        // Tops the coins up to 20000, enough for everything below.
        farm().addCoins(20000 - 100);
        buy(16);
        assertEquals(1, farm().getPlantedCount());
        // Buying land opens plot 4, and the planted count goes from 0 to 1.
        assertEquals("a fifth plot opens", 1, farm().getSlotState(4));
        assertEquals(20000 - 500, farm().getCoins());

        buy(17);
        // The house costs 1000 and moves the day count from 0 to 1.
        assertEquals(1, farm().getDay());
        assertEquals(20000 - 500 - 1000, farm().getCoins());

        // Training is refused until a pet has been bought.
        refused(19, "你还没有宠物，请先购买宠物");
        assertFalse(farm().isOpen());
        buy(18);
        assertTrue(farm().isOpen());
        assertEquals(1, farm().getLevel());
        assertEquals(20000 - 500 - 1000 - 2000, farm().getCoins());
        // Only one pet can be owned, so a second purchase is refused.
        refused(18, "你已拥有宠物，无法购买了");

        buy(19);
        // Each training raises the pet's level by one, at 2000 a time.
        assertEquals(2, farm().getLevel());
        assertEquals(20000 - 500 - 1000 - 2000 - 2000, farm().getCoins());
    }

    @Test
    public void d_eachRefusesAtItsLimit() {
        // The farm is pushed to each limit directly, without going through the shop.
        while (farm().canAddSlot()) {
            farm().addSlot();
        }
        refused(16, "当前土地数量已达到最大");
        // The land limit is 12.
        assertEquals(12, farm().getPlantedCount());
        while (farm().hasDaysLeft()) {
            farm().nextDay();
        }
        refused(17, "当前房屋已达到最高等级");
        // The house limit is 3.
        assertEquals(3, farm().getDay());
        while (farm().canLevelUp()) {
            farm().levelUp();
        }
        refused(19, "宠物的机敏程度已达到最高了");
        // The pet's level limit is 4.
        assertEquals(4, farm().getLevel());
    }

    @Test
    public void e_aTapMovesTheCursorThatTheKeysFire() {
        moveTo(12); // the list scrolled by two rows: the eighth cell shows item 15
        TouchItem cell = shop.findItem(7);
        // The tap lands just inside the cell's top-left corner, which moves the cursor to item 15
        // and opens its quantity screen.
        tap((Integer) get(cell, "left") + 1, (Integer) get(cell, "top") + 1);
        scene(BuyQuantityScreen.class);
        // Cancelling the quantity screen returns to the shop with the cursor still on item 15.
        press(RIGHT_SOFT);
        waitFor("back in the shop", () -> GameView.scene == shop);
        int coins = farm().getCoins();
        trade(shop, 1);
        // Item 15 goes from the 2 seeds bought in b_ to 3, and item 12, where the keys left the
        // cursor, gets none.
        assertEquals(3, seeds(15));
        assertEquals(0, seeds(12));
        assertEquals(coins - 160, farm().getCoins());
    }
}
