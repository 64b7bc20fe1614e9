/*
 * Drives the game from launch to the main menu and through the menu's help, about and exit items,
 * checking scene fields by name. The methods run in name order and share the running game, so each
 * one starts where the previous one left it: the first answers the sound question, and the later
 * ones begin at the main menu with index 0.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.obvilio.gameUtil.GameHelper;
import com.obvilio.menu.HelpAboutScreen;
import com.obvilio.menu.PromoScreen;
import com.obvilio.menu.TitleScreen;

import module.ekernel.container.GameView;

/** The start (splash, sound question answered "no" by a tap) and the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTest {

    @Test
    public void a_splashThenSoundQuestionThenMainMenu() {
        com.obvilio.game.TitleScreen title = scene(com.obvilio.game.TitleScreen.class);
        // The splash counts as shown once its logo exists and its step has reached 1.
        waitFor("the splash", () -> get(title, "logo") != null && (Integer) get(get(title, "logo"), "step") == 1);
        waitForSoundQuestion();
        tap(300, 230); // the right bottom corner: "否"
        mainMenu();
        // Declining by the tap leaves sound off.
        assertFalse(GameHelper.isSoundOn());
        assertNotNull("the shared assets are loaded before the menu", FarmScene.iconSprites);
    }

    @Test
    public void b_menuItemsCycleOnLeftAndRight() {
        TitleScreen menu = mainMenu();
        assertEquals(0, get(menu, "menuIndex"));
        // Seven items wrap, so the seventh press gives 7 % 7 = 0, back to the first item.
        for (int i = 1; i <= 7; i++) {
            press(RIGHT);
            assertEquals(i % 7, get(menu, "menuIndex"));
        }
        // Left from index 0 wraps to the last item, 6.
        press(LEFT);
        assertEquals(6, get(menu, "menuIndex"));
        // Moves back to index 0 for the next test.
        press(RIGHT);
    }

    @Test
    public void c_helpAndAboutPageThroughTheirText() {
        chooseMenuItem(4);
        HelpAboutScreen help = scene(HelpAboutScreen.class);
        assertEquals("帮助", get(help, "title"));
        int pages = (Integer) get(help, "pageCount");
        assertTrue(pages > 1);
        // Each down press turns one page, so pages 2 to pageCount are reached in order.
        for (int page = 2; page <= pages; page++) {
            press(DOWN);
            assertEquals(page, get(help, "pageNumber"));
        }
        // Past the last page the number stays and the text counts as finished, and up then goes
        // back one page.
        press(DOWN);
        assertEquals("the last page stays", pages, get(help, "pageNumber"));
        assertTrue((Boolean) get(help, "textFinished"));
        press(UP);
        assertEquals(pages - 1, get(help, "pageNumber"));
        press(RIGHT_SOFT);
        mainMenu();

        chooseMenuItem(5);
        HelpAboutScreen about = scene(HelpAboutScreen.class);
        assertEquals("关于", get(about, "title"));
        assertTrue(((String) get(about, "text")).startsWith("开心农场"));
        assertEquals("the about text fits one page", 1, get(about, "pageCount"));
        press(DOWN);
        assertEquals("one page: the title shows, and no arrow", 1, get(about, "pageNumber"));
        press(RIGHT_SOFT);
        mainMenu();
    }

    @Test
    public void d_exitAsksThenShowsTheExitScreen() {
        chooseMenuItem(6);
        scene(ConfirmDialog.class);
        press(RIGHT_SOFT); // no
        mainMenu();
        // The menu is still on the exit item after the refusal, so fire asks again.
        press(FIRE);
        scene(ConfirmDialog.class);
        press(LEFT_SOFT); // yes
        PromoScreen promo = scene(PromoScreen.class);
        waitFor("the exit screen's logo", () -> get(promo, "logo") != null);
        assertTrue(GameView.scene instanceof PromoScreen);
    }
}
