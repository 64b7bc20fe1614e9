/*
 * Maps save slots 0, 1 and 2 to three named RMS record stores and keeps the save data as the first
 * record of each. getRecordCount tells whether a slot has data. saveRecord overwrites the first
 * record, or adds one to an empty store. loadRecord returns that record, or null. Every method
 * opens its store with create set to true, so even a query leaves an empty store behind. Each
 * method closes the store before returning.
 */
package com.obvilio.gameUtil;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveSlotStore {
	public SaveSlotStore() {
	}

	public int getRecordCount(int slot) {
		String storeName = null;
		switch (slot) {
		case 0:
			storeName = "HappyFarm";
			break;
		case 1:
			storeName = "Legend1";
			break;
		case 2:
			storeName = "Legend2";
		}
		RecordStore record = null;
		int count = 0;
		try {
			// Creating a missing store here means an unsaved slot counts 0 rather than failing.
			// Any failure also gives 0.
			record = RecordStore.openRecordStore(storeName, true);
			count = record.getNumRecords();
			record.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		record = null;
		return count;
	}

	/**
	 * Saves the data into the record store of the given slot.
	 */
	public final void saveRecord(byte[] data, int slot) throws RecordStoreException {
		String name = null;
		switch (slot) {
		case 0:
			name = "HappyFarm";
			break;
		case 1:
			name = "Legend1";
			break;
		case 2:
			name = "Legend2";
		}
		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore(name, true);
			RecordEnumeration re = record.enumerateRecords(null, null, false);
			// Overwriting the first record keeps one record per slot, so repeated saves do not
			// pile up.
			if (re.hasNextElement()) {
				record.setRecord(re.nextRecordId(), data, 0, data.length);
			} else {
				record.addRecord(data, 0, data.length);
			}

			re.destroy();
			record.closeRecordStore();
			record = null;
			re = null;
		} catch (Exception e) {
			if (record != null) {
				record.closeRecordStore();
			}
			// The store is closed first, then the failure is rethrown to the caller.
			throw e;
		}
	}

	/**
	 * Loads the first record of the given slot, or null if there is none.
	 */
	public byte[] loadRecord(int slot) {
		String name = null;
		byte[] fallback = null;
		RecordStore record = null;
		try {
			switch (slot) {
			case 0:
				name = "HappyFarm";
				break;
			case 1:
				name = "Legend1";
				break;
			case 2:
				name = "Legend2";
			}
			record = RecordStore.openRecordStore(name, true);
			RecordEnumeration re = record.enumerateRecords(null, null, false);
			byte[] result = null;
			if (re.hasNextElement()) {
				result = re.nextRecord();
			}

			re.destroy();
			record.closeRecordStore();
			record = null;
			re = null;
			return result;
		} catch (Exception e) {
			// A failure while closing is ignored, so any error still returns null.
			try {
				if (record != null) {
					record.closeRecordStore();
				}
			} catch (Exception closeFailed) {
			}
			return fallback;
		}
	}
}
