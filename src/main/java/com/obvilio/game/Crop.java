/*
 * Tracks one planted crop through stages 0 to 4. update counts ticks and calls setStage when a
 * stage's duration runs out, and setStage sets a state flag; growth pauses while that flag is 1
 * (isWatering) or 2 (isFertilizing) until clearState is called. drawCrop picks a sprite by stage
 * and drawWater animates the state overlay. save and load persist progress, and in tutorial mode
 * checkTutorial forces the flags in a fixed order.
 */
package com.obvilio.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.obvilio.gameUtil.GameHelper;
import module.ekernel.animation.Animation;

public class Crop {

	private int id;

	private String name;

	private int stage;

	private int stageDurations[];

	public int ageTicks;

	private int state;

	private int spriteId;

	private int randomValue;

	private int frameIndex;

	private byte spriteFrame;

	private int animFrame;

	private byte waterFrame;

	private boolean finished;

	public boolean active;

	private boolean updated;

	private Animation stageSprite;

	private Animation sproutSprite;

	private Animation matureSprite;

	private Animation waterSprite;

	public Crop(int id, String name, int durations[], int spriteId) {
		init(id, name, durations, spriteId);
	}

	private void init(int id, String name, int durations[], int spriteId) {
		this.id = id;
		this.name = name;
		stageDurations = new int[durations.length];
		// Copied, so later changes to the caller's array don't alter the growth times.
		System.arraycopy(durations, 0, stageDurations, 0, durations.length);
		this.spriteId = spriteId;
		stageSprite = Animation.getAnimation(spriteId);
		sproutSprite = Animation.getAnimation(0);
		matureSprite = Animation.getAnimation(17);
		waterSprite = Animation.load("/res/ani.bin", 19, 1);
		finished = false;
		setStage(0);
		active = true;
		updated = false;
	}

	public void setStage(int newStage) {
		stage = newStage;
		ageTicks = 0;
		// Stage 0 leaves state unchanged; stage 4 clears it.
		switch (newStage) {
		case 1:
			state = 1;
			break;

		case 2:
			state = 2;
			break;

		case 3:
			state = 3;
			break;

		case 4:
			state = 0;
			break;
		}
		// Stages 1 to 3 map to sequences 0 to 2 of stageSprite; stage 0 gives -1, which drawCrop
		// never uses.
		frameIndex = newStage - 1;
		if (state > 0) {
			animFrame = state - 1;
			waterFrame = 0;
		}
	}

	public boolean isWatering() {
		return state == 1;
	}

	public boolean isFertilizing() {
		return state == 2;
	}

	public void clearState() {
		state = 0;
	}

	/**
	 * Tutorial mode always yields 2; otherwise a roll below 40 gives 2, 40 to 79 gives 3, anything
	 * else 4, and a finished crop gives 1. The result is also kept in randomValue.
	 */
	public int rollQuality() {
		if (FarmScene.tutorialMode) {
			return 2;
		}
		if (!finished) {
			randomValue = GameHelper.nextRandom(100, true);
			if (randomValue < 40) {
				randomValue = 2;
			} else if (randomValue >= 40 && randomValue < 80) {
				randomValue = 3;
			} else {
				randomValue = 4;
			}
		} else {
			randomValue = 1;
		}
		return randomValue;
	}

	public boolean isMature() {
		return stage == 3;
	}

	public int getAge() {
		return ageTicks;
	}

	public boolean isFinished() {
		return finished;
	}

