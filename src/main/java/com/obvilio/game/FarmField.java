/*
 * Models one farm field. It holds a 4×4 grid of plots with their crops, a pacing sprite, a
 * floating number per slot, an action animation on the selected plot, and coins and level, and it
 * supports binary save and load. init() must run first, since it allocates the arrays and reads
 * scene geometry from FarmScene. paint() both draws and advances every animation, so their speed
 * follows the paint rate. Effect id, frame and state are static, so all field instances share one
 * action animation. Subclasses hook in through updateSlots, onTick and onEffectEnd.
 */
package com.obvilio.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.MessageBox;
import com.obvilio.gameUtil.Updatable;

import module.ekernel.animation.Animation;

/**
 * 农田实体，维护地块网格、作物生长、动画及存档。
 */
public class FarmField implements Updatable {

    protected int coins;  // 农田持有的金币
    protected int level;        // 等级（0=未开通）
    protected int baseChance;   // 基础概率（百分比）

    /* 往返移动的精灵动画 */
    protected int spriteX, spriteY;
    protected int spriteSpeed;
    protected int spriteOffset;
    protected int spriteDir;
    protected int spriteFrame;
    protected Animation spriteAnim;

    /* 作物网格数据 */
    protected int day;          // 当前阶段（0-3）
    protected int[] stageY;     // 各阶段对应的背景Y偏移
    /**
     * Slots 0–3 start free, and addSlot frees 4..15 in order, so the number of usable slots is
     * plantedCount + 4.
     */
    protected int[] slotState;  // 0=锁定, 1=空闲, 2=已种植（每农田16格=4×4）
    protected Crop[] crops;              // 当前农田的作物实例
    protected int selectedSlot;  // 当前选中的格子索引

    public static Image plotImage;        // 空闲地块图片
    public static Image selectedPlotImage; // 选中地块图片

    /* 网格布局 */
    protected int originX, originY;      // 网格起点坐标
    protected int slotWidth, slotHeight; // 每格尺寸（含透视偏移）
    /**
     * Counts slots unlocked beyond the first four, not crops planted. Its range is 0..12.
     */
    protected int plantedCount;          // 已解锁的额外格子数

    /* 作物动作特效状态 */
    protected Animation harvestAnim;
    /**
     * These three are static and shared by every instance, unlike effectActive.
     */
    protected static int effectId;
    protected static int effectFrame;
    protected static int effectState;
    protected boolean effectActive;

    /* 作物浮动数字提示 */
    public boolean[] shakeActive;
    public int[] shakeSpeed;
    public int[] shakeOffset;
    public boolean[] shakeRight;
    public int[] shakeX;
    private int idleTicks;    // 特效tick计数（超过20切换特效）
    private boolean autoEffect; // 已切换特效标记

    private MessageBox dialog; // 消息框

