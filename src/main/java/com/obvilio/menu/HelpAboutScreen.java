/*
 * Shows either the help or the about text in a framed panel, one page at a time, over the title
 * logo or the farm scene. The loader fills the static textInfo array, and textInfo[1] is the page
 * size, the step for scrollOffset. drawText turns the offset into pageNumber and stores in
 * textFinished whether drawing reached the end. drawItem and onFocus read those two values, so
 * they reflect the page last drawn. Touch ids 0 and 1 scroll back and forward, id 2 is the right
 * soft button that returns to returnScreen, and keys map onto the same ids.
 */
package com.obvilio.menu;

import com.obvilio.game.FarmScene;
import com.obvilio.gameUtil.GameHelper;

import javax.microedition.lcdui.Graphics;

import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

public class HelpAboutScreen extends TouchContainer implements TouchListener {
    /**
     * True draws TitleScreen.logoImage behind the panel; false draws the farm scene.
     */
    private boolean fromMenu;

    private TouchContainer returnScreen;

    private int panelX;

    private int panelY;

    private int panelHeight;

    private int titleY;

    // position and size of the up/down scroll arrows
    private int textY;

    /**
     * The left x of both scroll items, centring an area as wide as sprite 29 in 320 pixels.
     */
    private int textX;

    private int lineHeight;

    private int bottomButtonY;

    private String text;

    private String title;

    private boolean showHelp;

    /**
     * Set only by drawText. While it is true, forward scrolling does nothing.
     */
    private boolean textFinished;

    /**
     * The start of the visible page. It begins at 0 and moves only in steps of textInfo[1], so it
     * stays a multiple of the page size and never drops below 0.
     */
    private int scrollOffset;

    /**
     * Stays 1 when the text fits on one page, because drawText recomputes it only for longer text.
     */
    private int pageNumber = 1;

    private int pageCount;

    // layout values filled in by the text loader and used for paging and drawing
    private static int[] textInfo;

    public HelpAboutScreen(int id, TouchContainer returnScreen, boolean fromMenu, boolean showHelp) {
        this.returnScreen = returnScreen;
        this.fromMenu = fromMenu;
        this.layoutPanel();
        this.createButtons();
        this.showHelp = showHelp;
        if(showHelp) {
            this.loadHelp();
        }else{
            this.loadAbout();
        }

    }

    public void loadHelp() {
        HelpAboutScreen.textInfo = new int[5];
        this.title = "帮助";
        // Each load allocates a fresh array; because the field is static, the new values replace
        // those seen by every instance.
        this.text = GameHelper.loadTextResource("/res/string.bin", 0, HelpAboutScreen.textInfo);
        this.scrollOffset = 0;
        // Rounds up: with 23 units and a page size of 10, pageCount is (23 + 9) / 10 = 3. It needs
        // a positive textInfo[1].
        this.pageCount = (textInfo[0] + textInfo[1] - 1) / textInfo[1];
    }

    public void loadAbout() {
        HelpAboutScreen.textInfo = new int[5];
        this.title = "关于";
        // Loads entry 1 of the same resource, with the same paging rules as the help text.
        this.text = GameHelper.loadTextResource("/res/string.bin", 1, HelpAboutScreen.textInfo);
        this.scrollOffset = 0;
        this.pageCount = (textInfo[0] + textInfo[1] - 1) / textInfo[1];
    }

    private void layoutPanel() {
        this.panelHeight = 208;
        // Subtraction binds before the shift, so this is (240 - 208) / 2 = 16, and the title row
        // then lands at 24.
        this.panelY = 240 - this.panelHeight >> 1;
        this.panelX = 72;
        this.titleY = this.panelY + 8;
        this.textX = (320 - FarmScene.hudSprites.getWidth(29)) / 2;
        // The back-scroll item shares the title's row.
        this.textY = this.titleY;
        this.lineHeight = FarmScene.hudSprites.getHeight(29);
        // Places the forward item one sprite height plus 8 above the panel bottom; with a 12-pixel
        // sprite that is 16 + 208 - 12 - 8 = 204.
        this.bottomButtonY = this.panelY + this.panelHeight - this.lineHeight - 8;
    }

