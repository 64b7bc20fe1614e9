/*
 * Base MIDlet that builds the single game view, shows it on start, and runs a background thread
 * that asks the view to repaint about every 90 ms until quit is set. A subclass supplies the
 * instance through createApp and configures the view in initView, both called from the constructor
 * before the thread starts. The loop only repaints when the view reports it is not painting, and
 * on some devices also waits for each repaint to complete.
 */
package module.ekernel.container;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameApp extends MIDlet implements Runnable {

    /**
     * Holds the object returned by createApp during construction, which need not be this.
     */
    private static GameApp instance;
    private static int frameCounter;
    // 调试使用的帧率
    public static int fps;
    /**
     * While false, fps keeps its start value of 12 because the counting block never runs.
     */
    private static boolean profiling = false; // 调试开关

    private GameView view;
    private Display display;
    /**
     * True when the platform string contains either of two model tokens; run uses it to choose the
     * loop.
     */
    private boolean fastPlatform;
    private boolean quit = false;

    public static GameApp getInstance() {
        return instance;
    }

    /**
     * The abstract hooks run inside this constructor, so fields a subclass assigns in its own
     * constructor body are not yet set when createApp and initView execute.
     */
    protected GameApp() {
        // 设置当前实例
        instance = createApp();

        // 初始化视图
        view = GameView.getInstance();
        initView(view);

        // 初始化显示
        display = Display.getDisplay(this);

        // 检测 N70/N72 平台
        String platform = System.getProperty("microedition.platform");
        // A missing platform property counts as no match.
        fastPlatform = (platform != null)
                ? (platform.indexOf("N72") >= 0 || platform.indexOf("N70") >= 0)
                : false;

        // 启动线程
        new Thread(this).start();
    }

    protected abstract GameApp createApp();

    protected abstract void initView(GameView view);

    // ------------------- MIDlet生命周期 -------------------
    protected void pauseApp() {
        // Hands pausing to the view's hide handler, which pushes a pause screen.
        view.hideNotify();
    }

    protected void startApp() throws MIDletStateChangeException {
        display.setCurrent(view);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Setting quit lets the loop thread leave its while loop at its next check.
        quit = true;
        display.setCurrent(null);
        notifyDestroyed();
    }

    // ------------------- 线程主循环 -------------------
    public void run() {
        // run is the body of the thread started in the constructor.
        if (fastPlatform) {
            // N70/N72 平台：每帧同步完成重绘
            runLoopWithRepaint();
        } else {
            // 普通平台
            runLoop();
        }
    }

    // 主循环 - 普通平台
    protected void runLoop() {
        try {
            long lastTime = System.currentTimeMillis();
            frameCounter = 0;
            fps = 12;
            long fpsStartTime = System.currentTimeMillis();
            long currentTime;
            long elapsed;

            while (true) {
                // While the view is mid-paint the loop neither sleeps nor repaints; it checks quit
                // and tests again.
                if (view.isIdle()) {
                    elapsed = System.currentTimeMillis() - lastTime;
                    // Sleeps out the rest of a 90 ms frame: if 30 ms passed since the last repaint
                    // it sleeps 60 ms, giving at most about 11 repaint requests per second.
                    if (elapsed < 90) {
                        Thread.sleep(90 - elapsed);
                    }
                    view.repaint();
                    lastTime = System.currentTimeMillis();

                    if (profiling) {
                        // 每绘制 5 帧统计一次帧率
                        if (++frameCounter == 5) {
                            currentTime = lastTime;
                            // Five frames over the time since the last sample; five frames in 500
                            // ms gives 1000*5/500 = 10.
                            fps = (int) (1000 * frameCounter / (currentTime - fpsStartTime));
                            frameCounter = 0;
                            fpsStartTime = currentTime;
                        }
                    }
                }
                if (quit)
                    break;
            }
            notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 主循环 - N70/N72 平台，重绘后等待绘制完成
    protected void runLoopWithRepaint() {
        try {
            long lastTime = System.currentTimeMillis();
            frameCounter = 0;
            fps = 12;
            long fpsStartTime = System.currentTimeMillis();
            long currentTime;
            long elapsed;

            while (true) {
                if (view.isIdle()) {
                    elapsed = System.currentTimeMillis() - lastTime;
                    if (elapsed < 90) {
                        Thread.sleep(90 - elapsed);
                    }
                    view.repaint();
                    // serviceRepaints blocks until the pending paint has run, so lastTime is taken
                    // after drawing finished rather than just after the request.
                    view.serviceRepaints();
                    lastTime = System.currentTimeMillis();

                    if (profiling) {
                        // 每绘制 5 帧统计一次帧率
                        if (++frameCounter == 5) {
                            currentTime = lastTime;
                            fps = (int) (1000 * frameCounter / (currentTime - fpsStartTime));
                            frameCounter = 0;
                            fpsStartTime = currentTime;
                        }
                    }
                }
                if (quit)
                    break;
            }
            notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the app through destroyApp, which also sets quit so the loop thread stops.
     */
    public void shutdown() {
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }
}
