/*
 * Rectangular touch target that hit-tests pointer coordinates and passes press, focus, release and
 * draw calls to its TouchListener along with its id. pressed stays 1 between a press inside the
 * bounds and a release inside them, and onRelease fires only when that earlier press happened. The
 * neighbour links are only stored here.
 */
package module.ui.touch;

import javax.microedition.lcdui.Graphics;

public class TouchItem {

    protected int id;
    protected int left, top, width, height;
    /**
     * 1 while pressed and 0 otherwise; it is passed to drawItem so the listener can draw the
     * pressed state.
     */
    protected int pressed = 0;
    protected TouchItem upItem, downItem, leftItem, rightItem;
    protected TouchListener listener;

    public TouchItem(int id, TouchListener listener) {
        this.id = id;
        this.listener = listener;
    }

    public void setNeighbors(TouchItem up, TouchItem down, TouchItem left, TouchItem right) {
        this.upItem = up;
        this.downItem = down;
        this.leftItem = left;
        this.rightItem = right;
    }

    public void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public boolean press(int x, int y) {
        if (contains(x, y)) {
            pressed = 1;
            if (listener != null) {
                listener.onPress(id, x, y);
                listener.onFocus(id);
            }
            return true;
        }

        return false;
    }

    public boolean release(int x, int y) {
        if (contains(x, y)) {
            // A release inside the bounds with no earlier press still claims the event but
            // notifies no one.
            if (pressed == 0) {
                return true;
            }

            pressed = 0;
            if (listener != null) {
                listener.onRelease(id);
            }
            return true;
        }
        return false;
    }

    public void draw(Graphics g, boolean focus) {
        if (listener != null) {
            listener.drawItem(g, id, pressed, focus);
        }
    }

    public int getId() {
        return id;
    }

    protected boolean contains(int x, int y) {
        // Edges are inclusive: with left 10 and width 20, x from 10 to 30 hits, so the area is one
        // pixel wider and taller than the size.
        return x >= left && x <= (left + width) && y >= top && y <= (top + height);
    }
}
