/*
 * Full-screen canvas, created once, that drives the current scene: each paint renders the scene,
 * then hands it the shared key and pointer state, then calls update if the scene reports it is
 * finished. Input callbacks only record events into the input singletons, so scenes see them at
 * the next paint. The painting flag lets the loop thread skip repaints while one is in progress.
 */
package module.ekernel.container;

import com.obvilio.game.FarmScene;
import com.obvilio.game.TitleScreen;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;

public class GameView extends Canvas {
    private static GameView instance;

    private Stack scenes = new Stack<>();

    /**
     * The active scene, shared statically; it starts as the title screen.
     */
    public static Scene scene;

    private KeyInput keyInput;
    private PointerInput pointerInput;

    /**
     * volatile because paint runs on the UI thread while the loop thread reads it through isIdle.
     */
    private volatile boolean painting;

    public Font font;
    public int paintCount;

    public static GameView getInstance() {
        if (instance == null) {
            instance = new GameView();
        }
        return instance;
    }

    private GameView() {
        setFullScreenMode(true);
        keyInput = KeyInput.getInstance();
        pointerInput = PointerInput.getInstance();

        painting = false;

        scene = new TitleScreen();
    }

    @Override
    protected void paint(Graphics g) {
        painting = true;

        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        g.setFont(font);

        paintCount++;
        try {
            if (scene == null) {
                // Drawn only when no scene is set.
                g.drawString("\u6924\u7538\u6f70\u93cd\u581c\u8d1f\u7ecc\u8f70\u7c21!!!!", 10, 10, Graphics.TOP | Graphics.LEFT);
            } else {
                scene.render(g);

                // Input is read after rendering, so a key pressed now affects the next frame's
                // drawing.
                scene.updateKeys(keyInput);
                scene.updatePointer(pointerInput);

                if (scene.isFinished()) {
                    scene.update();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared after the catch, so an exception in a scene cannot leave the view marked busy
        // and stall the loop.
        painting = false;
    }

    public void keyPressed(int keyCode) {
        keyInput.onKeyPressed(keyCode);
    }

    public void keyRepeated(int keyCode) {
        // Repeats count as fresh presses, so a held key keeps adding to the key buffer.
        keyInput.onKeyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        keyInput.onKeyReleased(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        pointerInput.onPressed(x, y);
    }

    protected void pointerReleased(int x, int y) {
        pointerInput.onReleased(x, y);
    }

    protected void pointerDragged(int x, int y) {
        pointerInput.onDragged(x, y);
    }

    // 画布离开屏幕时调用
    protected void hideNotify() {
        FarmScene.pushPauseScreen();
    }

    /**
     * 将场景压入场景栈。
     *
     * @param newScene 要压入的场景
     */
    public void pushScene(Scene newScene) {
        scenes.push(newScene);
    }

    public boolean isIdle() {
        return !painting;
    }
}
