/*
 * Parses the tab-separated text resource into up to tableCount tables of DataRow, one table per
 * block of lines between blank lines. It then publishes the result as the shared instance that
 * getRow reads, so load must run before getInstance returns anything but null.
 */
package com.obvilio.db;

import java.util.Vector;

import module.utils.ResourceUtils;

/**
 * 游戏数据表，读自 /res/db.txt：UTF-8 文本，一行一条记录，列以制表符分隔，
 * 表与表之间空一行，每张表的第0行是列名。
 */
public class DB {

    private static DB instance;

    private Vector[] tables;

    public static void load(int tableCount) throws Exception {
        String text = new String(ResourceUtils.readBytes("/res/db.txt", -1), "UTF-8");

        DB db = new DB();
        db.tables = new Vector[tableCount];
        int table = 0;
        db.tables[0] = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // A run of blank lines opens only one new table. Once tableCount tables are filled,
            // the next blank line stops reading, so any later text is ignored.
            if (line.length() == 0) {
                // 空行：下一张表
                if (db.tables[table].size() > 0) {
                    if (++table == tableCount) {
                        break;
                    }
                    db.tables[table] = new Vector();
                }
            } else {
                db.tables[table].addElement(new DataRow(line));
            }
        }
        // Assigned only after parsing finishes, so a failed read leaves any earlier instance in
        // place.
        instance = db;
    }

    public static DB getInstance() {
        return instance;
    }

    public DataRow getRow(int table, int row) {
        return (DataRow) tables[table].elementAt(row);
    }
}
