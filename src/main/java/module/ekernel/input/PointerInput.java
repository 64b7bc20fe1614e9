package module.ekernel.input;

/**
 * 指针(触屏)输入状态
 */
public class PointerInput {
    private static PointerInput instance;

    public static PointerInput getInstance() {
        if (instance == null) {
            instance = new PointerInput();
        }
        return instance;
    }

    // 输入状态常量
    private static final int STATE_PRESSED = 0b00000001;
    private static final int STATE_RELEASED = 0b00000010;
    private static final int STATE_DRAGGED = 0b00000100; // 拖拽中
    private static final int STATE_DRAG_RELEASED = 0b00001000; // 拖拽后释放

    // 当前输入状态标志 (多个状态可叠加)
    private int state;

    public int pointerX;
    public int pointerY;

    public int lastX;
    public int lastY;

    /**
     * 按下事件
     * 
     * @param x 坐标
     * @param y 坐标
     */
    public final void onPressed(int x, int y) {
        // A press replaces all flags, clearing stale release and drag bits. The press point goes
        // to pointerX/Y, while moves and releases use lastX/Y.
        state = STATE_PRESSED;
        pointerX = x;
        pointerY = y;
    }

    /**
     * 释放事件
     * 
     * @param x 坐标
     * @param y 坐标
     */
    public final void onReleased(int x, int y) {
        // After a drag, DRAGGED stays set and DRAG_RELEASED is added. Otherwise the state becomes
        // RELEASED alone, clearing PRESSED.
        if ((state & STATE_DRAGGED) != 0) {
            state |= STATE_DRAG_RELEASED;
        } else {
            state = STATE_RELEASED;
        }
        lastX = x;
        lastY = y;
    }

    /**
     * 拖拽事件
     * 
     * @param x 坐标
     * @param y 坐标
     */
    public final void onDragged(int x, int y) {
        // Adds to the flags, so PRESSED stays set while dragging.
        state |= STATE_DRAGGED;
        lastX = x;
        lastY = y;
    }

    /**
     * 检查是否处于按下状态
     * 
     * @return 是否按下
     */
    public boolean isPressed() {
        return (state & STATE_PRESSED) != 0;
    }

    /**
     * 检查是否处于释放状态
     * 
     * @return 是否释放
     */
    public boolean isReleased() {
        return (state & STATE_RELEASED) != 0;
    }

    /**
     * 检查是否在拖拽
     * 
     * @return 是否拖拽中
     */
    public boolean isDragged() {
        return (state & STATE_DRAGGED) != 0;
    }

    /**
     * 检查是否在拖拽后释放
     * 
     * @return 是否拖拽后释放
     */
    public boolean isDragReleased() {
        return (state & STATE_DRAG_RELEASED) != 0;
    }

    /**
     * 重置输入状态
     */
    public void reset() {
        // Clears flags only; coordinates keep their last values.
        state = 0;
    }
}