    protected void init() {
        level = 0;
        baseChance = 40;       // 默认40%
        day = 0;

        slotState = new int[16];  // 每块地的状态
        shakeActive = new boolean[16];
        shakeSpeed = new int[16];
        shakeOffset = new int[16];
        shakeRight = new boolean[16];
        shakeX = new int[16];
        // Only the first four slots start free. The other twelve stay 0 (locked), as new int
        // arrays are zero-filled.
        for (int i = 0; i < 4; i++) {
            slotState[i] = 1;          // 0.初始状态 1.空闲 2.已开垦
            shakeActive[i] = false;
        }
        crops=new Crop[16];
        selectedSlot = 0; // 选中

        try {

            // plotImage is loaded once and shared by all instances, while selectedPlotImage is
            // reloaded on every init. On an IOException the stack trace is printed and the image
            // keeps its previous value.
            if (plotImage == null) {
                plotImage = Image.createImage("/res/m3.png");  // 空闲表现
            }
            selectedPlotImage = Image.createImage("/res/m4.png"); // 选中表现

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        plantedCount = 0;

        // 随着天数变化背景图变化
        stageY = new int[4];
        stageY[0] = 80 + FarmScene.backgroundOffsetY;
        stageY[1] = 70 + FarmScene.backgroundOffsetY;
        stageY[2] = 60 + FarmScene.backgroundOffsetY;
        stageY[3] = 30 + FarmScene.backgroundOffsetY;
        // 地面格子布局
        originX = FarmScene.bottomImageX + 175 - FarmScene.scrollX;
        originY = FarmScene.backgroundImage.getHeight() - 180 - FarmScene.offsetY + FarmScene.backgroundOffsetY;
        slotWidth = 40;
        slotHeight = 22;
        harvestAnim = Animation.load("/res/ani.bin", 20, 1);

        // 精灵动画初始化
        spriteX = 200;
        spriteY = 65;
        spriteSpeed = 2;
        spriteOffset = 0;
        spriteDir = 1;
        spriteFrame = 0;
        spriteAnim = Animation.load("/res/ani.bin", 18, 1);
    }

    protected void plantCrop(int col, int cropIndex) {
        if (slotState[col] == 1) {
            slotState[col] = 2;
            // Each slot gets its own Crop built from the template's fields, so growth state is not
            // shared with FarmScene.cropTypes. Locked or planted slots are left unchanged.
            Crop p = FarmScene.cropTypes[cropIndex];
            crops[col]=new Crop(p.getId(), p.getName(), p.getStageDurations(), p.getSpriteId());
        }
    }

    /* 逻辑帧tick，由子类实现 */
    public void onTick(FarmField thisFarm, int selectedSlot) {

    }

    protected boolean rollChance() {

        // Returns true when the roll is at least getChance(), so a higher chance makes true rarer.
        // At level 3 the chance is 50: a roll of 49 gives false and 50 gives true.
        int randomValue = GameHelper.nextRandom(100, true);
        int successThreshold = getChance();
        if (randomValue >= successThreshold) {
            return true;
        }

        return false;
    }

    protected static int rollType() {
        // In the tutorial the result is always 1. Otherwise, rolls under 40 give 1, rolls of 40–79
        // give 2, and 80 or more give 3.
        if (FarmScene.tutorialMode) {
            return 1;
        }
        int r = GameHelper.nextRandom(100, true);
        if (r < 40) return 1;
        if (r >= 40 && r < 80) return 2;
        if (r >= 80) return 3;
        return 1;
    }

    public Crop getCrop(int index) {
        return crops[index];
    }

    /* 产出概率 = baseChance + (level-1)*5 */
    public int getChance() {
        // Level 1 gives 40, level 2 gives 45 and level 4 gives 55. A closed field reports 0.
        return isOpen() ? baseChance + (level - 1) * 5 : 0;
    }

    protected void waterCrop(int col) {
        // The slot must hold a crop. Its state is cleared only when that state is the one this
        // method handles, and fertilizeCrop follows the same pattern.
        Crop crop = getCrop(col);
        if (crop.isWatering()) {
            crop.clearState();
        }
    }

    protected void fertilizeCrop(int col) {
        Crop crop = getCrop(col);
        if (crop.isFertilizing()) {
            crop.clearState();
        }
    }

    protected void clearSlot(int col) {
        if (slotState[col] == 2) {
            slotState[col] = 1;
            crops[col] = null;
        }
    }

    /* 解锁下一个格子，最多额外12格 */
    public void addSlot() {
        // Unlocks slots strictly in order. For example, with plantedCount 3, slot 7 becomes free
        // and the count becomes 4. At 12 nothing happens.
        if (plantedCount < 12) {
            slotState[plantedCount + 4] = 1;
            plantedCount++;
        }
    }

    public int getPlantedCount() {
        return plantedCount;
    }

    public boolean canAddSlot() {
        return plantedCount < 12;
    }

    public void open() {
        level = 1;
    }

    public void levelUp() {
        // No cap is applied here. canLevelUp reports whether level is below 4.
        level++;
    }

    /* level>=1 表示已开通 */
    public boolean isOpen() {
        return level >= 1;
    }

    public int getLevel() {
        return level;
    }

    public boolean canLevelUp() {
        return level < 4;
    }



    /* 精灵移动动画，往返80px */
    public void drawSprite(Graphics g) {
        spriteAnim.draw(g, spriteX - FarmScene.scrollX, spriteY, spriteDir, spriteFrame, 0);
        spriteX += spriteSpeed;
        spriteOffset += spriteSpeed;

        // The frame wraps using the length of the sequence for the current direction. spriteDir
        // selects that sequence: 1 while moving right, 0 while moving left.
        if (++spriteFrame > spriteAnim.getSequenceLength(spriteDir) - 1) {
            spriteFrame = 0;
        }

        // Turns once the offset passes 80 in either direction. Starting at x 200 and moving right,
        // it turns at 282 with offset 82, walks back to 200 at offset -82 and turns again, so it
        // paces between 200 and 282.
        if (spriteOffset > 80) {
            spriteDir = 0;
            spriteFrame = 0;
            spriteSpeed = -2;
            spriteOffset = 0;
        } else if (spriteOffset < -80) {
            spriteDir = 1;
            spriteFrame = 0;
            spriteSpeed = 2;
            spriteOffset = 0;
        }
    }

    public void nextDay() {
        // No bound is applied here. paint indexes stageY and slotOrder with day, so day must stay
        // within 0..3.
        day++;
    }

    public boolean hasDaysLeft() {
        return day < 3;
    }

    public int getDay() {
        return day;
    }

    /* 动作后的数字向上浮动动画，浮动超过40px后结束 */
    protected void drawShake(Graphics g, int sx, int sy, int index) {
        // While the scene is blocked, the number is neither drawn nor moved, so it later resumes
        // from the same offset.
        if (!shakeActive[index] || FarmScene.getInstance().isBlocked()) {
            return;
        }
        GameHelper.drawNumberWithUnit(g, FarmScene.hudSprites, sx, sy + shakeOffset[index], shakeX[index], 19, false, shakeRight[index]);
        shakeOffset[index] += shakeSpeed[index];
        // The offset goes 0, -5, …, -40 and is drawn at each step, which is nine paints. The next
        // step makes it -45 and ends the float.
        if (shakeOffset[index] < -40) {
            shakeActive[index] = false;
        }
    }

    protected void startShake(int x, boolean right, int index) {
        shakeX[index] = x;
        shakeRight[index] = right;
        shakeOffset[index] = 0;
        shakeSpeed[index] = -5;
        shakeActive[index] = true;
    }

    /* 子类应实现更新逻辑的区域 */
    public void updateSlots() {
    }

    public void paint(Graphics g) {
        // 背景绘制
        FarmScene.drawBackground(g);

        // 场景装饰
        FarmScene.menuSprites.draw(g, 0 - FarmScene.scrollX, stageY[day] - FarmScene.offsetY, FarmScene.slotOrder[day], 0);

        // 精灵动画
        if (isOpen()) {
            drawSprite(g);
        }
        // Rows advance along one diagonal and columns along the other. A new row shifts the start
        // by +slotWidth and +slotHeight, and column i%4 shifts left by slotWidth and down by
        // slotHeight. Slot 0 is at the origin, slot 3 at (-120, +66) and slot 5 at (0, +44).
        int startX = originX - FarmScene.scrollX;
        int startY = originY - FarmScene.offsetY;

        // 绘制4x4格子
        for (int i = 0; i < 16; i++) {
            if (i % 4 == 0 && i > 0) {
                startX += slotWidth;
                startY += slotHeight;
            }
            if (slotState[i] == 1) {
                // 绘制地块图片
                if (selectedSlot == i && FarmScene.isPlotHighlighted()) {
                    g.drawImage(selectedPlotImage, startX - (i % 4 * slotWidth), startY + (i % 4 * slotHeight), Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawImage(plotImage, startX - (i % 4 * slotWidth), startY + (i % 4 * slotHeight), Graphics.HCENTER | Graphics.TOP);
                }
            } else if (slotState[i] == 2) {
                // 已种植
                // 绘制地块图片
                if (selectedSlot == i && FarmScene.isPlotHighlighted()) {
                    g.drawImage(selectedPlotImage, startX - (i % 4 * slotWidth), startY + (i % 4 * slotHeight), Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawImage(plotImage, startX - (i % 4 * slotWidth), startY + (i % 4 * slotHeight), Graphics.HCENTER | Graphics.TOP);
                }
                crops[i].drawCrop(g, startX - (i % 4 * slotWidth), startY + (i % 4 * slotHeight));
            }
        }

        // This second pass runs after every plot and crop is drawn, so water, the effect and
        // floating numbers appear above the whole grid instead of under later plots.
        int startX2 = originX - FarmScene.scrollX;
        int startY2 = originY - FarmScene.offsetY;

        for (int i = 0; i < 16; i++) {
            if (i % 4 == 0 && i > 0) {
                startX2 += slotWidth;
                startY2 += slotHeight;
            }
            if (slotState[i] == 2 && crops[i].active) {

                crops[i].drawWater(g, startX2 - (i % 4 * slotWidth), startY2 + (i % 4 * slotHeight));

            }


            // Called for every slot, but drawEffect draws only on selectedSlot.
            if (effectActive) {
                drawEffect(g, i, startX2 - (i % 4 * slotWidth), startY2 + (i % 4 * slotHeight));
            }

            // Checked inside the loop and reset to 0 at once, so onEffectEnd fires a single time,
            // in the same pass where drawEffect marks the animation finished.
            if(isEffectDone()){
                onEffectEnd();
                effectState=0;
            }

            drawShake(g, startX2 - (i % 4 * slotWidth), startY2 + (i % 4 * slotHeight), i);
        }
        if (effectActive) {
            tickEffect();
        }
        if (dialog != null) {
            dialog.paint(g);
        }
    }

    protected void drawEffect(Graphics g, int i, int startX2, int startY2) {
        // 只在选中的格子上绘制动作特效
        if (selectedSlot == i) {
            // Frames advance only in state 1 or after the automatic switch; otherwise the current
            // frame is drawn still. When the sequence passes its end, the frame returns to 0 and
            // the state becomes 2.
            if (effectState == 1 || autoEffect) {
                effectFrame++;
                if (effectFrame > harvestAnim.getSequenceLength(effectId) - 1) {
                    effectFrame = 0;
                    effectState = 2;
                }
            }
            int tempX = startX2;
            int tempY = startY2;
            // Ids six apart share an offset (0/6, 1/7, 2/8, 3/9, 5/11), matching the +6 switch in
            // tickEffect.
            switch (effectId) {
                case 0:
                case 6:
                    tempY -= 10;
                    tempX += 20;
                    break;

                case 1:
                case 7:
                    tempX += 30;
                    break;

                case 2:
                case 5:
                case 8:
                case 11:
                    tempY += 10;
                    break;

                case 3:
                case 9:
                    tempY += 20;
                    break;

                default:
                    break;
            }
            harvestAnim.draw(g, tempX, tempY, effectId, effectFrame, 0);
        }
    }

    public boolean isEffectDone() {
        return effectState == 2;
    }

    public boolean isEffectRunning() {
        // True for every state except 1, including 0 and 2.
        return effectState != 1;
    }

    /**
     * Restarting the same effect id keeps the current frame, while a different id starts at frame
     * 0. The automatic-switch counter and flag are reset either way.
     */
    public void startEffect(int slot, int effect, int state) {
        selectedSlot = slot;
        effectState = state;
        if (effect != effectId) {
            effectId = effect;
            effectFrame = 0;
        }
        effectActive = true;
        resetEffect();
        FarmScene.getInstance().highlightPlot();
    }

    public void stopEffect() {
        effectActive = false;
    }

    protected void onEffectEnd() {
    }


    /* 金币 */
    public int getCoins() {
        return coins;
    }

    public void spendCoins(int amount) {
        coins -= amount;
    }

    public void addCoins(int amount) {
        coins += amount;
    }

    /**
     * The layout is coins, level, day and plantedCount, then for each of the 16 slots its state,
     * its crop id or -1, and the crop's own data only when a crop is present. load reads in the
     * same order.
     */
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(coins);
        out.writeInt(level);
        out.writeInt(day);
        out.writeInt(plantedCount);
        int type = -1;
        for(int i=0;i<16;i++) {
            out.writeInt(slotState[i]);
            if(crops[i]==null){
                type=-1;
            }else{
                type=crops[i].getId();
            }
            out.writeInt(type);
            if(crops[i]!=null){
                crops[i].save(out);
            }
        }
    }

    /**
     * init must have run first, since it allocates slotState and crops.
     */
    public void load(DataInputStream in) throws IOException {
        coins = in.readInt();
        level = in.readInt();
        day = in.readInt();
        plantedCount = in.readInt();
        int type = -1;
        for(int i=0;i<16;i++) {
            slotState[i] = in.readInt();
            type=in.readInt();
            crops[i]=null;
            if(type!=-1){
                // 检查作物类型
                // 如果是-1，则表示没有作物
                FarmScene scene = FarmScene.getInstance();
                // The saved crop id is used as an index into cropTypes, so each id must equal its
                // position there.
                Crop p = scene.cropTypes[type];
                crops[i]=new Crop(p.getId(), p.getName(), p.getStageDurations(), p.getSpriteId());
                crops[i].load(in);
            }
        }
    }

    /* 根据 selectedSlot 对齐滚动视图 */
    public void scrollToSlot() {
        // 获取当前地块的横坐标
        int x = originX + (slotWidth) * (selectedSlot / 4) - (selectedSlot % 4) * slotWidth;
        // Each call moves at most 5px per side, so a far slot needs several calls to come into
        // view. scrollX is clamped to 0 and to the background width minus the 320px view.
        if ((x - slotWidth) < FarmScene.scrollX) { // 如果当前地块左边已经不在显示范围
            FarmScene.scrollStep = -5;
            FarmScene.scrollX += FarmScene.scrollStep;
            if (FarmScene.scrollX < 0) {
                FarmScene.scrollX = 0;
            }
        }
        if ((x + slotWidth) > (FarmScene.scrollX + 320)) { // 如果当前地块右边已经不在显示范围
            FarmScene.scrollStep = 5;
            FarmScene.scrollX += FarmScene.scrollStep;
            if (FarmScene.scrollX > (FarmScene.backgroundImage.getWidth() - 320)) {
                FarmScene.scrollX = FarmScene.backgroundImage.getWidth() - 320;
            }
        }
    }

    // 特效持续20帧之后切换到后续特效
    private void tickEffect() {
        idleTicks++;
        // On the 21st paint after startEffect, the effect id moves up by six (for example 2 to 8),
        // restarts at frame 0 and keeps playing regardless of effectState.
        if (idleTicks > 20 && !autoEffect) {
            autoEffect = true;
            effectId += 6;
            effectFrame = 0;
        }
    }

    private void resetEffect() {
        idleTicks = 0;
        if(autoEffect){
            autoEffect=false;
        }
    }

    public int getSlotState(int i){
        return slotState[i];
    }

    public void showMessage(String msg) {
        dialog = new MessageBox(this);
        dialog.show(msg, 0);
    }

    public void onMessageClosed() {
        dialog = null;
    }
}
