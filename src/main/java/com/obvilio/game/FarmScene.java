/*
 * Runs the main farm scene as a single shared touch container. Construction loads the scene
 * images, builds four FarmField actors (the player's Farm at index 0 and three ThiefFarm
 * neighbours that each hold that farm), reads the crop rows and lays out eight panel buttons plus
 * a bottom button. Each render call paints the active actor, the panel and any message box. It
 * then advances the fades, the panel slide, the farm tick, the timed event dialogs and the end of
 * the tutorial. Key and touch input only act when no fade, load wipe or message box is active and
 * the panel rests at one end of its slide. Much of the state is static and shared with other
 * screens, and loadAssets must have run before the bottom button or menus are drawn, because those
 * use its sprite sets.
 */
package com.obvilio.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.ekernel.animation.Animation;
import module.ekernel.container.GameView;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ekernel.sptset.midp2image.SpriteSet;
import module.ui.touch.TouchContainer;
import module.ui.touch.TouchItem;
import module.ui.touch.TouchListener;

import com.obvilio.db.DB;
import com.obvilio.db.DataRow;
import com.obvilio.gameUtil.GameHelper;
import com.obvilio.gameUtil.MessageBox;
import com.obvilio.gameUtil.Updatable;
import com.obvilio.littleGame.FruitCatchGame;
import com.obvilio.littleGame.MoleHoleGame;
import com.obvilio.menu.GameMenuScreen;
import com.obvilio.shop.ShopScreen;

