/*
 * Receives events and draw requests for TouchItems by id, with pressed given as 1 or 0.
 */
package module.ui.touch;

import javax.microedition.lcdui.Graphics;

public interface TouchListener {

    public void onPress(int id, int x, int y);

    public void onFocus(int id);

    public void onRelease(int id);

    public void drawItem(Graphics g, int id, int pressed, boolean focus);
}