	public void finish() {
		finished = true;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int[] getStageDurations() {
		return stageDurations;
	}

	public int getSpriteId() {
		return spriteId;
	}

	public void update() {
		if (stage == 4) {
			return;
		}
		// Ticks count only while neither flag 1 nor 2 is set and the scene allows updates.
		if (!isFertilizing() && !isWatering() && FarmScene.getInstance().canUpdate()) {
			ageTicks++;
			// A stage ends once ageTicks exceeds ten times its duration; e.g. a duration of 5
			// advances on the 51st counted tick, and setStage restarts the count. stageDurations
			// needs an entry for every stage up to 3.
			if (getAge() > stageDurations[stage] * 10) {
				setStage(++stage);
			}
		}
		if (FarmScene.tutorialMode) {
			checkTutorial();
		}
	}

	public int getStage() {
		return stage;
	}

	public void reset() {
		// Puts the crop in the same state setStage(3) would, but keeps ageTicks.
		stage = 3;
		frameIndex = stage - 1;
		state = 3;
		animFrame = 2;
		waterFrame = 0;
	}

	public void drawWater(Graphics g, int x, int y) {
		g.setClip(0, 0, 320, 240);
		// Also drawn at stage 3, where state is 3, so animFrame selects sequence 2.
		if (state != 0 || isMature()) {
			waterSprite.draw(g, x + 20, y + 10, animFrame, waterFrame, 0);
			// Advances one frame per draw call and wraps to 0 after the sequence's last frame.
			waterFrame++;
			if (waterFrame > waterSprite.getSequenceLength(animFrame) - 1) {
				waterFrame = 0;
			}
		}
	}

	public void drawCrop(Graphics g, int x, int y) {
		y += 18;
		switch (stage) {
		case 0:
			sproutSprite.draw(g, x, y, 0, 0, 0);
			break;

		case 1:
		case 2:
		case 3:
			stageSprite.draw(g, x, y, frameIndex, spriteFrame, 0);
			spriteFrame++;
			// Advanced per draw call, wrapping at the current stage's sequence length.
			if (spriteFrame >= stageSprite.getSequenceLength(frameIndex & 0xffff)) {
				spriteFrame = 0;
			}
			break;

		case 4:
			matureSprite.draw(g, x, y, 0, 0, 0);
			break;
		}
	}

	public void save(DataOutputStream out) throws IOException {
		// load reads these seven values in the same order, so both must change together;
		// spriteFrame and waterFrame are not stored.
		out.writeInt(stage);
		out.writeInt(ageTicks);
		out.writeInt(state);
		out.writeBoolean(finished);
		out.writeInt(frameIndex);
		out.writeInt(animFrame);
		out.writeBoolean(active);
	}

	public void load(DataInputStream in) throws IOException {
		stage = in.readInt();
		ageTicks = in.readInt();
		state = in.readInt();
		finished = in.readBoolean();
		frameIndex = in.readInt();
		animFrame = in.readInt();
		active = in.readBoolean();
	}

	private void checkTutorial() {
		// Holding the age at 0 keeps a tutorial crop at stage 3.
		if (stage == 3) {
			ageTicks = 0;
		}
		switch (FarmScene.tutorialStep) {
		// Steps 5 to 9 run in order: force flag 1 at stage 1, wait for it to clear, force flag 2
		// at stage 2, wait again, then show a message at stage 3. Each prompt waits for
		// isNoOverlay so messages don't stack.
		case 5:
			if (stage == 1 && FarmScene.getInstance().isNoOverlay()) {
				FarmScene.getInstance().onSelectionChanged(0);
				state = 1;
				animFrame = state - 1;
				waterFrame = 0;
				FarmScene.getInstance().showMessage(
						"\u4F5C\u7269\u6E34\u5566\uFF0C\u70B9\u51FB\u6D47\u6C34\u83DC\u5355\u7ED9\u7F3A\u6C34\u7684\u4F5C\u7269\u6D47\u6D47\u6C34");
				FarmScene.tutorialStep++;
			}
			break;

		case 6:
			if (state == 0) {
				FarmScene.tutorialStep++;
			}
			break;

		case 7:
			if (stage == 2 && FarmScene.getInstance().isNoOverlay()) {
				state = 2;
				animFrame = state - 1;
				waterFrame = 0;
				FarmScene.getInstance().showMessage(
						"\u4F5C\u7269\u751F\u957F\u7F13\u6162\uFF0C\u70B9\u51FB\u65BD\u80A5\u83DC\u5355\u4E3A\u4F5C\u7269\u65BD\u80A5");
				FarmScene.tutorialStep++;
			}
			break;

		case 8:
			if (state == 0) {
				FarmScene.tutorialStep++;
			}
			break;

		case 9:
			if (stage == 3 && FarmScene.getInstance().isNoOverlay()) {
				FarmScene.getInstance().showMessage(
						"\u4F5C\u7269\u5DF2\u7ECF\u6210\u719F\uFF0C\u53EF\u4EE5\u6536\u83B7\u4E86");
				FarmScene.tutorialStep++;
			}
			break;
		}
	}
}
