/*
 * Plays a new game's tutorial end to end with scripted key presses, checking FarmScene's static
 * tutorialStep and tutorialMode after each stage. farmSays and tend are the two repeated moves:
 * one waits for a numbered message on the farm and for it to close, and the other opens an action
 * menu on plot 0, applies it and returns. The path runs through the shop, sowing, watering,
 * fertilising, harvest, a neighbour visit, a sale and then free play. Several stops press the back
 * key early to check that the tutorial holds its step.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.obvilio.shop.ShopScreen;

import module.ekernel.container.GameView;

/** The tutorial, from its first message through the neighbour visit and the sale to free play. */
public class TutorialTest extends GameTest {

    /** Waits for the farm's message at the given step, then for it to close. */
    static void farmSays(int step, String message) {
        FarmScene scene = scene(FarmScene.class);
        // The message counts as shown only when the farm's active overlay carries exactly this
        // text, and the step is checked after it appears.
        waitFor(message, () -> message.equals(text(get(scene, "activeOverlay"))));
        assertEquals(step, FarmScene.tutorialStep);
        waitForFarm();
    }

    /** From the farm: the action menu on plot 0, and back once the crop is tended. */
    static void tend(int menu, java.util.function.BooleanSupplier done) {
        toFarmMenu(menu);
        press(FIRE);
        scene(PlantScreen2.class);
        press(FIRE);
        // The caller's condition decides when the action is done, for example the step reaching 7
        // after watering.
        waitFor("the action", done);
        press(RIGHT_SOFT);
    }

    @Test
    public void fromTheFirstMessageToFreePlay() {
        newGame(true);
        farmSays(0, "欢迎来到新手教学");
        assertTrue(FarmScene.tutorialMode);

        press(UP); // any key: go to the shop
        farmSays(1, "点击商店菜单，前往商店逛逛");
        // Menu item 7 is the shop that the message points to.
        assertEquals(7, get(FarmScene.getInstance(), "menuIndex"));
        press(FIRE);
        ShopScreen shop = scene(ShopScreen.class);
        assertEquals(2, FarmScene.tutorialStep);
        // Backing out before a purchase keeps the shop open and shows a prompt instead.
        press(RIGHT_SOFT); // leaving before buying
        waitFor("购买一种作物", () -> "购买一种作物".equals(text(shop.messageBox)));
        waitFor("the message to close", () -> shop.messageBox == null);
        trade(shop, 1);
        // Buying one kind leaves 240 coins, and the sale later adds 6, giving 246.
        assertEquals(240, farm().getCoins());
        press(RIGHT_SOFT);
        farmSays(3, "点击播种菜单，尝试种植作物吧");

        toFarmMenu(1);
        press(FIRE);
        scene(MenuScreen.class);
        press(FIRE);
        scene(PlantScreen2.class);
        press(FIRE);
        waitFor("sowing", () -> farm().getCrop(0) != null);
        // Frames painted when the seed went in, used to count the frames until the sprout.
        int sown = view.paintCount;
        scene(MenuScreen.class); // the only seed is gone
        press(RIGHT_SOFT);
        waitFor("the sprout", () -> farm().getCrop(0).getStage() == 1);
        assertTrue("a tick of growth a frame, not one for each farm", view.paintCount - sown >= 25);
        farmSays(6, "作物渴啦，点击浇水菜单给缺水的作物浇浇水");
        tend(3, () -> FarmScene.tutorialStep == 7);
        farmSays(8, "作物生长缓慢，点击施肥菜单为作物施肥");
        tend(4, () -> FarmScene.tutorialStep == 9);
        farmSays(10, "作物已经成熟，可以收获了");
        tend(5, () -> farm().getCrop(0) == null);
        assertEquals(2, harvest(0));

        waitForFarm();
        press(DOWN);
        farmSays(11, "也许邻居家的作物也成熟了，点击邻居菜单去邻居家逛逛吧");
        toFarmMenu(0);
        press(FIRE);
        CropSelectScreen neighbours = scene(CropSelectScreen.class);
        assertEquals(12, FarmScene.tutorialStep);
        waitFor("the neighbours' message", () -> get(neighbours, "dialog") == null);
        // Backing out here leaves the neighbours' screen current and the step at 12.
        press(RIGHT_SOFT); // leaving before the visit: the farm's hint waits for the farm
        assertSame(neighbours, GameView.scene);
        assertEquals(12, FarmScene.tutorialStep);
        press(FIRE);
        PlantScreen visit = scene(PlantScreen.class);
        assertEquals(13, FarmScene.tutorialStep);
        waitFor("his crop's message", () -> get(visit, "message") == null);
        // Backing out before taking the crop keeps the visit open and shows its message again.
        press(RIGHT_SOFT); // leaving before taking his crop
        assertSame(visit, GameView.scene);
        assertEquals("他的作物成熟了，趁他不在，快拿过来", text(get(visit, "message")));
        waitFor("the message to close", () -> get(visit, "message") == null);
        press(FIRE);
        waitFor("the neighbour's crop taken", () -> FarmScene.tutorialStep == 14);
        // Taking the neighbour's crop raises harvest(0) from 2 to 3.
        assertEquals(3, harvest(0));
        waitFor("the message on pets", () -> FarmScene.tutorialStep == 15);
        press(RIGHT_SOFT);
        farmSays(16, "快去邻居家看看");
        press(FIRE);
        farmSays(17, "快去仓库看看果实吧");

        toFarmMenu(6);
        press(FIRE);
        SellScreen sell = scene(SellScreen.class);
        press(RIGHT_SOFT); // leaving before selling
        waitFor("还犹豫什么", () -> "还犹豫什么，赶快卖掉果实换点钱".equals(text(sell.messageBox)));
        waitFor("the message to close", () -> sell.messageBox == null);
        trade(sell, 1);
        assertEquals(240 + 6, farm().getCoins());
        press(RIGHT_SOFT);
        farmSays(19, "可以通过存档随时记录下拥有的财富，不要让自己的辛苦白费哦");
        waitFor("the end of the tutorial", () -> !FarmScene.tutorialMode);
        assertEquals(20, FarmScene.tutorialStep);
        assertEquals(4, seeds(1));
        // The end of the tutorial also clears plot 0 of neighbour 1.
        assertNull("the neighbours' tutorial crops are gone", FarmScene.getInstance().getActor(1).getCrop(0));
    }
}
