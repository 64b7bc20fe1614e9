/*
 * Base scene holding a list of TouchItems that turns pointer events into item presses, releases
 * and swipe notifications. updatePointer routes each event: a drag in progress is logged, a
 * finished drag is classified into a direction code and sent to the DragListener, and a plain
 * press or release is offered to items in insertion order until one claims it. selectedId marks
 * the item drawn with focus, and a successful press moves it. Subclasses supply isFinished and
 * update.
 */
package module.ui.touch;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import module.ekernel.container.Scene;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;

public abstract class TouchContainer implements Scene {

    /**
     * Starts at 0; selectItem sets it to -1 when given an id that no item has.
     */
    protected int selectedId;
    protected Vector items = new Vector(20, 1);
    protected DragListener listener;
    protected boolean dragEnabled;
    /**
     * Code of the last swipe: 0 right, 1 left, 2 down, 3 up, 4 to 7 diagonal.
     */
    protected int dragDirection;

    public void render(Graphics g) {
        TouchItem item;

        for (int i = 0, size = items.size(); i < size; i++) {
            item = (TouchItem) items.elementAt(i);
            if (item.getId() == selectedId) {
                item.draw(g, true);
            } else {
                item.draw(g, false);
            }
        }
    }

    public abstract boolean isFinished();

    public void updateKeys(KeyInput input) {
    }

    public void updatePointer(PointerInput input) {
        // The first branch excludes released drags so they reach detectSwipe, and both drag checks
        // come before the plain release and press checks.
        if (input.isDragged() && !input.isDragReleased()) {
            logDrag(input.pointerX, input.pointerY, input.lastX, input.lastY);
        } else if (input.isDragReleased()) {
            detectSwipe(input.pointerX, input.pointerY, input.lastX, input.lastY);
            input.reset();
        } else if (input.isReleased()) {
            releaseAt(input.lastX, input.lastY);
        } else if (input.isPressed()) {
            pressAt(input.pointerX, input.pointerY);
        }
    }

    public void addItem(TouchItem item) {
        items.addElement(item);
    }

    public TouchItem findItem(int id) {
        TouchItem item;

        for (int i = 0, size = items.size(); i < size; i++) {
            item = (TouchItem) items.elementAt(i);
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public void selectItem(int id) {
        if (findItem(id) != null) {
            selectedId = id;
        } else {
            selectedId = -1;
        }
    }

    protected void pressAt(int x, int y) {
        Enumeration it = items.elements();
        TouchItem item = null;

        while (it.hasMoreElements()) {
            item = (TouchItem) it.nextElement();
            // Only the first item in insertion order whose bounds contain the point is pressed and
            // focused; later overlapping items are skipped.
            if (item.press(x, y)) {
                selectItem(item.getId());
                break;
            }
        }
    }

    protected void releaseAt(int x, int y) {
        Enumeration it = items.elements();
        TouchItem item = null;

        while (it.hasMoreElements()) {
            item = (TouchItem) it.nextElement();
            // release returns true for any hit, pressed or not, so the first containing item ends
            // the search.
            if (item.release(x, y)) {
                break;
            }
        }
    }

    protected void logDrag(int sx, int sy, int ex, int ey) {
        System.out.println("draging: sx = " + sx + " sy = " + sy + " ex = " + ex + " ey = " + ey);
    }

    protected void detectSwipe(int sx, int sy, int ex, int ey) {
        int dx, dy;

        if (!dragEnabled) {
            return;
        }

        dx = ex - sx;
        dx = (dx < 0) ? -dx : dx;

        dy = ey - sy;
        dy = (dy < 0) ? -dy : dy;

        // Moves of at most 10 pixels on both axes count as taps, so no direction is set and no
        // listener is told.
        if (dx <= 10 && dy <= 10) {
            return;
        }

        if (dx < dy) { // vertical: 2 when moving down, 3 when moving up
            // Example: start (0,0) and end (5,40) give dx 5 < dy 40 with dx < 10, so the code is
            // 2; with end (20,40) dx is 20, and computeDirection returns 5.
            if (dx < 10) {
                dragDirection = sy < ey ? 2 : 3;
            } else {
                dragDirection = computeDirection(sx, sy, ex, ey);
            }
        } else { // horizontal: 0 when moving right, 1 when moving left
            if (dy < 10) {
                dragDirection = sx < ex ? 0 : 1;
            } else {
                dragDirection = computeDirection(sx, sy, ex, ey);
            }
        }

        // notify drag listener
        if (listener != null) {
            listener.onSwipe(sx, sy, ex, ey);
            listener.onDirection(dragDirection);
        }
    }

    // diagonal direction codes 4..7
    protected int computeDirection(int sx, int sy, int ex, int ey) {
        // 4 is right and up, 5 right and down, 6 left and up, 7 left and down, with y growing
        // downward in screen coordinates.
        int dir = 0;

        if (sx < ex) {
            dir = sy < ey ? 5 : 4;
        } else {
            dir = sy < ey ? 7 : 6;
        }

        return dir;
    }

    public abstract void update();

}
