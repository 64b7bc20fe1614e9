/*
 * Runs a rival field that tends and replants itself and steals from a target farm. The target and
 * all theft state are static, so a newer instance replaces the target for every instance. onTick
 * waits out a cooldown and tests the target's first mature, unfinished crop whose age is exactly
 * 200 or 500, recording the outcome in stolen. resolveTheft then finishes mature crops on the
 * target, limited by two thirds of its usable slots.
 */
package com.obvilio.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.obvilio.gameUtil.GameHelper;

/**
 * 自动种植作物，并会采摘目标农田成熟作物的农田。
 */
public class ThiefFarm extends FarmField {

    private static Farm farm; // 目标农田
    private static final int[] dayThresholds = new int[]{250, 300, 350, 650, 950, 1250, 1550, 1850, 2150, 2450, 2750, 3050, 3350};
    public static boolean thiefActive; // 是否发生了偷窃事件
    public static boolean stolen; // 是否偷了
    private static int guardCount; // 已取走的作物计数
    private static int thiefCooldown; // 小偷冷却时间

    /**
     * The base class has no constructor that calls init, so it is called here. The static flags
     * are then reset, with the cooldown at 300 so the first tick can already run a test.
     */
    public ThiefFarm(Farm farm) {
        this.farm = farm;
        super.init(); // 调用父类初始化方法
        thiefActive = false;
        guardCount = 0;
        stolen = false; // 初始化是否偷了
        thiefCooldown = 300; // 初始化小偷冷却时间
    }

    public void updateSlots() {
        // 作物更新
        for (int i = 0; i < 16; i++) {
            if (slotState[i] == 2) {
                Crop crop = getCrop(i);
                if (crop != null) {
                    crop.update();
                    // Care requests are cleared as soon as they appear, so this field's crops
                    // never wait for watering or fertilizing.
                    if (crop.isFertilizing()) {
                        fertilizeCrop(i);
                    }
                    if (crop.isWatering()) {
                        waterCrop(i);
                    }
                }
            }
        }
        // 按游戏时间解锁格子
        if (plantedCount < 12 && ((FarmScene.getGameTime() / 10) > dayThresholds[plantedCount])) {
            addSlot();
        }
        // 作物老化
        for (int i = 0; i < 16; i++) {
            Crop crop = getCrop(i);
            if (crop != null && crop.isMature() && crop.getAge() > 500) {
                clearSlot(i); // 老化作物清除
            }
        }
        for (int i = 0; i < 16; i++) {
            if (slotState[i] == 1) {
                int cropIndex = GameHelper.nextRandom(16, true);
                // A roll of 0 is replaced by 5.
                if (cropIndex == 0) {
                    cropIndex = 5; // 避免随机到0
                }
                plantCrop(i, cropIndex); // 种植作物
            }
        }
    }

    /** 冷却结束后，对目标农田中第一个符合条件的成熟作物进行偷窃检定 */
    public void onTick(FarmField thisFarm, int selectedSlot) {
        thiefCooldown++;
        if(thiefCooldown<300){
            return;
        }
        for (int i = 0; i < 16; i++) {
            Crop crop = farm.getCrop(i);
            if (crop == null || !crop.isMature()) {
                continue;
            }
            if (crop.getAge() == 500 || crop.getAge() == 200) {
                if (crop.isFinished()) {
                    continue;
                }
                // Uses the target's chance, so a higher target level makes theft rarer.
                if (farm.rollChance()) {
                    FarmScene.getInstance().getFarm().showMessage("你的作物被人采摘了");
                    thiefActive = true;
                    stolen = true; //小偷得手
                    // Both outcomes bump ageTicks and zero the cooldown. The break after this
                    // branch stops the scan after one test.
                    crop.ageTicks++;
                    thiefCooldown=0;
                } else {
                    FarmScene.getInstance().getFarm().showMessage("你的宠物抓住了采摘你作物的人");
                    thiefActive = true;
                    stolen = false; //小偷被抓住
                    crop.ageTicks++;
                    thiefCooldown=0;
                }
                break;
            }
        }
        
    }

    /**
     * 偷窃成功时，从目标农田取走部分成熟作物。
     */
    public static void resolveTheft() {
        // When the thief was caught, it returns before thiefActive is cleared.
        if (!stolen) { // 没有偷成，直接返回
            return;
        }
        for (int i = 0; i < 16; i++) {
            Crop crop = farm.getCrop(i);
            if (crop != null) {
                if (!crop.isMature()) { // 如果作物没有成熟，跳过
                    continue;
                }
                if (crop.isFinished()) { // 已结束的作物跳过
                    continue;
                }
                guardCount++;
                // With plantedCount 2 there are 6 usable slots, giving a limit of 4, so the fifth
                // eligible crop resets the count and ends the loop. This is the only place the
                // count is zeroed, so a count left over from earlier calls carries forward.
                if (guardCount > (farm.plantedCount + 4) * 2 / 3) { // 超过可用格子数的2/3
                    guardCount = 0;
                    break; // 退出循环
                }
                farm.startShake(rollType(), false, i);
                crop.finish(); // 结束作物状态
            }
        }
        thiefActive = false;
    }

    /**
     * 特效结束回调：特效5触发对目标农田的偷窃检定
     */
    @Override
    protected void onEffectEnd() {
        // Only id 5 acts. Once tickEffect has moved it to 11, this callback does nothing.
        if (isEffectDone()) {
            switch (effectId) {
                case 5: {
                    farm.takeCrop(this, selectedSlot);
                    break;
                }
                default:
                    break;
            }
            effectState = 0;
        }
    }

    @Override
    public void save(DataOutputStream out) throws IOException {
        super.save(out); // 保存父类数据
        // Written after the base data, and load reads it back at the same position.
        out.writeInt(thiefCooldown);
    }

    @Override
    public void load(DataInputStream in) throws IOException {
        super.load(in); // 加载父类数据
        thiefCooldown = in.readInt();
    }
}
