/*
 * Keeps the player's own farm on top of FarmField: coins, a rank drawn as a sprite, and two
 * Hashtables counting harvested produce and held seeds by Integer id. Plot actions run in
 * onEffectEnd once an effect finishes, chosen by FarmField.effectId: water, fertilize, harvest,
 * clear, plant, or take from the neighbour field in parentScene. Harvesting and taking add to the
 * produce table through addHarvest, and planting uses up one seed through reduceSeedCount. save
 * and load write the superclass data first, then the rank, then each table as a count followed by
 * key/count int pairs, so the two methods must keep the same order.
 */
package com.obvilio.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import module.ekernel.container.GameView;
import module.ekernel.sptset.midp2image.SpriteSet;

public class Farm extends FarmField {
    
    /**
     * Keys are Integer ids from Crop.getId() and values are Integer totals; SellScreen reads this
     * table directly through getHarvestCounts.
     */
    private Hashtable harvestCounts; //每种农产品数量
    /**
     * Keys are the same index that plantCrop uses to pick from FarmScene.cropTypes; an entry is
     * removed instead of being kept at zero.
     */
    private Hashtable seedCounts; //每种种子数量
    public int rank; //当前等级
    private SpriteSet sprites;
    /**
     * Static, so the flag is shared by every Farm instance; nextLevel clears it.
     */
    public static boolean pendingRefresh; //需要更新状态标志
    private int rankY;
    /**
     * Must be set before an effect with id 5 ends, because onEffectEnd passes it to takeCrop as
     * the field to take from.
     */
    FarmField parentScene; // 正在采摘的邻居农田
    /**
     * Set through setCropIndex and read only when a planting effect (id 4) ends, as both the crop
     * template index and the seed key.
     */
    private int cropIndex;
    
    public Farm() {
        // Runs the superclass setup first, so the slot arrays exist before this constructor's own
        // fields are set.
        super.init();
        harvestCounts = new Hashtable();
        seedCounts = new Hashtable();
        this.rank = 1;
        sprites = SpriteSet.loadCached("/res/spt.bin", 36, 1);
        coins = 250; //金钱
        pendingRefresh = false;
        rankY = 158;
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Both draws subtract FarmScene.scrollX so the badge scrolls with the field; frame 0 is
        // the label and the frame equal to rank is drawn 10 pixels lower, so rank indexes straight
        // into the sprite set.
        sprites.draw(g, 20 - FarmScene.scrollX, rankY, 0, 0);
        sprites.draw(g, 25 - FarmScene.scrollX, rankY + 10, this.rank, 0);
    }

    /**
     * 等级增加
     */
    public void nextLevel() {
        this.rank += 1;
        pendingRefresh = false;
    }

    /**
     * 采摘其他农场的成熟作物
     */
    public void takeCrop(FarmField field, int slot) {
        // Outside the tutorial, taking needs at least 500 coins, the same amount a failed attempt
        // costs below, and it returns before the crop is looked at.
        if (!FarmScene.tutorialMode && coins < 500) {
            field.showMessage("\u91d1\u94b1\u5c11\u4e8e500\uff01\u90fd\u5df2\u7ecf\u5feb\u8eab\u65e0\u5206\u6587\u4e86\uff0c\u8fd8\u60f3\u7740\u4e0d\u52b3\u800c\u83b7\uff0c\u8fd8\u662f\u8d76\u5feb\u56de\u53bb\u79cd\u5730\u5427");

            return;
        }
        Crop crop = field.getCrop(slot);
        int i = 0;
        // Only a mature crop that is not yet finished can be taken; finish() on success makes the
        // isFinished check reject any later attempt on it.
        if ((crop != null) && crop.isMature() && !crop.isFinished()) {
            // rollChance decides the outcome: on success rollType gives the quantity, which is
            // shown by the shake effect and added to this farm's produce; on failure 500 coins are
            // spent and the crop is left alone.
            if (field.rollChance()) {
            	i = FarmField.rollType();
                field.startShake(i, true, slot);
                crop.finish();
                crop.active = false;
                addHarvest(crop, i);
            } else {
                spendCoins(500);
                field.showMessage("\u88ab\u5ba0\u7269\u53d1\u73b0\uff0c\u91c7\u6458\u5931\u8d25\u635f\u5931\u91d1\u94b1500");
            }
        }
    }

    /**
     * 添加收获的农产品
     */
    private void addHarvest(Crop crop, int num) {
        // Merges into any existing total, e.g. 3 stored plus num 2 stores 5; a new id simply
        // stores num.
        Integer key = new Integer(crop.getId());

        if (harvestCounts.containsKey(key)) {
            num += ((Integer) harvestCounts.get(key)).intValue();
            harvestCounts.put(new Integer(crop.getId()), new Integer(num));
        } else {
            harvestCounts.put(new Integer(crop.getId()), new Integer(num));
        }
    }

    /**
     * Callers pass slots 0 to 15, matching the 16 slots that updateSlots walks.
     */
    public Crop getCrop(int slot) {
        return crops[slot];
    }

    /**
     * 浇水
     */
    protected void waterCrop(int s) {
        Crop crop = getCrop(s);
        // Clears the crop's state only while it is asking for water; a crop in another state is
        // left unchanged.
        if (crop != null && (crop.isWatering())) crop.clearState();
    }

    /**
     * 施肥
     */
    protected void fertilizeCrop(int s) {
        Crop crop = getCrop(s);
        if (crop != null && (crop.isFertilizing()))
        	crop.clearState();
    }

