/*
 * Per-paint hooks of the active scene: render, input updates, then update once isFinished returns
 * true.
 */
package module.ekernel.container;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;

public interface Scene {
    void updateKeys(KeyInput e);
    void updatePointer(PointerInput e);

    void render(Graphics g);

    boolean isFinished();
    void update();
}
