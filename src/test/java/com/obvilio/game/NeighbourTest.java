package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import module.ekernel.container.GameView;

/** Visiting and raiding the neighbours, and the thieves that raid the player's farm. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NeighbourTest extends GameTest {

    static FarmField neighbour(int index) {
        return FarmScene.getInstance().getActor(index);
    }

    /** From the farm: the neighbours list, then the neighbour's farm. */
    static void visit(int choice) {
        openFarmMenu(0);
        CropSelectScreen list = scene(CropSelectScreen.class);
        // The list holds three neighbours.
        assertEquals("the three neighbours", 3, ((int[]) get(list, "choices")).length);
        press(RIGHT, choice);
        press(FIRE);
        PlantScreen visit = scene(PlantScreen.class);
        // Choice n opens actor n + 1.
        assertSame(neighbour(choice + 1), get(visit, "farm"));
        assertSame(FarmScene.getInstance(), get(visit, "returnScreen"));
    }

    /** On the neighbour's farm: fire on the plot, waiting for the hand's message to show and close. */
    static void take(int plot, String message) {
        press(LEFT, plot);
        press(FIRE);
        // take reads neighbour 1's dialog, so it serves only visits to choice 0.
        waitFor(message, () -> message.equals(text(get(neighbour(1), "dialog"))));
        waitFor("the message to close", () -> get(neighbour(1), "dialog") == null);
    }

    @Test
    public void a_eachVisitShowsThatNeighboursFarmWithTheWipe() {
        newGame(false);
        waitForFarm();
        openFarmMenu(1); // sowing starts the neighbours' farming
        scene(MenuScreen.class);
        press(FIRE);
        scene(PlantScreen2.class);
        press(FIRE);
        waitFor("sowing plot 0", () -> farm().getCrop(0) != null);
        press(LEFT);
        press(FIRE);
        waitFor("sowing plot 1", () -> farm().getCrop(1) != null);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        waitFor("the neighbours to plant", () -> neighbour(1).getCrop(0) != null && neighbour(1).getCrop(1) != null);

        for (int choice = 0; choice < 3; choice++) {
            visit(choice);
            // Checked straight after arriving: scene waits only one frame, before the wipe has
            // ended.
            assertTrue("the wipe plays", PlantScreen.justEntered);
            waitFor("the wipe to end", () -> !PlantScreen.justEntered);
            press(RIGHT_SOFT);
            waitForFarm();
        }
    }

    @Test
    public void b_takingIsRefusedUnder500Coins() {
        Crop crop = neighbour(1).getCrop(0);
        // reset makes the crop ripe.
        crop.reset();
        visit(0);
        take(0, "金钱少于500！都已经快身无分文了，还想着不劳而获，还是赶快回去种地吧");
        assertFalse(crop.isFinished());
        assertTrue(farm().getHarvestCounts().isEmpty());
        // 450 is the new game's coins, under the 500 that taking requires.
        assertEquals(450, farm().getCoins());
    }

    @Test
    public void c_takingAMatureCropFillsTheWarehouse() {
        // Brings the coins from 450 to 1000.
        farm().addCoins(1000 - 450);
        Crop crop = neighbour(1).getCrop(0);
        fixRandom(1); // the neighbour has no pet: nothing stops the hand
        // Still on neighbour 1's farm from the previous test, with the cursor on plot 0, so no
        // visit is needed.
        press(FIRE);
        // The warehouse is keyed by crop id.
        waitFor("one of the crop taken", () -> harvest(crop.getId()) == 1);
        assertTrue(crop.isFinished());
        // Taking costs nothing.
        assertEquals(1000, farm().getCoins());
        press(RIGHT_SOFT);
    }

    @Test
    public void d_caughtByTheNeighboursPetCosts500() {
        neighbour(1).open(); // a pet: caught at a roll under 40
        Crop crop = neighbour(1).getCrop(1);
        crop.reset();
        visit(0);
        // 39 is the highest roll that still catches.
        fixRandom(39);
        take(1, "被宠物发现，采摘失败损失金钱500");
        assertFalse(crop.isFinished());
        // Caught: 1000 - 500.
        assertEquals(500, farm().getCoins());
        press(RIGHT_SOFT);
        waitForFarm();
    }

    @Test
    public void e_aThiefTakesARipeCropOfTheFarmWithoutAPet() {
        fixRandom(0); // even the lowest roll: no pet, no catch
        Crop crop = farm().getCrop(0);
        crop.reset();
        crop.ageTicks = 190; // the thieves come at 200
        // The thief's message shows on the player's own farm.
        waitFor("the thief", () -> "你的作物被人采摘了".equals(text(get(farm(), "dialog"))));
        waitFor("the crop taken", crop::isFinished);
    }

    @Test
    public void f_thePetCatchesTheThief() {
        farm().open(); // a pet: the thief gets away at a roll of 40 or more
        set(ThiefFarm.class, "thiefCooldown", 300);
        fixRandom(39);
        Crop crop = farm().getCrop(1);
        crop.reset();
        crop.ageTicks = 190;
        waitFor("the pet", () -> "你的宠物抓住了采摘你作物的人".equals(text(get(farm(), "dialog"))));
        // Caught, so the crop stays on the plot.
        assertFalse(crop.isFinished());
    }
}
