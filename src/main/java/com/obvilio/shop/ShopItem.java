/*
 * Holds one shop entry read from table 0 of the DB singleton, with slot index i taken from row i +
 * 1. Price, description, display value, icon id and step are fixed at construction and only read
 * afterwards. ShopScreen uses step as the per-level price increase in getCurrentPrice.
 */
package com.obvilio.shop;

import com.obvilio.db.DB;
import com.obvilio.db.DataRow;

public class ShopItem {
    private int index;
    private String name;
    private String description;

    private int price;
    private int iconId;

    private int displayValue;
    /**
     * ShopScreen.getCurrentPrice adds this amount for each slot, day or level to the base price of
     * items 16, 17 and 19.
     */
    private int step;


    public ShopItem(int index) {

        DataRow record = DB.getInstance().getRow(0, index + 1);
        this.name = record.getString(0);
        this.description = record.getString(1);

        this.price = record.getInt(2);
        this.iconId = record.getInt(4);
        this.displayValue = record.getInt(3);

        this.index = index;

        this.step = record.getInt(5);

    }

    public int getIndex() {
        return index;
    }
    public int getPrice() {
        return price;
    }
    public String getDescription() {
        return description;
    }
    public int getDisplayValue() {
        return displayValue;
    }
    public int getIconId() {
        return iconId;
    }
    public int getStep(){return step;}
}
