/*
 * Callback for a finished swipe, given its start and end points and a direction code from 0 to 7.
 */
package module.ui.touch;

public interface DragListener {

    public void onSwipe(int sx, int sy, int ex, int ey);

    public void onDirection(int dir);
}
