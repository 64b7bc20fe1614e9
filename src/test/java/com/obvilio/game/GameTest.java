package com.obvilio.game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.obvilio.gLogo.LogoAnimation;
import com.obvilio.menu.TitleScreen;
import com.obvilio.shop.BuyQuantityScreen;
import com.obvilio.shop.ShopScreen;

import module.ekernel.container.GameView;

/**
 * Starts the game as the host does (GMidlet in MicroEmulator, headless, record stores in memory)
 * and drives it with the host's key and pointer events, waiting on its frames.
 * Each test class runs in a JVM of its own, since the game keeps its state in statics.
 */
public abstract class GameTest {

    // key codes as the host sends them
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameView view;

    @BeforeClass
    public static void startGame() {
        // The system class loader lets the test's static reads see the game's own classes. The
        // 320x240 screen fixes the tap coordinates the tests use.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240",
                GMidlet.class.getName()});
        // hudSprites is set once the game has loaded, so it marks the start.
        waitFor("the game's start", () -> FarmScene.hudSprites != null);
        view = GameView.getInstance();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Each wait gives up after 30 seconds and polls every 10 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // On a timeout the failure names the scene that was showing.
            assertTrue("timed out waiting for " + what + " on " + GameView.scene, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitFrames(int frames) {
        // Counts from the frames painted so far, so the wait is relative to now.
        int end = view.paintCount + frames;
        waitFor(frames + " frames", () -> view.paintCount >= end);
    }

    /** A key held for two frames: KeyInput forgets a key on its release. */
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        // Two frames held make sure the game reads the key in at least one update before the
        // release.
        waitFrames(2);
        display().keyReleased(keyCode);
        // One frame after the release, so the next press is seen as a new key.
        waitFrames(1);
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        waitFrames(2);
        display().pointerReleased(x, y);
        waitFrames(1);
    }

    /** In the shop or the warehouse: fire on the item under the cursor, the quantity, and back once done. */
    static void trade(ShopScreen screen, int quantity) {
        press(FIRE);
        scene(BuyQuantityScreen.class);
        // Each RIGHT adds one to the quantity, so quantity presses give that quantity.
        press(RIGHT, quantity);
        press(FIRE);
        // Done only when back on the screen and its message has closed.
        waitFor("the trade", () -> GameView.scene == screen && screen.messageBox == null);
    }

    /** Waits for a scene of this type, and for the end of the frame that brought it. */
    static <T> T scene(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(GameView.scene));
        T scene = type.cast(GameView.scene);
        // One more frame, so the frame that brought the scene has finished.
        waitFrames(1);
        return scene;
    }

    /** Waits for the sound question after the splash. */
    static void waitForSoundQuestion() {
        waitFor("the sound question", () -> {
            // Fully qualified because com.obvilio.menu.TitleScreen is imported under the same
            // simple name.
            Object logo = GameView.scene instanceof com.obvilio.game.TitleScreen ? get(GameView.scene, "logo") : null;
            return logo instanceof LogoAnimation && (Integer) get(logo, "step") > 3;
        });
    }

    /** Waits until the main menu has come in and answers to keys. */
    static TitleScreen mainMenu() {
        TitleScreen menu = scene(TitleScreen.class);
        waitFor("the main menu's buttons", () -> (Integer) get(menu, "state") == 1);
        return menu;
    }

    /** From the main menu: menu item {@code index} (0 start, 1 continue, ... 6 exit). */
    static void chooseMenuItem(int index) {
        TitleScreen menu = mainMenu();
        while ((Integer) get(menu, "menuIndex") != index) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** From the sound question: a new game, with or without the tutorial. */
    static void newGame(boolean tutorial) {
        waitForSoundQuestion();
        press(RIGHT_SOFT);
        chooseMenuItem(0);
        scene(ConfirmDialog.class);
        // Left soft answers yes, right soft no.
        press(tutorial ? LEFT_SOFT : RIGHT_SOFT);
        scene(FarmScene.class);
    }

    /** Waits until the farm takes keys: no fade, no message, the side menu at rest. */
    static void waitForFarm() {
        FarmScene farm = scene(FarmScene.class);
        // isAtScrollLimit is private, so it is reached through call.
        waitFor("the farm to take keys", () -> GameView.scene == farm && !farm.isBlocked() && farm.isNoOverlay()
                && (Boolean) call(farm, "isAtScrollLimit"));
    }

    /** On the farm: the side menu item (0 neighbours, 1 sow, 2 shovel, 3 water, 4 fertilize, 5 harvest,
     * 6 warehouse, 7 shop) and fire. */
    static void openFarmMenu(int index) {
        waitForFarm();
        toFarmMenu(index);
        press(FIRE);
    }

    static void toFarmMenu(int index) {
        while ((Integer) get(FarmScene.getInstance(), "menuIndex") != index) {
            press(DOWN);
        }
    }

    static Farm farm() {
        return FarmScene.getInstance().getFarm();
    }

    static int seeds(int crop) {
        // A crop missing from the map counts as 0.
        Integer count = (Integer) farm().getSeedCounts().get(crop);
        return count == null ? 0 : count;
    }

    static int harvest(int crop) {
        Integer count = (Integer) farm().getHarvestCounts().get(crop);
        return count == null ? 0 : count;
    }

    /** The text of a message box. */
    static String text(Object box) {
        // Null when there is no box, so the callers' constant.equals comparisons just stay false.
        return box == null ? null : String.join("", (String[]) get(box, "lines"));
    }

    /** From now on every random number the game draws is {@code value}. */
    static void fixRandom(int value) {
        set(com.obvilio.gameUtil.GameHelper.class, "random", new java.util.Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    /** A field of an object, or a static field of a class, found in its class or a superclass. */
    static Object get(Object target, String name) {
        try {
            // A Class target means a static field, read with a null receiver.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object target, String name) {
        try {
            // Unlike field, this looks only in the object's own class, not in its superclasses.
            java.lang.reflect.Method method = target.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        // Walks up from the class to Object until the field is found.
        for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); type != null;
                type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // No class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }
}