public final class FarmScene extends TouchContainer implements TouchListener,
		Updatable, GameScreen {

	/**
	 * Shared screen phase: initLayout resets it to 0, and clampRowWindow compares it with 5 when
	 * the seed list is empty.
	 */
	protected static int phase;

	/**
	 * Passed to onSelectionChanged when a message box closes.
	 */
	protected int pendingMenu;

	private static int gameTime;// 游戏总时间
	public static byte shopItemCount = 20; // 商店物品的数量
	public static byte plotCount = 16; // 有多少块地
	public static Crop[] cropTypes; // 所有作物的数组
	public static int selectedPlot;// 当前选定的地块
	public static int scrollX; // 当前滚动的位置
	public static int offsetY;
	public static int scrollStep; // 每次滚动的长度
	public static Image bottomImage; // 地面图

	public Image sideImage;
	public static Image backgroundImage; // 背景图
	public static SpriteSet menuSprites; // 菜单图
	public static int[] slotOrder; // 槽的顺序
	private static final int[] zeroToTwo = { 0, 1, 2 }; // 序号
	private static final int[][] indexGroups = { { 0 }, { 1 }, { 2 } };

	public static int bottomImageX; // 底框的位置

	private static FarmField[] actors;// 总的农场主，包括普通玩家，偷菜玩家
	public static int activeIndex;// 正在玩的玩家序号
	private static Farm farm; // 玩游戏的主农场主
	private SpriteSet tileSprite; // 格子图
	private int panelX; // 控制面板的底图x坐标
	private int panelY;// 控制面板的底图y坐标
	private int tileWidth;// 每个格子组成的长
	private int tileHeight;// 每个格子组成的宽
	private int scrollOffset; // 大面积滚动，当前滚动的位置
	/**
	 * The sign gives the slide direction: +10 slides the panel out, -10 slides it back and 0 means
	 * idle; updateScroll sets it to 0 at either end.
	 */
	private static int scrollSpeed; // 可以代表方向，正向负向
	private int menuIndex; // 菜单序号
	private int selectedRow; // 被选择的某一行
	private int[] rowKeys; // 每行中精灵的范围，用于显示
	private int[] rowValues; // 每行数量
	private int[] visibleKeys; // 可见精灵的范围
	private int[] visibleValues; // 可见精灵的数量
	private int visibleCursor; // 可见指针

	public static SpriteSet iconSprites; // 表情图

	public boolean dirty; // 表示是否有更新
	public static SpriteSet hudSprites; // 仓库格子
	public static boolean autoMode;// 偷菜

	private static SpriteSet buttonSprite; // 模拟按钮
	private int eventStage; // 随机事件阶段标志
	private boolean firstEventPending; // 显示第一次随机事件标志
	public static boolean rewardsEnabled;// 显示转大盘标志
	public static boolean dialogOpen; // 界面效果标志
	public static boolean pendingLoad;// 读档标志
	/**
	 * When true, render covers the whole 320x240 area with colour 0 after the overlay; the
	 * end-of-tutorial block clears it.
	 */
	private boolean overlayVisible;
	private static int loadStep; // 资源加载进度
	private boolean actionPending; // 个菜单绘制按钮事件触发标志位
	public static boolean tutorialMode;// 是否开启教学
	public static int tutorialStep; // 教学步骤
	public static boolean introShown; // 关于教学的说明
	/**
	 * Set when a plot action screen opens, and read and cleared through isPlotHighlighted and
	 * clearPlotHighlight.
	 */
	private static boolean plotHighlighted;
	public static boolean actionQueued; // 教学中触摸操作待处理的标志
	public static GMidlet midlet;

	public static int backgroundOffsetY; // 背景的偏移
	private boolean closed = false;
	private int savedMoney; // 保存当前资产
	private int plotIndex; // 地块索引
	/**
	 * The current message box; while it is non-null, farm updates, time and all input are held.
	 */
	private MessageBox activeOverlay;

	private static FarmScene instance; // 当前游戏场景

	// 正在退出游戏
	public static boolean exiting = false;

	/**
	 * Private, so getInstance is the only way to build the scene. initButtons must run after
	 * initLayout because the button bounds use panelX and tileHeight, which initLayout takes from
	 * the tile sprite.
	 */
	private FarmScene() {
		initGame(); // 初始化游戏
		initLayout();// 加载控制面板素材
		initButtons(); // 控制面板按钮触摸事件
		firstEventPending = true;
		rewardsEnabled = true;
		eventStage = 0;
		loadStep = 0;
		actionPending = false;
		plotHighlighted = false;
	}

	// 初始化控制面板布局
	private void initLayout() {
		phase = 0;
		// The size of frame 0 of the tile sprite sets the size of every panel button.
		tileSprite = SpriteSet.loadCached("/res/spt.bin", 24, 1);
		tileWidth = tileSprite.getWidth(0);
		tileHeight = tileSprite.getHeight(0);

		// Puts the panel against the right edge of the 320-wide screen; with a 40-pixel tile,
		// panelX is 280.
		panelX = 320 - tileWidth;
		panelY = 0;
		scrollX = 30;
	}

	// 一次性加载所有资源
	public static boolean loadAssets() {
		// Returns false only when the DB load throws; the sprite and animation loads after it are
		// not checked.
		try {
			DB.load(2);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// 加载动画资源
		for (int i = 0; i < 18; i++) {
			// Loads animation entries 0 through 17 from the same file.
			Animation.load("/res/ani.bin", i, 1);
		}

		// loadStep goes up once after the animations and once more after the menu and button
		// sprites.
		++loadStep;

		menuSprites = SpriteSet.loadCached("/res/spt.bin", 33, 1);// 菜单
		buttonSprite = SpriteSet.loadCached("/res/spt.bin", 23, 1);

		++loadStep;
		GameHelper.fontImage = SpriteSet.loadCached("/res/spt.bin", 27, 1);

		iconSprites = SpriteSet.loadCached("/res/spt.bin", 22, 1);// 表情图

		hudSprites = SpriteSet.loadCached("/res/spt.bin", 27, 1);
		Animation.load("/res/ani.bin", 26, 1);

		// drawBackground adds this value, so the background is drawn 80 pixels higher.
		backgroundOffsetY = -80;
		return true;
	}

	// 游戏主场景
	public static FarmScene getInstance() {
		// Builds the scene on the first call and returns that same object afterwards.
		if (FarmScene.instance == null)
			FarmScene.instance = new FarmScene();
		return FarmScene.instance;
	}

	/**
	 * Index 0 is the player's farm and indices 1 to 3 are the neighbours.
	 */
	public FarmField getActor(int index) {
		return actors[index];
	}

	// 返回游戏时间
	public static int getGameTime() {
		return gameTime;
	}

	// 推进游戏时间，教学中不计时
	public void advanceTime() {
		// Time is also held while a message box is open; updateFarm calls this once per render
		// pass, so gameTime counts the passes in which the farm actually updated.
		if (this.isNoOverlay() && (!tutorialMode)) {
			gameTime++;
		}
	}

	// 游戏的初始化，主要目的是为了初始化各角色以及土地信息
	private void initGame() {

		// The fields reset here are the ones that resetGame also restores for a new game.
		FarmScene.selectedPlot = 0; // 选择的土地
		gameTime = 0;
		bottomImageX = 0;
		try {
			// A failed image load is only logged and construction continues.
			FarmScene.backgroundImage = Image.createImage("/res/m1.png");
			FarmScene.bottomImage = Image.createImage("/res/m2.png");
			this.sideImage = Image.createImage("/res/m3.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		FarmScene.actors = new FarmField[4];

		farm = new Farm();

		FarmScene.actors[0] = farm;
		// Each neighbour receives the player's farm, and its day field is set to its own index.
		FarmScene.actors[1] = new ThiefFarm(farm);
		FarmScene.actors[2] = new ThiefFarm(farm);
		FarmScene.actors[3] = new ThiefFarm(farm);

		FarmScene.actors[1].day = 1;
		FarmScene.actors[2].day = 2;
		FarmScene.actors[3].day = 3;
		FarmScene.activeIndex = 0; // 当前角色索引

		// The same buffer is refilled for each crop and passed to every Crop constructor.
		int[] durations = new int[4]; // 成熟进度
		// 初始化作物信息，为Crop赋值
		FarmScene.cropTypes = new Crop[FarmScene.plotCount];
		// One crop type is built per plotCount entry, which is 16 unless plotCount is changed
		// first.
		for (int i = 0; i < FarmScene.plotCount; i++) {
			int id = i; // 作物索引编号
			String name; // 作物名称
			int spriteId;
			// 从数据库取一行数据出来
			DataRow row = DB.getInstance().getRow(1, i + 1);
			// Table rows are 1-based, so entry i reads row i + 1: column 0 holds the name, columns
			// 1 to 4 the four durations and column 5 the sprite id.
			name = row.getString(0);

			for (int j = 0; j < 4; j++)
				durations[j] = row.getInt(1 + j);
			// 1 -- 4，取每种作物信息，用做成熟进度

			spriteId = row.getInt(5);

			FarmScene.cropTypes[i] = new Crop(id, name, durations, spriteId);
		}

		// Starts as the identity order 0, 1, 2, 3.
		FarmScene.slotOrder = new int[4];
		for (int i = 0; i < FarmScene.slotOrder.length; i++) {
			FarmScene.slotOrder[i] = i;
		}
	}

	// 初始化按钮
	private void initButtons() {
		// Items 0 to 7 are stacked from the top; drawItem draws ids below 8 as panel tiles, and
		// onFocus treats them as menu choices. scrollOffset is still 0 here, so the bounds match
		// the panel at rest.
		for (int i = 0; i <= 7; i++) {
			TouchItem button = new TouchItem(i, this);
			button.setBounds(panelX + scrollOffset, panelY + i * tileHeight,
					tileWidth, tileHeight);
			selectItem(button.getId());
			this.addItem(button);
		}
		// In onFocus, id 8 opens the game menu, and drawItem draws it with the bottom-button
		// frame.
		FarmScene.addBottomButton(8, this, this); // 显示屏幕左边
	}

	/**
	 * Drawing and per-frame logic happen in one pass: paint, fades, the queued menu action,
	 * scrolling, the farm tick, events and then the end-of-tutorial check.
	 */
	public void render(Graphics g) {

		FarmScene.actors[FarmScene.activeIndex].paint(g);
		GameHelper.drawOutlinedText(g, "左右键移动屏幕", 160, 235,
				Graphics.BOTTOM | Graphics.HCENTER, 0x000000, 0xFFFFFF);
		super.render(g);

		if (activeOverlay != null) {
			activeOverlay.paint(g);
		}

		// When stepArcFade reports true the flag clears, which lifts the block that isBlocked puts
		// on updates and input.
		if (FarmScene.dialogOpen) {
			if (GameHelper.stepArcFade(g)) {
				FarmScene.dialogOpen = false;
			}
		}
		if (FarmScene.pendingLoad) {
			if (GameHelper.stepWipe(g)) {
				FarmScene.pendingLoad = false;
			}
		}

		// Until introShown is set, every render with no fade running replaces the scene with the
		// tutorial question; onDialogConfirm and onDialogCancel both set introShown.
		if (!FarmScene.dialogOpen && !FarmScene.introShown) {
			GameView.scene = new ConfirmDialog("是否进入教学？", this);
		}

		if (overlayVisible) {
			GameHelper.fillClipRect(g, 0, 0, 320, 240, 0);
		}
		// 玩家移动屏幕之后可进行按钮功能
		if (isActionReady()) {
			// The action waits for the slide-out to finish: startScroll sets actionPending and a
			// nonzero speed, and updateScroll returns the speed to 0 at the limit, so the action
			// fires on the next pass.
			openSelectedScreen();
		}

		updateScroll();
		updateFarm();

		checkRandomEvents(this);

		// 教学结束时提示可以正常开始游戏
		if (FarmScene.tutorialMode && this.isNoOverlay()
				&& FarmScene.tutorialStep == 19) {
			// Moving to step 20 makes this block run only once; when its box closes,
			// onMessageClosed sees step 20 and leaves tutorial mode.
			FarmScene.tutorialStep++;
			overlayVisible = false;
			GameView.scene = FarmScene.getInstance();
			FarmScene.getInstance().scrollBack();
			onSelectionChanged(8);

			activeOverlay = new MessageBox(this);
			activeOverlay.showOverBackground("可以正常的开始游戏,游戏中会有小游戏可以帮助玩家赚到金钱哦", 50);
			// Empties slot 0 on each neighbour, the slot that tutorial step 11 planted, and gives
			// the same addSeedCount(1, 4) grant that onDialogCancel gives when the tutorial is
			// skipped.
			FarmScene.actors[1].clearSlot(0);
			FarmScene.actors[2].clearSlot(0);
			FarmScene.actors[3].clearSlot(0);
			farm.addSeedCount(1, 4);

		}
	}

	/**
	 * One farm tick: time, slot growth, the first neighbour's onTick, neighbour openings, rank
	 * promotions and theft resolution.
	 */
	public void updateFarm() {
		if (!canUpdate()) {
			return;
		}
		// 如果开关打开，游戏时间推进
		if (canUpdate())
			advanceTime();
		// 自动模式下更新所有农场，否则只更新自己的农场
		for (int i = 0; i < FarmScene.actors.length; i++) {
			if (FarmScene.autoMode) {
				FarmScene.actors[i].updateSlots();
			} else if (FarmScene.actors[i] == farm) {
				farm.updateSlots();
			}
		}

		FarmScene.actors[1].onTick(farm, 0);
		// 按游戏时间依次开放邻居农场
		if (FarmScene.gameTime == 2000) {
			// The neighbours open at exactly tick 2000, 3000 and 4000, one per tick.
			FarmScene.actors[1].open();
		} else if (FarmScene.gameTime == 3000) {
			FarmScene.actors[2].open();
		} else if (FarmScene.gameTime == 4000) {
			FarmScene.actors[3].open();
		}
		// Only one promotion can fire per tick, since showMessage sets activeOverlay. A rank-1
		// player with 350000 coins takes the first branch; the 300000 branch is reached only when
		// rank is not below 2.
		if ((farm.getCoins() >= 50000) && (!Farm.pendingRefresh)
				&& (farm.rank < 2) && activeOverlay == null) {
			showMessage("你的资产达到50000,恭喜你已经荣升为富农");
			farm.nextLevel();
		} else if ((farm.getCoins() >= 300000) && (!Farm.pendingRefresh)
				&& (farm.rank < 3) && activeOverlay == null) {
			showMessage("你的资产达到300000，恭喜你已经荣升为地主");
			farm.nextLevel();
		}

		if (ThiefFarm.thiefActive)
			ThiefFarm.resolveTheft();
	}

	/**
	 * False while a fade, load wipe or message box is active.
	 */
	public boolean canUpdate() {
		return !(this.isBlocked()) && (activeOverlay == null);
	}

	/**
	 * True while the arc fade or the load wipe is running.
	 */
	public boolean isBlocked() {
		return FarmScene.dialogOpen || FarmScene.pendingLoad;
	}

	// 界面绘制
	public static void drawScene(Graphics g) {
		FarmScene.drawBackground(g);
		FarmScene.actors[FarmScene.activeIndex].paint(g);
	}

	// 绘制背景图
	public static void drawBackground(Graphics g) {
		// The background moves against scrollX and offsetY and is shifted by backgroundOffsetY;
		// the ground strip is anchored to the bottom edge at y 240.
		g.drawImage(FarmScene.backgroundImage, 0 - FarmScene.scrollX, 0
				- FarmScene.offsetY + FarmScene.backgroundOffsetY,
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(FarmScene.bottomImage, FarmScene.bottomImageX
				- FarmScene.scrollX, 240, Graphics.BOTTOM | Graphics.LEFT);
	}

	// 更新界面滚动
	private void updateScroll() {
		// The panel slides right until scrollOffset is 320 - panelX + 10, that is the tile width
		// plus 10, which puts it off screen; with a 40-pixel tile the limit is 50. Each clamp only
		// applies in its own direction, so a slide back can start from the limit.
		this.scrollOffset += FarmScene.scrollSpeed;
		if (this.scrollOffset > ((320 - this.panelX + 10)) // 玩家超限
				&& (FarmScene.scrollSpeed > 0)) {
			scrollOffset = 320 - this.panelX + 10;
			FarmScene.scrollSpeed = 0;
		}

		if (this.scrollOffset < 0 && (FarmScene.scrollSpeed < 0)) {
			scrollOffset = 0;
			FarmScene.scrollSpeed = 0;
		}
	}

	// 点击菜单按钮
	private boolean isActionReady() {
		// A queued menu press runs only once the panel has stopped sliding.
		return (FarmScene.scrollSpeed == 0) && this.actionPending;
	}

	// 对应选项的页面弹出
	private void openSelectedScreen() {
		// menuIndex is the tile that was pressed or keyed; cases 2 to 5 share the plot screen and
		// differ only by the slot that getMenuSlot returns.
		switch (this.menuIndex) {
		case 0:
			GameView.scene = new CropSelectScreen(FarmScene.activeIndex, this);
			break;
		case 1:
			GameView.scene = MenuScreen.getInstance();
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			// Example: menuIndex 3 starts the effect on the selected plot with slot 0.
			farm.startEffect(selectedPlot, getMenuSlot(), 0);
			PlantScreen2 plantScreen = new PlantScreen2(farm, this,
					getMenuSlot());
			GameView.scene = plantScreen;
			highlightPlot();
			break;
		case 6:
			GameView.scene = new SellScreen();
			break;
		case 7:
			// 菜单，商店
			GameView.scene = ShopScreen.getInstance();
			break;
		}
		// Cleared after any choice, so each slide-out runs the action once.
		this.actionPending = false;
	}

	public void highlightPlot() {
		FarmScene.plotHighlighted = true;
	}

	// 用于外界查询，游戏是否通关
	public boolean isFinished() {
		return false;
	}

	// 触发随机事件
	public void checkRandomEvents(GameScreen eventHost) {
		ConfirmDialog dialog;
		// The first event comes at gameTime 3000; after that, events come at multiples of 6000 and
		// eventStage switches between the locust and the mole dialog. Each firing adds one to
		// gameTime, so the same tick cannot fire again and gameTime lands one past the multiple,
		// which is the value tryStartMiniGame checks.
		if (firstEventPending) {

			// 每三千个时间点，触发一次事件
			if ((gameTime % 3000 == 0) && gameTime > 0) {
				gameTime++;

				dialog = new ConfirmDialog("你的农场受到地鼠袭击，是否回去保卫农场",
						eventHost);
				GameView.scene = dialog;
				eventStage = 0;
				firstEventPending = false;
			}
		} else {
			if ((gameTime % 6000) == 0 && (gameTime > 0)) {
				// From tick 12000 on, every event sets rewardsEnabled to false; only resetGame or
				// a load sets it again.
				if (gameTime > 10000) {
					rewardsEnabled = false;
				}
				if (eventStage == 0) {
					gameTime++;
					dialog = new ConfirmDialog("大批蝗虫袭击你的农场，是否回到农场保卫农作物",
							eventHost);
					GameView.scene = dialog;
					eventStage = 1;
				} else {
					gameTime++;
					dialog = new ConfirmDialog("你的农场受到地鼠袭击，是否回去保卫农场",
							eventHost);
					GameView.scene = dialog;
					eventStage = 0;
				}
			}
		}
	}

	public void updateKeys(KeyInput keyInput) {
		// Keys are ignored during fades, in the middle of a panel slide and while a message box is
		// up.
		if (dialogOpen || pendingLoad) {
			return;
		}
		if (!isAtScrollLimit()) {
			return;
		}
		if (activeOverlay != null) {
			return;
		}
		handleKey(keyInput.getCurrentKey());
	}

	private void handleKey(int key) {
		// At step 0, or at step 10 with an empty plot, a nonzero key first shows the next hint and
		// advances the step; the switch below still handles the key.
		if (tutorialMode && key != 0) {
			if (this.isNoOverlay() && tutorialStep == 0) {
				showMessage("点击商店菜单，前往商店逛逛");
				FarmScene.tutorialStep++;
				KeyInput.getInstance().reset();
			} else if (this.isNoOverlay() && tutorialStep == 10
					&& farm.getCrop(plotIndex) == null) {
				showMessage("也许邻居家的作物也成熟了，点击邻居菜单去邻居家逛逛吧");
				FarmScene.tutorialStep++;
				KeyInput.getInstance().reset();
			}
		}
		// Codes 1 and 2 scroll the background 5 pixels, clamped to 0 through background width -
		// 320. Codes 4 and 8 move the cursor through 0 to 7 with wraparound (from 0, code 4 gives
		// 7). Code 16 presses the tile under the cursor, and 262144 opens the game menu.
		switch (key) {
		case 1:
			FarmScene.scrollStep = -5;
			FarmScene.scrollX += FarmScene.scrollStep;
			if (FarmScene.scrollX < 0) {
				FarmScene.scrollX = 0;
			}
			break;
		case 2:
			FarmScene.scrollStep = 5;
			FarmScene.scrollX += FarmScene.scrollStep;
			if (FarmScene.scrollX > FarmScene.backgroundImage.getWidth() - 320) {
				FarmScene.scrollX = FarmScene.backgroundImage.getWidth() - 320;
			}
			break;
		case 4:
			this.menuIndex--;
			if (this.menuIndex < 0) {
				this.menuIndex = 7;
			}
			KeyInput.getInstance().reset();
			break;
		case 8:
			this.menuIndex++;
			if (this.menuIndex > 7) {
				this.menuIndex = 0;
			}
			KeyInput.getInstance().reset();
			break;
		case 16:
			onFocus(this.menuIndex);
			KeyInput.getInstance().reset();
			break;
		case 262144:
			GameView.scene = new GameMenuScreen(this);
			KeyInput.getInstance().reset();
			break;
		default:
			FarmScene.scrollStep = 0;
			break;
		}
	}

	// 玩家选择土地编号和槽位
	public int getMenuSlot() {
		// openSelectedScreen uses this for indices 2 to 5: index 2 gives slot 3 and index 5 gives
		// slot 2, while 0, 6 and 7 give -1.
		int mSlot = -1;
		switch (this.menuIndex) {
		case 1:
			mSlot = 4;
			break;
		case 2:
			mSlot = 3;
			break;
		case 3:
			mSlot = 0;
			break;
		case 4:
			mSlot = 1;
			break;
		case 5:
			mSlot = 2;
			break;
		}
		return mSlot;
	}

	// 载入种子列表
	public void loadRows() {
		// Copies the farm's seed table into parallel key and count arrays, filling them from the
		// last position backwards in enumeration order, then fits the three-row window around
		// selectedRow.
		visibleKeys = new int[3];
		visibleValues = new int[3];
		rowKeys = new int[farm.getSeedCounts().size()];
		rowValues = new int[farm.getSeedCounts().size()];
		int position = rowValues.length - 1;
		Enumeration<Integer> indexes = farm.getSeedCounts().keys();
		int rowIndex;
		while (indexes.hasMoreElements()) {
			rowIndex = indexes.nextElement().intValue();
			rowKeys[position] = rowIndex;
			// Each count is parsed from its string form, so the stored value must print as a
			// decimal integer.
			rowValues[position--] = Integer.parseInt(farm.getSeedCounts()
					.get(rowIndex).toString());
		}
		clampRowWindow();
	}

	private void clampRowWindow() {
		// Example: with 5 seed types and selectedRow 4, firstVisibleRow is 2, rows 2 to 4 fill the
		// window and visibleCursor is 2. With an empty list, selectedRow ends at 0 and no rows are
		// copied. Unused window slots keep key -1.
		selectedRow = Math.min(farm.getSeedCounts().size() - 1, selectedRow);
		selectedRow = Math.max(0, selectedRow);
		int firstVisibleRow = selectedRow - visibleKeys.length + 1;
		if (firstVisibleRow < 0) {
			firstVisibleRow = 0;
		}
		int loadedRows = Math.min(visibleKeys.length, rowKeys.length);
		for (int i = 0; i < visibleKeys.length; i++) {
			visibleKeys[i] = -1;
		}
		for (int i = 0; i < loadedRows; i++) {
			visibleKeys[i] = rowKeys[i + firstVisibleRow];
			visibleValues[i] = rowValues[i + firstVisibleRow];
		}
		if (selectedRow > visibleKeys.length - 1) {
			visibleCursor = visibleKeys.length - 1;
		} else {
			visibleCursor = selectedRow;
		}
		// An empty seed list stops the farm's effect and clears dirty, but only when phase is not
		// already 5.
		if (farm.getSeedCounts().size() > 0) {
			farm.setCropIndex(rowKeys[selectedRow]);
		} else {
			if (FarmScene.phase != 5) {
				this.onSelectionChanged(5);
				farm.stopEffect();
				dirty = false;
			}
		}
	}

	public void onSelectionChanged(int selection) {
	}

	/**
	 * Starts the slide-out and queues the chosen action, which runs once isActionReady sees the
	 * slide has stopped.
	 */
	private void startScroll() {
		FarmScene.scrollSpeed = 10;
		this.actionPending = true;
	}

	/**
	 * updateScroll stops this slide when scrollOffset reaches 0.
	 */
	public void scrollBack() {
		FarmScene.scrollSpeed = -10;
	}

	/**
	 * The left and bottom buttons share the 50x18 area in the bottom-left corner; the right button
	 * uses the same size at x 270.
	 */
	public static void addLeftButton(int id, TouchListener listener,
			TouchContainer container) {
		TouchItem item = new TouchItem(id, listener);
		item.setBounds(0, 222, 50, 18);
		container.addItem(item);
	}

	public static void addRightButton(int id, TouchListener listener,
			TouchContainer container) {
		TouchItem item = new TouchItem(id, listener);
		item.setBounds(270, 222, 50, 18);
		container.addItem(item);
	}

	public static void addBottomButton(int id, TouchListener listener,
			TouchContainer container) {
		TouchItem item = new TouchItem(id, listener);
		item.setBounds(0, 222, 50, 18);
		container.addItem(item);
	}

	/**
	 * Frames 0, 1 and 2 of buttonSprite draw the left, right and bottom buttons at the same spots
	 * as their touch areas.
	 */
	public static void drawLeftButton(Graphics graphics) {
		buttonSprite.draw(graphics, 0, 222, 0, 0);
	}

	public static void drawRightButton(Graphics graphics) {
		buttonSprite.draw(graphics, 270, 222, 1, 0);
	}

	public static void drawBottomButton(Graphics graphics) {
		buttonSprite.draw(graphics, 0, 222, 2, 0);
	}

	public void onPress(int id, int x, int y) {
	}

	/**
	 * Shared by touches and key code 16, and ignored unless there is no message box, no fade or
	 * wipe, and the panel is at rest. In tutorial mode the step logic runs first, and the normal
	 * action is skipped unless isStepAllowed returns false.
	 */
	public void onFocus(int index) {
		if (!isNoOverlay() || dialogOpen || pendingLoad) {
			return;
		}
		if (!isAtScrollLimit()) {
			return;
		}
		if (activeOverlay != null) {
			return;
		}
		menuIndex = index;

		if (FarmScene.tutorialMode) {
			queueTutorialAction();
			this.advanceTutorial();
			if (isStepAllowed()) {
				return;
			}
		}
		// Ids 9 and 10 scroll like key codes 1 and 2, id 8 opens the game menu, and any other id
		// (the panel tiles 0 to 7) slides the panel out and queues openSelectedScreen.
		switch (index) {
		case 8:
			GameView.scene = new GameMenuScreen(this);
			PointerInput.getInstance().reset();
			return;
		case 9:
			FarmScene.scrollStep = -5;
			FarmScene.scrollX += FarmScene.scrollStep;
			if (FarmScene.scrollX < 0) {
				FarmScene.scrollX = 0;
			}
			break;
		case 10:
			FarmScene.scrollStep = 5;
			FarmScene.scrollX += FarmScene.scrollStep;
			if (FarmScene.scrollX > FarmScene.backgroundImage.getWidth() - 320) {
				FarmScene.scrollX = FarmScene.backgroundImage.getWidth() - 320;
			}
			break;
		default:
			startScroll();
			PointerInput.getInstance().reset();
			break;
		}
	}

	private boolean isStepAllowed() {

		// A true result makes onFocus return early; only the tutorialStep and menuIndex pairs (2,
		// 7), (4, 1), (6, 3), (8, 4) and (10, 5) return false and let the press through.
		if (FarmScene.tutorialStep == 2 && menuIndex == 7) {
			return false;
		}
		if (FarmScene.tutorialStep == 4 && menuIndex == 1) {
			return false;
		}
		if (FarmScene.tutorialStep == 6 && menuIndex == 3) {
			return false;
		}
		if (FarmScene.tutorialStep == 8 && menuIndex == 4) {
			return false;
		}
		if (FarmScene.tutorialStep == 10 && menuIndex == 5) {
			return false;
		}
		return true;
	}

	public void onRelease(int id) {
	}

	public void drawItem(Graphics g, int itemId, int pressed, boolean selected) {
		if (itemId < 8) {
			int offset = 0;
			if (this.menuIndex == itemId) {
				// 往左偏移10个位置
				offset = -10;
			} else {
				// 占位
				offset = 0;
			}
			// The tile is drawn at its slid position, with the cursor's tile 10 pixels further
			// left; the frame index equals the item id.
			tileSprite.draw(g, panelX + scrollOffset + offset,
					panelY + itemId * tileHeight, itemId, 0);
		} else {
			FarmScene.drawBottomButton(g);
		}
	}

	public void update() {
	}

	public void save(DataOutputStream dos) {
		try {
			// Writes the five scene fields first and then the four actors in index order; load
			// reads in the same order. An IOException is only logged.
			writeState(dos);
			for (int i = 0; i < FarmScene.actors.length; i++) {
				FarmScene.actors[i].save(dos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Field order is two ints followed by three booleans, and readState must follow it.
	 */
	private void writeState(DataOutputStream dos) throws IOException {
		// 写入游戏时间
		dos.writeInt(gameTime);
		// 阶段
		dos.writeInt(eventStage);
		// 首次随机
		dos.writeBoolean(firstEventPending);
		// 转盘转动
		dos.writeBoolean(rewardsEnabled);
		// 自动模式
		dos.writeBoolean(autoMode);
	}

	// 读取存档，并恢复对应的内容
	public void load(DataInputStream dis) throws IOException {
		// Unlike save, errors are passed to the caller; the actors must already exist, which the
		// constructor and resetGame ensure.
		readState(dis);
		// 读取各角色数据
		for (int i = 0; i < FarmScene.actors.length; i++) {
			FarmScene.actors[i].load(dis);
		}
	}

	private void readState(DataInputStream dis) throws IOException {
		gameTime = dis.readInt();
		eventStage = dis.readInt();
		firstEventPending = dis.readBoolean();
		rewardsEnabled = dis.readBoolean();
		autoMode = dis.readBoolean();
	}

	// 提示框关闭后恢复菜单状态，教学完成时开始正常游戏
	public void onMessageClosed() {
		activeOverlay = null;
		onSelectionChanged(pendingMenu);
		// Step 20 is only reached through render's end-of-tutorial block, so closing that last box
		// starts the fade and ends tutorial mode.
		if (tutorialMode && tutorialStep == 20) {
			GameHelper.resetFade();
			dialogOpen = true;
			tutorialMode = false;
		}
	}

	public Farm getFarm() {
		return farm;
	}

	public boolean isNoOverlay() {
		return activeOverlay == null;
	}

	public void showMessage(String message) {
		// Replaces any open box; activeOverlay holds updates and input until onMessageClosed or
		// clearOverlay clears it.
		onSelectionChanged(8);
		activeOverlay = new MessageBox(this);
		activeOverlay.show(message, 25);
	}

	public static boolean isPlotHighlighted() {
		return plotHighlighted;
	}

	public static void clearPlotHighlight() {
		plotHighlighted = false;
	}

	public void onDialogCancel() {
		GameView.scene = this;
		FarmScene.getInstance().scrollBack();
		// Cancelling the first dialog skips the tutorial with 200 coins and the seed grant; later
		// cancels just return to the farm.
		if (!introShown) {
			tutorialMode = false;
			introShown = true;
			farm.addCoins(200);
			farm.addSeedCount(1, 4);
		}
	}

	public void onDialogConfirm() {
		// For the intro question this starts the tutorial; for an event dialog it tries to start
		// the matching mini-game and starts the arc fade.
		if (!FarmScene.introShown) {
			FarmScene.tutorialMode = true;
			GameView.scene = this;
			FarmScene.getInstance().scrollBack();
			FarmScene.introShown = true;
			showMessage("欢迎来到新手教学");
		} else {
			tryStartMiniGame(this);
			GameHelper.resetFade();
			FarmScene.dialogOpen = true;
		}
	}

	// 尝试开始小游戏
	public boolean tryStartMiniGame(TouchContainer host) {
		// Matches only the tick right after an event, since checkRandomEvents leaves gameTime at
		// 3001 or one past a multiple of 6000. Example: at gameTime 6001 with eventStage 1 (the
		// locust dialog was just shown), FruitCatchGame starts, and the mole dialog, which sets
		// eventStage to 0, leads to MoleHoleGame.
		if (((gameTime % 3000) == 1 && (gameTime > 1))
				|| ((gameTime % 6000) == 1 && (gameTime > 0))) {
			if (eventStage == 0) {
				GameView.scene = new MoleHoleGame(farm.rank, host);
				GameHelper.playSound(2, -1);
				return true;
			} else {
				GameView.scene = new FruitCatchGame(farm.rank, host);
				GameHelper.playSound(2, -1);
				return true;
			}
		}
		return false;
	}

	public void resetGame() {
		// Rebuilds the actors and resets time, events, tutorial and cursor state; cropTypes and
		// the loaded images are kept.
		scrollX = 0;
		farm = new Farm();
		FarmScene.actors = new FarmField[4];
		FarmScene.actors[0] = farm;
		FarmScene.actors[1] = new ThiefFarm(farm);
		FarmScene.actors[2] = new ThiefFarm(farm);
		FarmScene.actors[3] = new ThiefFarm(farm);
		FarmScene.actors[1].day = 1;
		FarmScene.actors[2].day = 2;
		FarmScene.actors[3].day = 3;
		firstEventPending = true;
		rewardsEnabled = true;
		eventStage = 0;
		gameTime = 0;
		// initLayout resets phase and sets scrollX to 30, overriding the 0 set above.
		this.initLayout();
		activeOverlay = null;
		introShown = false;
		tutorialMode = false;
		tutorialStep = 0;
		FarmScene.clearPlotHighlight();
		autoMode = false;
		menuIndex = 0;
	}

	/**
	 * Called from onFocus in tutorial mode. Each case checks the current key or the queued touch
	 * in actionQueued, shows a hint and usually moves tutorialStep on. Steps without a case change
	 * nothing here.
	 */
	public void advanceTutorial() {
		KeyInput keyInput = KeyInput.getInstance();
		int key = keyInput.getCurrentKey();
		switch (tutorialStep) {
		// Example: pressing the shop tile (menuIndex 7) at step 0 jumps to step 2, and
		// isStepAllowed then lets onFocus open the shop.
		case 0:
			if (this.isNoOverlay() && menuIndex != 7
					&& key != 0) {
				showMessage("点击商店菜单，前往商店逛逛");
				FarmScene.tutorialStep++;
				KeyInput.getInstance().reset();
			} else {
				FarmScene.tutorialStep += 2;
				KeyInput.getInstance().reset();
			}
			break;

		case 1:
			if ((key == 16 || actionQueued)
					&& (menuIndex == 7)) {
				FarmScene.tutorialStep++;
				actionQueued = false;
			} else if ((key == 16 || actionQueued)
					&& (menuIndex != 7)) {
				actionQueued = false;
				showMessage("前往商店逛逛");
				keyInput.reset();

			}
			break;

		// Once coins drop below 250, the scene returns to the farm and points at sowing; with 250
		// or more, the shop keeps asking for a purchase.
		case 2:
			if ((key == 524288 || actionQueued)
					&& farm.coins < 250) {
				GameView.scene = this;
				FarmScene.getInstance().scrollBack();
				showMessage("点击播种菜单，尝试种植作物吧");
				KeyInput.getInstance().reset();
				FarmScene.tutorialStep++;
				actionQueued = false;
			} else if ((key == 524288 || actionQueued)
					&& farm.coins >= 250) {
				final ShopScreen shopScreen = ShopScreen.getInstance();
				shopScreen.showMessage("购买一种作物");
				keyInput.reset();
				actionQueued = false;
			}
			break;

		case 3:
			if ((key == 16 || actionQueued)
					&& menuIndex == 1) {
				FarmScene.tutorialStep++;
				actionQueued = false;
			} else if ((key == 16 || actionQueued)
					&& menuIndex != 1) {
				actionQueued = false;
				showMessage("赶快种植作物吧");
				keyInput.reset();

			}
			break;

		case 4:
			if ((key == 524288 || actionQueued)) {

				MenuScreen menuScreen = MenuScreen.getInstance();
				menuScreen.showMessage("不要犹豫了，赶快选择播种菜单去种植作物吧");
				keyInput.reset();
				actionQueued = false;
			}
			break;

		case 5:
			if (key == 16 || actionQueued) {
				showMessage("作物生长中");
				this.onSelectionChanged(0);
				keyInput.reset();
				actionQueued = false;
			}
			break;

		case 6:
			if ((key == 16 || actionQueued)
					&& (menuIndex != 3)) {
				showMessage("作物渴啦，点击浇水菜单给缺水的作物浇浇水");
				keyInput.reset();
				actionQueued = false;
			}
			break;

		case 7:
			if (key == 16 || actionQueued) {
				showMessage("作物生长中");
				keyInput.reset();
				actionQueued = false;
			}
			break;

		case 8:
			if ((key == 16 || actionQueued)
					&& menuIndex != 4) {
				showMessage("作物生长缓慢，点击施肥菜单为作物施肥");
				keyInput.reset();
				actionQueued = false;
			}
			break;

		case 9:
			if (key == 16 || actionQueued) {
				showMessage("作物生长中");
				keyInput.reset();
				actionQueued = false;
			}
			break;

		case 10:
			if (farm.getCrop(plotIndex) == null) {
				showMessage("也许邻居家的作物也成熟了，点击邻居菜单去邻居家逛逛吧");
				FarmScene.tutorialStep++;

			} else if ((key == 16 || actionQueued)
					&& menuIndex != 5) {
				showMessage("大丰收，点击收获菜单收获成熟的作物");
				keyInput.reset();
				actionQueued = false;
			}
			break;

		case 11:
			if ((key == 16 || actionQueued)
					&& menuIndex != 0 && this.isNoOverlay()) {
				showMessage("快去邻居家看看");
				keyInput.reset();
				actionQueued = false;
			}
			// Choosing menuIndex 0 opens CropSelectScreen directly and advances the step.
			if (menuIndex == 0) {
				CropSelectScreen farmScreen = new CropSelectScreen(
						FarmScene.activeIndex, this);
				GameView.scene = farmScreen;
				FarmScene.tutorialStep++;
				farmScreen
						.showMessage("可以采摘邻居成熟的作物，注意！如果邻居有宠物，会有一定概率被抓住，被抓住会被扣钱");
				// 为教学准备邻居农场的作物
				for (int i = 1; i < 4; i++) {
					// Plants slot 0 on each neighbour and resets that crop so there is something
					// to pick; render empties these slots when the tutorial ends.
					FarmScene.actors[i].plantCrop(0, 0);
					FarmScene.actors[i].getCrop(0).reset();
				}
			}
			break;
		case 12:
			if (key == 524288 || actionQueued) {
				showMessage("快去邻居家看看");
				keyInput.reset();
				actionQueued = false;
			}

			break;

		case 16:
			if (this.isNoOverlay() && !FarmScene.pendingLoad) {
				showMessage("快去仓库看看果实吧");
				FarmScene.tutorialStep++;
			}
			break;

		// The sell screen opens only for menuIndex 6; savedMoney records the coins at that moment
		// for step 18.
		case 17:
			if (key == 16 || actionQueued) {
				if (menuIndex == 6) {
					GameView.scene = new SellScreen();
					savedMoney = farm.getCoins();
					FarmScene.tutorialStep++;
				} else {
					showMessage("快去仓库看看自己的收获吧");
				}
				keyInput.reset();
				actionQueued = false;
			}
			break;

		// Moves on only after coins rise above savedMoney; until then the sell screen repeats its
		// prompt.
		case 18:
			if (key == 524288 || actionQueued) {
				if (savedMoney >= farm.getCoins()) {
					((SellScreen) GameView.scene)
							.showMessage("还犹豫什么，赶快卖掉果实换点钱");
					keyInput.reset();
				} else {
					GameView.scene = this;
					FarmScene.getInstance().scrollBack();
					FarmScene.tutorialStep++;
					showMessage("可以通过存档随时记录下拥有的财富，不要让自己的辛苦白费哦");
				}
				actionQueued = false;
			}
			break;
		default:
			break;
		}
	}

	private boolean isAtScrollLimit() {
		// True when the panel rests fully in (0) or fully out (tile width + 10); any value in
		// between means a slide is running.
		if (scrollOffset == 320 - this.panelX + 10 || scrollOffset == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Marks a pending touch that advanceTutorial treats like a key press and clears after use;
	 * outside tutorial mode it does nothing.
	 */
	public static void queueTutorialAction() {
		if (FarmScene.tutorialMode) {
			FarmScene.actionQueued = true;
		}
	}

	public static void pushPauseScreen() {
		// The instanceof check keeps a pause screen from wrapping another pause screen; the sound
		// stops in both cases.
		if (!(GameView.scene instanceof PauseScreen)) {
			GameView.scene = new PauseScreen(GameView.scene);
		}
		GameHelper.stopSound();
	}

	public void clearOverlay() {
		activeOverlay = null;
	}

	/**
	 * Paints only the background and the active actor through drawScene, without the panel,
	 * overlays or update logic.
	 */
	public void drawBackdrop(Graphics g) {
		drawScene(g);
	}
}
