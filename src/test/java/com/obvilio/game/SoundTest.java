/*
 * Checks sound: answering yes to the sound question turns sound on and starts the title music, and
 * the main menu's sound item turns it off and on again. The second test runs on the main menu the
 * first one left.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.obvilio.gameUtil.GameHelper;

import module.sound.SoundPlayer;

/** The sound question answered "yes" by the left soft key, and the main menu's sound item. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest extends GameTest {

    static SoundPlayer player() {
        return (SoundPlayer) get(GameHelper.class, "soundPlayer");
    }

    @Test
    public void a_yesTurnsSoundOnAndPlaysTheTitleMusic() {
        waitForSoundQuestion();
        assertFalse(player().isPlaying());
        press(LEFT_SOFT);
        mainMenu();
        assertTrue(GameHelper.isSoundOn());
        assertTrue(player().isPlaying());
        // Track 0 of the sound player is the title music.
        assertEquals("the title music", 0, get(player(), "currentIndex"));
    }

    @Test
    public void b_soundItemTurnsItOffAndOn() {
        // Sound is on after a_, so the first press of item 3 turns it off and FIRE on the same
        // item turns it back on.
        chooseMenuItem(3);
        assertFalse(GameHelper.isSoundOn());
        assertFalse(player().isPlaying());
        press(FIRE);
        assertTrue(GameHelper.isSoundOn());
        assertTrue(player().isPlaying());
    }
}