    /**
     * 收割
     */
    protected void harvestPlot(int s) {
        Crop crop = getCrop(s);
        if (crop != null && (crop.isMature())) {
            // The yield comes from the crop itself, is shown by the shake effect, is recorded, and
            // only then is the slot cleared.
            int i = crop.rollQuality();
            startShake(i, true, s);

            addHarvest(crop, i);
            clearSlot(s);
        }
    }

    /**
     * Same merge rule as addHarvest: e.g. adding 5 to a stored 2 stores 7.
     */
    public void addSeedCount(int i, int count) {
        Integer key = new Integer(i);
        if (seedCounts.containsKey(key)) {
            count += ((Integer) seedCounts.get(key)).intValue();
            seedCounts.put(new Integer(i), new Integer(count));
        } else {
            seedCounts.put(new Integer(i), new Integer(count));
        }
    }

    /**
     * 种地
     */
    public void reduceSeedCount(int i) {
        // The seed id must already be in the table, because the stored count is unboxed without a
        // check.
        Integer key = new Integer(i);
        Integer count = (Integer) seedCounts.get(key);
        // Using the last seed removes the entry and leaves the planting flow: the scene switches
        // to MenuScreen, the effect stops, the highlight clears and the rows reload.
        if (count.intValue() <= 1) {
            seedCounts.remove(new Integer(i));
            GameView.scene = MenuScreen.getInstance();
            stopEffect();
            FarmScene.clearPlotHighlight();
            FarmScene.getInstance().loadRows();
        } else {
            seedCounts.put(new Integer(i), new Integer(count.intValue() - 1));
        }
    }

    /**
     * 贩卖
     */
    public void reduceHarvestCount(int itemID, int num) {
        Integer key = new Integer(itemID);

        // Clamped at zero, e.g. 4 stored and 6 sold gives 0, and the entry is then removed.
        int count = Math.max(((Integer) harvestCounts.get(key)).intValue() - num, 0);
        if (count <= 0) {
            harvestCounts.remove(new Integer(itemID));
        } else {
            harvestCounts.put(new Integer(itemID), new Integer(count));
        }
    }

    public void updateSlots() {
        for (int s = 0; s < 16; s++) {
            // Only slots in state 2, which plantCrop sets, advance their crop.
            if (slotState[s] == 2) {
                Crop crop = getCrop(s);
                if (crop != null) {
                    crop.update();
                }
            }
        }
    }

    public void save(DataOutputStream os) throws IOException {
        super.save(os);
        os.writeInt(this.rank);
        os.writeInt(harvestCounts.size());
        Enumeration keysEnum = harvestCounts.keys();
        while (keysEnum.hasMoreElements()) {
            // Keys and values go through toString and parseInt to get plain ints to write.
            int key = Integer.parseInt(keysEnum.nextElement().toString());
            int count = Integer.parseInt(harvestCounts.get(new Integer(key)).toString());
            os.writeInt(key);
            os.writeInt(count);
        }
        os.writeInt(seedCounts.size());
        keysEnum = seedCounts.keys();
        while (keysEnum.hasMoreElements()) {
            int key = Integer.parseInt(keysEnum.nextElement().toString());
            int count = Integer.parseInt(seedCounts.get(new Integer(key)).toString());
            os.writeInt(key);
            os.writeInt(count);
        }
    }

    public void load(DataInputStream is) throws IOException {
        super.load(is);
        int key = 0;
        int count = 0;
        rank = is.readInt();
        int hsize = is.readInt();
        // The tables are cleared before filling, so loaded data replaces what was held instead of
        // merging with it.
        harvestCounts.clear();
        for (int i=0; i<hsize; i++) {
        	key = is.readInt();
        	count = is.readInt();
        	harvestCounts.put(new Integer(key), new Integer(count));
        }
        int ssize = is.readInt();
        seedCounts.clear();
        for (int i=0; i<ssize; i++) {
        	key = is.readInt();
        	count = is.readInt();
        	seedCounts.put(new Integer(key), new Integer(count));
        }

    }

    public Hashtable getSeedCounts() {
        return this.seedCounts;
    }

    public Hashtable getHarvestCounts() {
        return this.harvestCounts;
    }

    public void setCropIndex(int crop) {
        this.cropIndex = crop;
    }

    protected void onEffectEnd() {
        // Nothing happens until the effect reports done; effectState is reset to 0 only after the
        // action has run.
        if (isEffectDone()) {

            switch (FarmField.effectId) {
                case 0:
                	waterCrop(selectedSlot);
                    break;
                case 1:
                	fertilizeCrop(selectedSlot);
                    break;
                case 2:
                	harvestPlot(selectedSlot);
                    break;
                case 3:
                	clearSlot(selectedSlot);
                    break;
                case 4:
                	plantCrop(selectedSlot, cropIndex);
                    // Outside the tutorial, planting turns on FarmScene.autoMode, and the menu
                    // reloads its items so the seed counts it shows match the table.
                    if (!FarmScene.tutorialMode) {
                    	FarmScene.autoMode = true;
                    }
                    MenuScreen.getInstance().loadItems();
                    break;
                case 5:
                    this.takeCrop(parentScene, selectedSlot);
                    break;
                default:
            }
            FarmField.effectState = 0;
        }
    }

    protected void plantCrop(int i, int cropIndex) {
        // Acts only on a slot in state 1; moving it to 2 lets updateSlots grow the crop.
        if (slotState[i] == 1) {
            slotState[i] = 2;
            Crop crop = FarmScene.cropTypes[cropIndex];
            // A new Crop is built from the template's fields, so each plot has its own growth
            // state and cropTypes is not shared between plots.
            crops[i] = new Crop(crop.getId(), crop.getName(), crop.getStageDurations(), crop.getSpriteId());
            reduceSeedCount(cropIndex);
        }
    }

}
