/*
 * Splits one line on tabs into string columns for indexed access.
 */
package com.obvilio.db;

import java.util.Vector;

/**
 * 数据表中的一行
 */
public class DataRow {

    private String[] columns;

    DataRow(String line) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // Adjacent tabs give empty columns: two tabs between 1 and x yield the three columns 1,
        // empty and x.
        while ((end = line.indexOf('\t', start)) >= 0) {
            parts.addElement(line.substring(start, end));
            start = end + 1;
        }
        parts.addElement(line.substring(start));
        columns = new String[parts.size()];
        parts.copyInto(columns);
    }

    public String getString(int column) {
        return columns[column];
    }

    public int getInt(int column) {
        // Throws NumberFormatException for an empty or non-numeric column.
        return Integer.parseInt(columns[column]);
    }
}
