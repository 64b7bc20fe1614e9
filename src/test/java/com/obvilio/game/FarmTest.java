/*
 * Runs one new game without the tutorial through sowing, tending, harvesting, the shovel and
 * selling. The tests run in name order and share the game that a_ starts, so each test relies on
 * the plots, seeds and warehouse the one before it left.
 */
package com.obvilio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


import module.ekernel.container.GameView;

/** A new game without the tutorial: sow, tend and harvest, sell in the warehouse. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmTest extends GameTest {

    @Test
    public void a_newGameWithoutTheTutorial() {
        newGame(false);
        waitForFarm();
        assertFalse(FarmScene.tutorialMode);
        // A fresh game starts with 450 coins and one kind of seed in the bag: four of crop 1.
        assertEquals(450, farm().getCoins());
        assertEquals(1, farm().getSeedCounts().size());
        assertEquals(4, seeds(1));
        assertEquals("16 crops from the crop table", 16, FarmScene.cropTypes.length);
        assertEquals("菠萝", FarmScene.cropTypes[15].getName());
        // The last crop's stage durations, in the order the crop table gives them.
        assertArrayEquals(new int[] {10, 10, 10, 75}, FarmScene.cropTypes[15].getStageDurations());
    }

    @Test
    public void b_sowUntilTheLastSeedEmptiesTheList() {
        openFarmMenu(1);
        scene(MenuScreen.class);
        press(FIRE);
        PlantScreen2 plant = scene(PlantScreen2.class);
        for (int plot = 0; plot < 4; plot++) {
            // Each sowing uses one of the four seeds, so plot 0 leaves 3 and plot 3 leaves 0.
            int left = 3 - plot;
            press(FIRE);
            waitFor("sowing plot " + plot, () -> seeds(1) == left);
            assertEquals(2, farm().getSlotState(plot));
            assertEquals("a crop of the chosen seed", 1, farm().getCrop(plot).getId());
            // The fourth seed empties the bag and the game leaves the plant screen, so there is no
            // next plot to move to.
            if (plot < 3) {
                assertTrue(GameView.scene == plant);
                press(LEFT); // the next plot
            }
        }
        MenuScreen menu = scene(MenuScreen.class);
        assertTrue(farm().getSeedCounts().isEmpty());
        // A -1 in the first visible key marks an empty list.
        assertEquals("the list is empty", -1, ((int[]) get(menu, "visibleKeys"))[0]);
        press(RIGHT_SOFT);
        waitForFarm();
    }

    @Test
    public void c_tendAndHarvestACrop() {
        Crop crop = farm().getCrop(0);
        // Plot 0 was sown in b_; at stage 1 it asks for water, and at stage 2 for fertilizer.
        waitFor("the crop to need water", crop::isWatering);
        assertEquals(1, crop.getStage());
        openFarmMenu(3);
        scene(PlantScreen2.class);
        press(FIRE);
        waitFor("watering", () -> !crop.isWatering());
        waitFor("the crop to need fertilizer", crop::isFertilizing);
        assertEquals(2, crop.getStage());
        press(RIGHT_SOFT);

        openFarmMenu(4);
        scene(PlantScreen2.class);
        press(FIRE);
        waitFor("fertilizing", () -> !crop.isFertilizing());
        waitFor("the crop to ripen", crop::isMature);
        press(RIGHT_SOFT);

        openFarmMenu(5);
        scene(PlantScreen2.class);
        press(FIRE);
        // The harvest removes the crop, and the warehouse gets a quantity between 2 and 4.
        waitFor("the harvest", () -> farm().getCrop(0) == null);
        assertTrue("2 to 4 in the warehouse", harvest(1) >= 2 && harvest(1) <= 4);
        // A harvested plot goes back to state 1, empty, from state 2, sown.
        assertEquals(1, farm().getSlotState(0));
        press(RIGHT_SOFT);
    }

    @Test
    public void d_theShovelAsksFirstForALivingCrop() {
        openFarmMenu(2);
        PlantScreen2 plant = scene(PlantScreen2.class);
        // Plot 1 still has its crop from b_, so the shovel asks before clearing it.
        press(LEFT); // plot 1
        press(FIRE);
        scene(ConfirmDialog.class);
        press(RIGHT_SOFT); // no
        scene(PlantScreen2.class);
        assertTrue(farm().getCrop(1) != null);
        press(FIRE);
        scene(ConfirmDialog.class);
        press(LEFT_SOFT); // yes
        waitFor("the plot cleared", () -> farm().getCrop(1) == null);
        assertEquals(1, farm().getSlotState(1));
        // Clearing a plot keeps the player on the same plant screen.
        assertTrue(GameView.scene == plant);
        press(RIGHT_SOFT);
    }

    @Test
    public void e_sellingGivesSellValueTimesQuantity() {
        int coins = farm().getCoins();
        int stock = harvest(1);
        openFarmMenu(6);
        SellScreen sell = scene(SellScreen.class);
        trade(sell, 2);
        // Selling 2 with 白菜 worth 9 each adds 18 coins.
        assertEquals("2 x the sell value of 白菜", coins + 2 * 9, farm().getCoins());
        assertEquals(stock - 2, harvest(1));
        // Plot 0 stays empty after c_ harvested it.
        assertNull(farm().getCrop(0));
    }
}
