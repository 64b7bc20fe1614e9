/*
 * Shows the splash frames, then, once drawFrame returns true, draws a sound prompt on every render
 * call and polls the listener's key. Either soft key ends the screen, and only the left one turns
 * sound on and starts sound 0.
 */
package com.obvilio.gLogo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.obvilio.gameUtil.GameHelper;

import module.ui.logo.sina.SplashScreen;

/**
 * 开场logo：先播放闪屏图片，再询问是否开启声音
 */
public class LogoAnimation extends SplashScreen {

    private LogoListener listener;
    private boolean answered;

    private LogoAnimation(LogoListener listener, int w, int h) {
        super(w, h);
        this.listener = listener;
    }

    /**
     * Only listener, w and h are used; type, soundId and midlet are not passed on.
     */
    public static LogoAnimation create(int type, LogoListener listener, int soundId, int w, int h, MIDlet midlet) {
        return new LogoAnimation(listener, w, h);
    }

    public void render(Graphics g) {
        if (!drawFrame(g)) {
            return;
        }
        g.setColor(0xFFFFFF);
        g.drawString("是否开启声音？", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("是", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("否", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
        switch (listener.mapKey()) {
            // Left soft key: turn sound on, then play sound 0 with -1 as the second argument.
            case 65536:
                GameHelper.setSoundOn(true);
                GameHelper.playSound(0, -1);
                answered = true;
                break;
            case 131072:
                answered = true;
                break;
        }
    }

    public boolean isFinished() {
        return answered;
    }
}
