/*
 * Covers the in-game menu's save, main menu and exit, continuing from a save, the pause, and touch
 * input. The tests run in name order on one game: a_ starts a tutorial, b_ returns to the main
 * menu, c_ starts a game without the tutorial and saves it. d_ and e_ play on that game, f_
 * changes it and then checks that continuing brings the save back, and g_ exits.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.obvilio.gameUtil.SaveManager;
import com.obvilio.menu.GameMenuScreen;
import com.obvilio.menu.PromoScreen;
import com.obvilio.menu.TitleScreen;
import com.obvilio.shop.ShopScreen;

import module.ekernel.container.GameView;

/** The in-game menu (save, main menu, exit), continuing a save, the pause, and touch. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameTest {

    /** From the farm: the in-game menu's item (0 back, 1 sound, 2 save, 3 help, 4 main menu, 5 exit) and fire. */
    static GameMenuScreen gameMenu(int index) {
        waitForFarm();
        press(LEFT_SOFT);
        GameMenuScreen menu = scene(GameMenuScreen.class);
        // The cursor starts on item 0, so index presses of DOWN reach the item.
        press(DOWN, index);
        press(FIRE);
        return menu;
    }

    static void saved(GameMenuScreen menu) {
        waitFor("储存成功", () -> "储存成功".equals(text(get(menu, "messageBox"))));
        waitFor("the message to close", () -> get(menu, "messageBox") == null);
        // Leaves the game menu for the farm once the message has closed.
        press(RIGHT_SOFT);
    }

    /** Sows the first seed in the bag on the plot, back on the farm. */
    static void sow(int plot) {
        openFarmMenu(1);
        scene(MenuScreen.class);
        press(FIRE);
        scene(PlantScreen2.class);
        // The cursor starts on plot 0, so plot presses of LEFT reach the plot.
        press(LEFT, plot);
        press(FIRE);
        waitFor("sowing", () -> farm().getCrop(plot) != null);
        // The first press leaves the plant screen and the second leaves the seed menu for the
        // farm.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
    }

    @Test
    public void a_savingIsRefusedInTheTutorial() {
        newGame(true);
        waitFor("the tutorial's first message", () -> !FarmScene.getInstance().isNoOverlay());
        waitForFarm();
        // Saving is refused while the tutorial runs, so no save exists afterwards.
        GameMenuScreen menu = gameMenu(2);
        waitFor("the refusal", () -> "教程中不可使用存档功能".equals(text(get(menu, "messageBox"))));
        assertFalse(SaveManager.hasSave(0));
        waitFor("the message to close", () -> get(menu, "messageBox") == null);
    }

    @Test
    public void b_backToTheMainMenuAsksFirst() {
        // The game menu from a_ is still open on item 2, so two more DOWN presses reach item 4,
        // the main menu.
        press(DOWN, 2);
        press(FIRE);
        scene(ConfirmDialog.class);
        press(LEFT_SOFT);
        mainMenu();
    }

    @Test
    public void c_saveThenOverwriteAfterAsking() {
        chooseMenuItem(0);
        scene(ConfirmDialog.class);
        press(RIGHT_SOFT); // no tutorial
        // A new game must not keep the tutorial's hint on the farm.
        assertTrue("no hint left from the tutorial", FarmScene.getInstance().isNoOverlay());
        sow(0);
        farm().getCrop(0).reset(); // ripe
        openFarmMenu(5);
        scene(PlantScreen2.class);
        press(FIRE);
        waitFor("the harvest", () -> farm().getCrop(0) == null);
        press(RIGHT_SOFT);
        // Plot 0 is sown again, so the save holds a sown plot and the harvest from before.
        sow(0);

        saved(gameMenu(2));
        assertTrue(SaveManager.hasSave(0));
        // A save already exists, so saving again asks before it overwrites.
        gameMenu(2);
        scene(ConfirmDialog.class);
        press(LEFT_SOFT);
        saved(scene(GameMenuScreen.class));
    }

    @Test
    public void d_theGamePausesWhenHiddenAndResumesOnTheRightSoftKey() {
        waitForFarm();
        FarmScene farm = FarmScene.getInstance();
        Display display = Display.getDisplay(FarmScene.midlet);
        // Making another Canvas current hides the game's view, as an incoming call would.
        display.setCurrent(new Canvas() { // a call comes in
            protected void paint(Graphics g) {
            }
        });
        waitFor("the pause", () -> GameView.scene instanceof PauseScreen); // no frames while hidden
        display.setCurrent(view);
        // Two frames after the view returns, the game is still paused and waits for the right soft
        // key.
        waitFrames(2);
        assertTrue(GameView.scene instanceof PauseScreen);
        press(RIGHT_SOFT);
        assertSame(farm, GameView.scene);
    }

    @Test
    public void e_aTapOnAButtonDoesWhatItsKeyDoes() {
        waitForFarm();
        // The screen is 320 by 240, and the soft-key buttons sit in the bottom strip at the left
        // and right edges.
        tap(10, 230); // the left button: the in-game menu
        scene(GameMenuScreen.class);
        tap(300, 230); // the right button: back
        scene(FarmScene.class);
        waitForFarm();
        // Side menu rows are 28 pixels high, so the centre of row 7, the shop, is at 7 × 28 + 14 =
        // 210.
        tap(300, 7 * 28 + 14); // the side menu's shop
        scene(ShopScreen.class);
        tap(300, 230);
        scene(FarmScene.class);
    }

    @Test
    public void f_continueRestoresTheSave() {
        // The counts as saved in c_, read before the farm is changed.
        int coins = farm().getCoins();
        int seeds = seeds(1);
        int harvest = harvest(1);
        sow(1);
        openFarmMenu(6); // sell one
        SellScreen sell = scene(SellScreen.class);
        trade(sell, 1);
        press(RIGHT_SOFT);
        // Sowing used a seed, and selling changed both the coins and the warehouse, so every count
        // differs from the save.
        assertTrue(farm().getCoins() != coins && seeds(1) != seeds && harvest(1) != harvest);

        gameMenu(4);
        scene(ConfirmDialog.class);
        press(LEFT_SOFT);
        // Item 1 on the main menu continues from the save.
        chooseMenuItem(1);
        scene(FarmScene.class);
        assertEquals(coins, farm().getCoins());
        assertEquals(seeds, seeds(1));
        assertEquals(harvest, harvest(1));
        // Plot 0 was sown before the save, while plot 1 was sown after it and so comes back empty.
        assertEquals(2, farm().getSlotState(0));
        assertEquals(1, farm().getCrop(0).getId());
        assertEquals(1, farm().getSlotState(1));
        assertNull(farm().getCrop(1));
    }

    @Test
    public void g_exitAsksThenShowsTheExitScreen() {
        gameMenu(5);
        scene(ConfirmDialog.class);
        press(LEFT_SOFT);
        // Confirming exit shows the exit screen.
        scene(PromoScreen.class);
    }
}
