/*
 * Shows a timed splash sequence as a Scene: the first frame loads four images, then three stages
 * each paint a white screen with centred images for over 1700 ms before moving on. The step
 * counter drives both drawing and completion; render delegates to drawFrame, and isFinished
 * reports true once step passes 3. Each stage drops its image references once its time is up.
 */
package module.ui.logo.sina;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obvilio.game.GameEntry;

import module.ekernel.container.GameView;
import module.ekernel.container.Scene;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;

public class SplashScreen implements Scene {

    protected int width, height;
    /**
     * Stage counter: 0 loads images, 1 to 3 draw successive screens, and 4 or more means the
     * sequence is done.
     */
    protected int step;
    protected Image[] images;

    public SplashScreen(int w, int h) {
        width = w;
        height = h;
        step = 0;
    }

    public final boolean drawFrame(Graphics g) {
        g.setClip(0, 0, width, height);

        if (step == 0) {
            images = new Image[4];
            for (int i = 0; i < 4; i++) {
                try {
                    images[i] = Image.createImage("/res/s" + i + ".png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            step++;
            // The timer for stage 1 starts only after loading, so load time does not cut into
            // display time.
            startTime = System.currentTimeMillis();
        } else if (step == 1) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            // Anchored at its top and horizontal centre, with top at (height - imageHeight) / 2,
            // so the image sits in the middle of the screen.
            g.drawImage(images[0], width / 2, (height - images[0].getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);

            now = System.currentTimeMillis();
            if ((now - startTime) > 1700) {
                step++;
                startTime = System.currentTimeMillis();
                // Dropping the reference lets the image be collected once it is no longer drawn.
                images[0] = null;
            }
        } else if (step == 2) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            g.drawImage(images[1], 6, 6, Graphics.TOP | Graphics.LEFT);
            g.drawImage(images[2], width / 2, (height - images[2].getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);

            g.setColor(155, 166, 173);
            // The caption sits 2 pixels below the bottom edge of the centred image.
            g.drawString("星河无线代理发行", width / 2, (height - images[2].getHeight()) / 2 + images[2].getHeight() + 2,
                    Graphics.TOP | Graphics.HCENTER);

            now = System.currentTimeMillis();
            if ((now - startTime) > 1700) {
                step++;
                startTime = System.currentTimeMillis();
                images[1] = null;
                images[2] = null;
            }
        } else if (step == 3) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            // Subtraction binds tighter than the shift, so this is (height - imageHeight) halved,
            // the same centring the other stages use.
            g.drawImage(images[3], width / 2, height - images[3].getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);

            now = System.currentTimeMillis();
            if ((now - startTime) > 1700) {
                step++;
                images[3] = null;
            }
        }

        // True on the frame where stage 3 times out and on every later call.
        return step > 3;
    }

    private long startTime;
    private long now;

    public void render(Graphics g) {
        drawFrame(g);
    }

    public boolean isFinished() {
        if (step > 3)
            return true;
        else
            return false;
    }

    public void updateKeys(KeyInput input) {
    }

    public void updatePointer(PointerInput input) {
    }

    public void update() {
        // Each update sets GameView.scene to whatever GameEntry.getScene returns, whatever the
        // current step.
        GameView.scene = GameEntry.getScene();
    }
}
