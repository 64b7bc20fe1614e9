/*
 * A final screen shown on the way out: it clears the area and draws a centred logo, three outlined
 * text lines and two corner labels. Touch item 0 and key 262144 open a link through the MIDlet's
 * platformRequest; item 1 and key 524288 do not. Both paths then set FarmScene.exiting and shut
 * the app down, so either choice ends the program.
 */
package com.obvilio.menu;

import com.obvilio.game.FarmScene;
import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.TextMetrics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.ekernel.container.GameApp;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;
import module.utils.ResourceUtils;

public class PromoScreen
        extends TouchContainer
        implements TouchListener {

    private static final String[] promoLines = {
        "更多精彩游戏", "尽在游戏频道", "wap.portal.example"
    };
    private static final String[] exitQuestion = {"是否进入更多游戏"};
    /**
     * Index 0 is drawn bottom-left over touch item 0, and index 1 bottom-right over item 1.
     */
    private static final String[] buttonLabels = {"确认", "退出"};
    /**
     * Loaded on the first draw and reused afterwards.
     */
    Image logo;

    public PromoScreen() {
        createButtons();
    }

    public void render(Graphics g) {
        drawPromo(g);
    }


    public void createButtons() {
        TouchItem item = new TouchItem(0, this);
        // The two 50 by 18 areas sit in the bottom corners: 270 + 50 = 320 and 222 + 18 = 240.
        item.setBounds(0, 222, 50, 18);
        addItem(item);

        item = new TouchItem(1, this);
        item.setBounds(270, 222, 50, 18);
        addItem(item);
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void drawItem(Graphics g, int index, int pressed, boolean focused) {

    }

    @Override
    public void onRelease(int index) {

    }

    @Override
    public void onPress(int index, int x, int y) {

    }


    public void updateKeys(KeyInput input) {
        int key = input.getCurrentKey();

        if (key == 262144) {
            onFocus(0);
        } else if (key == 524288) {
            onFocus(1);
        }
    }

    public void onFocus(int index) {
        if (index == 0) {
            // exitAfter is false, so the shutdown below is what ends the app.
            openUrl("http://portal.example/gamecms/go/jpgd", false);
        }
        FarmScene.exiting = true;
        GameApp.getInstance().shutdown();
        PointerInput.getInstance().reset();
    }

    public void update() {
    }

    public void openUrl(String url, boolean exitAfter) {
        try {
            // platformRequest returns true when the MIDlet must exit for the request to go ahead,
            // but only exitAfter triggers a shutdown here. Any exception is dropped, so callers
            // carry on as if the request had been made.
            boolean mustExit = FarmScene.midlet.platformRequest(url);
         if (mustExit || exitAfter) {
                if (exitAfter) {
                    FarmScene.exiting = true;
                    GameApp.getInstance().shutdown();
                }
            }
        } catch (Exception e) {
        }
    }




    public void drawPromo(Graphics g) {
        GameHelper.fillClipRect(g, 0, 0, 320, 240, 0);
        if (this.logo == null) {
            try {
                this.logo = ResourceUtils.loadImage("/res/logoPng.bin", 14);
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
        // Centred by a right shift of 1, which halves the free space on each side.
        g.drawImage(logo, (320 - logo.getWidth())>>1, (240-logo.getHeight())>>1, 0);


        for (int i = 0; i < promoLines.length; ++i) {
            GameHelper.drawOutlinedText(g, promoLines[i], 160, 90 + i * TextMetrics.lineHeight, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
        }

        // The labels are drawn here, not in drawItem. Their bottom edge is at y 232, inside the
        // 222 to 240 touch areas.
        GameHelper.drawOutlinedText(g, buttonLabels[0], 10, 232, Graphics.LEFT | Graphics.BOTTOM, 0, 16771377);
        GameHelper.drawOutlinedText(g, buttonLabels[1], 310, 232, Graphics.RIGHT | Graphics.BOTTOM, 0, 16771377);

    }
}
