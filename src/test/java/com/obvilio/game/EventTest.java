package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.obvilio.littleGame.FruitCatchGame;
import com.obvilio.littleGame.MoleHoleGame;

/** The random events and their mini games, and the ranks that money brings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventTest extends GameTest {

    // the keys of holes 0..8: r, up, y, left, fire, right, v, down, n
    static final int[] HOLE_KEYS = {'r', UP, 'y', LEFT, FIRE, RIGHT, 'v', DOWN, 'n'};

    /** Brings the game time to the event, which asks; yes starts the mini game. */
    static void event(int time, String question) {
        // Methods run in name order and share the game's static state, so this starts from
        // wherever the previous test left the farm.
        waitForFarm();
        set(FarmScene.class, "gameTime", time - 2);
        // gameTime is set two short of the event, so the farm's own ticks cross it and open the
        // question.
        ConfirmDialog dialog = scene(ConfirmDialog.class);
        assertEquals(question, String.join("", (String[]) get(dialog, "lines")));
        // The left soft key answers yes.
        press(LEFT_SOFT);
    }

    @Test
    public void a_theMoleEventPlaysTheMoleGameAndPaysItsScore() {
        newGame(false);
        event(3000, "你的农场受到地鼠袭击，是否回去保卫农场");
        MoleHoleGame game = scene(MoleHoleGame.class);
        waitFor("the rules and the keys", () -> (Integer) get(game, "gameState") == 2);
        set(game, "time", 60);
        waitFor("a mole up", () -> (Integer) get(game, "status") == 1);
        // HOLE_KEYS maps the hole index that the mole is in to the key that hits it.
        press(HOLE_KEYS[(Integer) get(game, "mole")]);
        assertEquals("a hit", 1, get(game, "count"));
        waitFor("the score", () -> (Integer) get(game, "gameState") == 3);
        int coins = farm().getCoins();
        press(FIRE);
        scene(FarmScene.class);
        // One hit pays 10 coins.
        assertEquals(coins + 10, farm().getCoins());
    }

    @Test
    public void b_theLocustEventPlaysTheFruitGameAndPaysItsScore() {
        fixRandom(2); // every column drops a pea at once: the cart in the middle catches one a fall
        event(6000, "大批蝗虫袭击你的农场，是否回到农场保卫农作物");
        FruitCatchGame game = scene(FruitCatchGame.class);
        waitFor("the rules, the keys and the scores", () -> (Integer) get(game, "status") == 3);
        set(game, "time", 80);
        waitFor("the score", () -> (Integer) get(game, "status") == 4);
        int score = (Integer) get(game, "count");
        // The score comes in steps of 30, so at least one pea was caught and the total is a
        // multiple of 30.
        assertTrue("peas caught: " + score, score >= 30 && score % 30 == 0);
        int coins = farm().getCoins();
        press(FIRE);
        scene(FarmScene.class);
        // The coins rise by exactly the score.
        assertEquals(coins + score, farm().getCoins());
    }

    @Test
    public void c_ranksAt50000And300000Coins() {
        waitForFarm();
        assertEquals(1, farm().rank);
        // Adds the difference, so the coins land exactly on 50000.
        farm().addCoins(50000 - farm().getCoins());
        waitFor("富农", () -> farm().rank == 2);
        assertEquals("你的资产达到50000,恭喜你已经荣升为富农",
                text(get(FarmScene.getInstance(), "activeOverlay")));
        waitForFarm();
        // One coin short of 300000; three frames show that the rank stays at 2 below the
        // threshold.
        farm().addCoins(300000 - farm().getCoins() - 1);
        waitFrames(3);
        assertEquals(2, farm().rank);
        // The last coin reaches 300000 exactly and gives rank 3.
        farm().addCoins(1);
        waitFor("地主", () -> farm().rank == 3);
    }
}
