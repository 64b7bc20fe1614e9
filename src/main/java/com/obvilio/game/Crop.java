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

	public Crop(int i, String s, int ai[], int j) {
		init(i, s, ai, j);
	}

	private void init(int i, String s, int ai[], int j) {
		id = i;
		name = s;
		stageDurations = new int[ai.length];
		System.arraycopy(ai, 0, stageDurations, 0, ai.length);
		spriteId = j;
		stageSprite = Animation.getAnimation(j);
		sproutSprite = Animation.getAnimation(0);
		matureSprite = Animation.getAnimation(17);
		waterSprite = Animation.load("/res/ani.bin", 19, 1);
		finished = false;
		setStage(0);
		active = true;
		updated = false;
	}

	public void setStage(int i) {
		stage = i;
		ageTicks = 0;
		switch (i) {
		case 1: // '\001'
			state = 1;
			break;

		case 2: // '\002'
			state = 2;
			break;

		case 3: // '\003'
			state = 3;
			break;

		case 4: // '\004'
			state = 0;
			break;
		}
		frameIndex = i - 1;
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
		if (!isFertilizing() && !isWatering() && FarmScene.getInstance().canUpdate()) {
			ageTicks++;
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
		int i = 3;
		stage = i;
		frameIndex = i - 1;
		state = 3;
		animFrame = 2;
		waterFrame = 0;
	}

	public void drawWater(Graphics g, int i, int j) {
		g.setClip(0, 0, 320, 240);
		if (state != 0 || isMature()) {
			waterSprite.draw(g, i + 20, j + 10, animFrame, waterFrame, 0);
			waterFrame++;
			if (waterFrame > waterSprite.getSequenceLength(animFrame) - 1) {
				waterFrame = 0;
			}
		}
	}

	public void drawCrop(Graphics g, int i, int j) {
		j += 18;
		switch (stage) {
		case 0: // '\0'
			sproutSprite.draw(g, i, j, 0, (byte) 0, 0);
			break;

		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
			stageSprite.draw(g, i, j, frameIndex, spriteFrame, 0);
			spriteFrame++;
			if (spriteFrame >= stageSprite.getSequenceLength(frameIndex & 0xffff)) {
				spriteFrame = 0;
			}
			break;

		case 4: // '\004'
			matureSprite.draw(g, i, j, 0, (byte) 0, 0);
			break;
		}
	}

	public void save(DataOutputStream dataoutputstream) throws IOException {
		dataoutputstream.writeInt(stage);
		dataoutputstream.writeInt(ageTicks);
		dataoutputstream.writeInt(state);
		dataoutputstream.writeBoolean(finished);
		dataoutputstream.writeInt(frameIndex);
		dataoutputstream.writeInt(animFrame);
		dataoutputstream.writeBoolean(active);
	}

	public void load(DataInputStream datainputstream) throws IOException {
		stage = datainputstream.readInt();
		ageTicks = datainputstream.readInt();
		state = datainputstream.readInt();
		finished = datainputstream.readBoolean();
		frameIndex = datainputstream.readInt();
		animFrame = datainputstream.readInt();
		active = datainputstream.readBoolean();
	}

	private void checkTutorial() {
		if (stage == 3) {
			ageTicks = 0;
		}
		switch (FarmScene.tutorialStep) {
		case 5: // '\005'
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

		case 6: // '\006'
			if (state == 0) {
				FarmScene.tutorialStep++;
			}
			break;

		case 7: // '\007'
			if (stage == 2 && FarmScene.getInstance().isNoOverlay()) {
				state = 2;
				animFrame = state - 1;
				waterFrame = 0;
				FarmScene.getInstance().showMessage(
						"\u4F5C\u7269\u751F\u957F\u7F13\u6162\uFF0C\u70B9\u51FB\u65BD\u80A5\u83DC\u5355\u4E3A\u4F5C\u7269\u65BD\u80A5");
				FarmScene.tutorialStep++;
			}
			break;

		case 8: // '\b'
			if (state == 0) {
				FarmScene.tutorialStep++;
			}
			break;

		case 9: // '\t'
			if (stage == 3 && FarmScene.getInstance().isNoOverlay()) {
				FarmScene.getInstance().showMessage(
						"\u4F5C\u7269\u5DF2\u7ECF\u6210\u719F\uFF0C\u53EF\u4EE5\u6536\u83B7\u4E86");
				FarmScene.tutorialStep++;
			}
			break;
		}
	}
}