    protected void createButtons() {
        TouchItem item = new TouchItem(0, this);
        item.setBounds(this.textX, this.textY, 20, this.lineHeight);
        this.addItem(item);
        item = new TouchItem(1, this);
        item.setBounds(this.textX, this.bottomButtonY, 20, this.lineHeight);
        this.addItem(item);
        FarmScene.addRightButton(2, this, this);
    }

    public void render(Graphics g) {
        if(this.fromMenu) {
            g.drawImage(TitleScreen.logoImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }else{
            FarmScene.drawScene(g);
        }

        this.drawFrame(g);
        // drawText runs before the items are drawn, so pageNumber is current when drawItem decides
        // which arrows to show.
        this.drawText(g);
        super.render(g);
    }

    private void drawFrame(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(2444032);
        g.fillRect(this.panelX, this.panelY, 175, this.panelHeight - 1);
        g.setColor(16579071);
        g.drawRect(this.panelX, this.panelY, 175, this.panelHeight - 1);
        g.setColor(14803164);
        g.drawRect(this.panelX + 1, this.panelY + 1, 173, this.panelHeight - 3);
        g.setColor(12434342);
        g.drawRect(this.panelX + 2, this.panelY + 2, 171, this.panelHeight - 5);
    }

    public final void drawText(Graphics g) {
        if(HelpAboutScreen.textInfo[0] > HelpAboutScreen.textInfo[1]) {
            // Example: an offset of 20 with a page size of 10 gives page 3.
            this.pageNumber = this.scrollOffset / HelpAboutScreen.textInfo[1] + 1;
        }

        if(this.pageNumber == 1) {
            g.setColor(16711588);
            g.drawString(this.title, 160, this.titleY, Graphics.TOP | Graphics.HCENTER);
        }

        g.setColor(16711588);
        int textTop = HelpAboutScreen.textInfo[3];
        // textInfo[3] is the top y and textInfo[4] is passed straight through; the return value
        // becomes textFinished.
        this.textFinished = GameHelper.drawWrappedText(g, this.text, this.scrollOffset, HelpAboutScreen.textInfo[1], 160, textTop, HelpAboutScreen.textInfo[4], Graphics.TOP | Graphics.HCENTER);
    }

    public void updateKeys(KeyInput input) {
        switch(input.getCurrentKey()) {
             case 4:
                 this.onFocus(0);
                 KeyInput.getInstance().reset();
                 break;
             case 8:
                 this.onFocus(1);
                KeyInput.getInstance().reset();
                 break;
             case 524288:
                 this.onFocus(2);
                 KeyInput.getInstance().reset();
                 break;
        }

    }

    @Override
    public void update() {

    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void drawItem(Graphics g, int index, int pressed, boolean focused) {
        // The back arrow is hidden on page 1, and the forward arrow on the last page as counted by
        // pageCount.
        if(index == 0) {
            if(this.pageNumber != 1) {
                FarmScene.hudSprites.draw(g, this.textX, this.textY, 30, 0);
            }
        }else if(index == 1) {
            if(this.pageCount != this.pageNumber) {
                FarmScene.hudSprites.draw(g, this.textX, this.bottomButtonY, 29, 0);
            }
        }else if(index == 2) {
            FarmScene.drawRightButton(g);
        }
    }

    @Override
    public void onRelease(int index) {

    }

    @Override
    public void onPress(int index, int x, int y) {

    }

    @Override
    public void onFocus(int index) {
        if(index == 0) {
            // The offset > 0 check keeps it from going negative.
            if(this.scrollOffset > 0) {
                this.scrollOffset -= HelpAboutScreen.textInfo[1];
            }
        }else if(index == 1) {
            // Forward scrolling is gated by textFinished, not by pageCount.
            if(!this.textFinished) {
                this.scrollOffset += HelpAboutScreen.textInfo[1];
            }
        }else if(index == 2) {
            GameView.scene = this.returnScreen;
            FarmScene.getInstance().scrollBack();
        }

        // Runs for every id, including the return to returnScreen.
        PointerInput.getInstance().reset();
    }
}
