package com.obvilio.gameUtil;

import com.obvilio.game.FarmScene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveManager {
	private static SaveSlotStore store = new SaveSlotStore();
	/**
	 * Only index 0 exists, so saveGame accepts only slot 0 and returns false for any other slot.
	 */
	public static boolean[] savedFlags = new boolean[1];

	/**
	 * Saves the game state into the given slot; returns false if it could not be written.
	 */
	public static final boolean saveGame(int slot) {
		try {
			// The flag is set before the write, so it stays true even when saving then fails.
			savedFlags[slot] = true;
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			FarmScene.getInstance().save(dataStream);
			store.saveRecord(byteStream.toByteArray(), slot);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Loads the game state from the given slot; returns false if the slot is empty or can't be read.
	 */
	public static final boolean loadGame(int slot) {
		try {
			// hasSave counts records, and opening a store creates it empty.
			if (!hasSave(slot)) {
				noOp();
				return false;
			}

			byte[] stateData = store.loadRecord(slot);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(stateData);
			DataInputStream dataStream = new DataInputStream(byteStream);
			FarmScene.getInstance().load(dataStream);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static final void noOp() {
	}

	public static final boolean hasSave(int slot) {
		boolean hasRecord = true;
		if (store.getRecordCount(slot) <= 0) {
			hasRecord = false;
		}
		return hasRecord;
	}
}
