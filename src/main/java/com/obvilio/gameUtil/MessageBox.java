/*
 * Shows a message box centred on a 320×240 screen; paint both draws it and advances its lifetime,
 * so each paint call counts one frame. show, showOverBackground and showLines wrap the text to a
 * fixed width, size the box to the line count and centre it around y 120. When its time runs out,
 * close calls owner.onMessageClosed and then the onClose hook.
 */
package com.obvilio.gameUtil;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import module.ekernel.input.KeyInput;

public class MessageBox {

    /**
     * Notified through onMessageClosed when the box closes.
     */
    public Updatable owner;
    private int boxX;
    private int boxY;
    private int boxHeight;
    private int textY;
    private int textCenterX;
    private String[] lines;
    private int duration;
    private int counter;
    private boolean persistent;
    private Animation animation;
    private boolean useBackground;

    public MessageBox(Updatable owner) {
        duration = 0;
        persistent = false;
        this.owner = owner;
    }

    public void paint(Graphics g) {
        drawBox(g);
        update();
    }

    public void close() {
        // The owner is told first, then the onClose hook runs; it is empty here and can be
        // overridden.
        owner.onMessageClosed();
        onClose();
    }

    public void onClose() {
    }

    public void clearInput() {
        KeyInput.getInstance().reset();
    }

    public final void show(String message, int length) {
        // Durations below 10 frames are raised to 10.
        if (length <= 10) {
            length = 10;
        }
        boxX = 72;

        counter = 0;
        int boxPadding = 0;
        // Wrap width in characters is (176 - 2*charWidth)/charWidth; with charWidth 8 that is 20
        // characters a line.
        lines = GameHelper.splitString(message, ((176 - 2*TextMetrics.charWidth) / TextMetrics.charWidth));
        // With lineHeight 12 and two lines, the height is 13*2+20 = 46, boxY is 120-23 = 97 and
        // the text starts at 107.
        boxHeight = (TextMetrics.lineHeight + 1) * lines.length + 20 + boxPadding;
        boxY = 120 - boxHeight / 2;
        textY = boxY + 10 + boxPadding;
        textCenterX = 160;
        duration = length;
        if (length <= 0) {
            persistent = true;
        } else {
            persistent = false;
        }
        useBackground = false;
    }

    public final void showOverBackground(String message, int length) {
        if (length <= 10) {
            length = 10;
        }
        boxX = 72;

        counter = 0;
        int boxPadding = 0;
        lines = GameHelper.splitString(message, ((176 - 2*TextMetrics.charWidth) / TextMetrics.charWidth));
        boxHeight = (TextMetrics.lineHeight + 1) * lines.length + 20 + boxPadding;
        boxY = 120 - boxHeight / 2;
        textY = boxY + 10 + boxPadding;
        textCenterX = 160;
        duration = length;
        if (length <= 0) {
            persistent = true;
        } else {
            persistent = false;
        }
        // Same layout as show, but drawBox then fills the whole screen instead of drawing the
        // framed box.
        useBackground = true;
    }

    public final void showLines(String[] message, int delay) {
        int i;
        if (delay <= 10){
            delay = 10;
        }
        boxX = 72;

        counter = 0;
        int boxPadding = 0;
        int characterWidth = (176 - 2*TextMetrics.charWidth) / TextMetrics.charWidth;
        int lineCount = 0;
        // A first pass counts the wrapped lines to size the array; a second pass splits again and
        // copies each message's lines in order.
        for (i = 0; i < message.length; ++i){
            lineCount += GameHelper.splitString(message[i], characterWidth).length;
        }

        lines = new String[lineCount];
        int offset = 0;
        for (i = 0; i < message.length; ++i){
            String[] lineArray = GameHelper.splitString(message[i], characterWidth);
            System.arraycopy(lineArray, 0, lines, offset, lineArray.length);
            offset += lineArray.length;
        }

        boxHeight = (TextMetrics.lineHeight + 1) * lines.length + 20 + boxPadding;
        boxY = 120 - boxHeight / 2;
        textY = boxY + 10 + boxPadding;
        textCenterX = 160;
        duration = delay;
        if (delay <= 0){
            persistent = true;
        } else{
            persistent = false;
        }
        // Clears pending key input so an earlier key press is not read by update.
        clearInput();
        useBackground = false;
    }

    private final void drawBox(Graphics g) {
        g.setClip(0, 0, 320, 240);
        if (!useBackground) {
            drawFrame(g);
        } else {
            GameHelper.fillClipRect(g, 0, 0, 320, 240, 0);
        }
        g.setColor(0xff00a4);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], textCenterX, textY + i * (TextMetrics.lineHeight + 1), Graphics.HCENTER | Graphics.TOP);
        }
    }


    private void drawFrame(Graphics g) {
        g.setClip(0, 0, 320, 240);

        g.setColor(0x254b00);
        // Fills the box 175 pixels wide, then draws three outlines, each inset one pixel further.
        g.fillRect(boxX, boxY, 175, boxHeight - 1);

        g.setColor(0xfcf9ff);
        g.drawRect(boxX, boxY, 175, boxHeight - 1);
        g.setColor(0xe1e0dc);
        g.drawRect(boxX + 1, boxY + 1, 173, boxHeight - 3);
        g.setColor(0xbdbba6);
        g.drawRect(boxX + 2, boxY + 2, 171, boxHeight - 5);
    }

    private final void update() {
        // The key is read and then cleared every frame, so one press is acted on only once.
        int key = KeyInput.getInstance().getCurrentKey();
        this.clearInput();
        
        if (persistent) {
            // Only key code 16 closes a persistent box.
            if (key == 16) {
                animation = null;
                close();
            }

        } else {
            duration--;
            // The box closes when the count goes below zero, so duration 10 closes on the 11th
            // update.
            if (duration < 0) {
                duration = 0;
                animation = null;
                close();
            }
        }
    }
}
