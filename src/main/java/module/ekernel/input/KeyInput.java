/*
 * Turns device key codes into single-bit game key flags, keeping the latest as currentKey and
 * queuing presses in a small ring buffer. Presses and repeats push a key; a release clears only
 * the current key and key state and leaves queued keys in place.
 */
package module.ekernel.input;

/**
 * 键盘事件
 * 
 */
public class KeyInput {
    private static KeyInput instance;

    public static KeyInput getInstance() {
        if (instance == null) {
            instance = new KeyInput();
        }
        return instance;
    }

    // 按键缓冲大小
    protected int bufferSize = 3;
    // 当前按键状态
    protected int currentKey;
    // 等待处理的按键索引
    protected int writeIndex;
    /**
     * The read and write indices are equal when the buffer is empty; pushKey keeps them from
     * meeting after a write, so at most bufferSize minus one keys wait.
     */
    protected int readIndex;
    // 等待处理的按键缓冲
    protected int[] keyBuffer;
    // 键状态
    protected int keyState;
    // 最近一次物理输入的键
    protected int lastRawKey;
    /**
     * Not set here; reset clears it.
     */
    protected boolean keyHeld;

    private KeyInput() {
        initBuffer(3);
    }

    public void onKeyPressed(int keyCode) {
        lastRawKey = keyCode;
        currentKey = mapKeyCode(keyCode);
        pushKey(currentKey);
    }

    public void onKeyReleased(int keyCode) {
        currentKey = 0;
        keyState = 0;
    }

    public int getCurrentKey() {
        return currentKey;
    }

    public void setCurrentKey(int key) {
        currentKey = key;
    }

    public void reset() {
        // Setting both indices equal empties the buffer; keyState is left as it is.
        currentKey = readIndex = writeIndex = 0;
        keyHeld = false;
    }

    /**
     * Replaces the buffer and drops any waiting keys; size must be at least 1 or the first push
     * fails.
     */
    public void initBuffer(int size) {
        writeIndex = readIndex = 0;
        bufferSize = size;
        keyBuffer = new int[bufferSize];
    }

    public void pushKey(int keyCode) {
        keyBuffer[writeIndex] = keyCode;
        writeIndex++;
        if (writeIndex >= bufferSize) {
            writeIndex = 0;
        }
        // 缓冲满时丢弃最旧的按键
        if (writeIndex == readIndex) {
            // With size 3 and nothing read, pushing a, b and c moves the write index to 1, 2, then
            // 0, meeting read index 0, which advances to 1, so a is lost and b and c remain.
            readIndex++;
            if (readIndex >= bufferSize) {
                readIndex = 0;
            }
        }
    }

    /**
     * Each code maps to one bit so callers can test keys with masks, such as 1, 2, 4 and 8 for
     * left, right, up and down; any unlisted code gives 0.
     */
    protected int mapKeyCode(int keyCode) {
        int key = 0;
        switch (keyCode) {
            // 右软键
            case -7:
                key = 524288;
                break;

            // 左软键
            case -6:
                key = 262144;
                break;

            // Several raw codes share one flag, so an action works from either its negative device
            // code or its listed positive codes.
            case -5:
            case 53:
            case 103:
                key = 16;
                break;

            // 方向键
            case -4: // 右
            case 104:
                key = 2;
                break;
            case -3: // 左
            case 102:
                key = 1;
                break;
            case -2: // 下
            case 98:
                key = 8;
                break;
            case -1: // 上
            case 116:
                key = 4;
                break;

            case 106:
                key = 256;
                break;
            case 109:
                key = 512;
                break;
            case 110:
                key = 131072;
                break;
            case 114:
                key = 1024;
                break;
            case 117:
                key = 128;
                break;
            case 118:
                key = 32768;
                break;
            case 121:
                key = 4096;
                break;

            default:
                key = 0;
                break;
        }
        return key;
    }
}
