import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// the in-play controller: sub-states of GameCanvas state -7, the hero's controls,
// the HUD, and the save
public final class GameScreen implements Resources {
	// sub-states: 40 load scene, 41 play, 42 hero dead, 45 cutscene, 47 tip,
	// 50 level-up, 51 chapter end; in-game menus: 43 system menu, 44 character menu,
	// 46 shop, 48 character pages, 49 map
	public static int nextState;

	public static int screenState;

	public static GameCanvas gameCanvas;

	// the current scene
	public static LevelScene scene;

	private static CutscenePlayer cutscene;

	// current scene id, the previous one, the save point's scene
	public static short sceneId;

	public static short previousScene;

	public static short savePointScene;

	// arrival point in the scene being loaded (0,0: the chapter's start) and its exit kind
	public static short arrivalX;

	public static short arrivalY;

	public static byte arrivalKind;

	public static int mapWidth;

	public static int mapHeight;

	// chapter 0..9 of the current scene and the scene's place in it
	public static int currentChapter;

	public static short sceneInChapter;

	// highest chapter the player may choose
	public static byte maxChapter;

	public static long elapsedTime;

	public static long savedElapsedTime;

	// the save holds a save-point save (resume in scene savePointScene, at savedX/savedY)
	public static boolean savedAtSavePoint;

	private static short savedX, savedY;

	// cutscene id (-1 none), tip id (-1 none), assassination target (-1 none)
	public static int cutsceneId = -1;

	public static int tipId = -1;

	public static int assassinationTarget = -1;

	// hero state shared with Actor
	public static boolean busy;

	public static boolean stealthed;

	public static boolean skillReleased;

	public static boolean transformed;

	public static boolean inCutscene;

	public static boolean heroBlinking;

	public static boolean heroActive = true;

	public static boolean onSavePoint;

	public static boolean boxOfferShown;

	public static boolean enteringScene;

	public static boolean fadeRunning;

	public static boolean critFlash;

	public static int brightness = 255;

	public static int transformFrames;

	public static int transformShade;

	public static int stealthFrames;

	// chapter flags: jade (Ngoc Thi) taken, boss beaten, barrier down, Ho rescued
	public static boolean jadeTaken;

	public static boolean bossBeaten;

	public static boolean barrierDown;

	public static boolean hoRescued;

	public static boolean chestOpened;

	public static boolean hasNpcB;

	public static int hp;

	public static int chapterGold;

	public static int extraD;

	public static int difficulty;

	// potions: 0 small HP, 1 super HP, 2 small energy, 3 super energy
	public static byte[] potions = new byte[4];

	// demon boxes, souls in the box (0..100), gold
	public static int demonBoxes;

	public static int souls;

	public static int gold;

	// weapon upgrades: even entries are levels (0 attack, 2 skill, 4 energy recovery, 6 life, 8 holes)
	public static byte[] abilities = new byte[10];

	public static int[] skillLevels = new int[5];

	// skills 0 dash (29), 1 ice (8), 2 stealth (33), 3 transform (7), 4 fire (32)
	public static boolean[] unlocked = new boolean[5];

	// actions bound to the keys 0, 9, 7
	public static byte[] equipSlots = new byte[3];

	// key bound to each skill (0, 7, 9 or -1) and the menu's copy
	public static byte[] boundKeys = { -1, -1, -1, -1, -1 };

	public static byte[] boundKeysCopy = { -1, -1, -1, -1, -1 };

	// per cooldown slot (0 dash, 1 transform, 2 fire, 3 ice, 4 stealth): frames left and full length
	public static int[] cooldowns = new int[5];

	/**
	 * In frames: at 50 ms of play time a frame, 120 frames is 6 s.
	 */
	public static int[] cooldownLengths = { 120, 600, 150, 150, 480 };

	// per skill and skill level: {effect %, energy cost}
	public static int[][] skillEffects = {
			{ 80, 20, 120, 20, 180, 20 },
			{ 150, 40, 220, 40, 300, 40 },
			{ 8, 30, 12, 30, 15, 30 },
			{ 20, 50, 35, 50, 50, 50 },
			{ 200, 40, 280, 40, 360, 40 }
	};

	// gems: [category 0..6][stars-1] socketed (what socketedGems counts), [category][3 + stars-1] held
	private static byte[][] gems = new byte[7][6];

	// per scene: {object states, gate states, key states} (sized by GameCanvas)
	public static byte[][][] sceneStates;

	// per chapter, per scene: map cells for the minimap ([15]: a locked door)
	public static byte[][][] stageData = new byte[10][8][16];

	// scenes visited in this chapter
	public static byte[] visitedScenes = new byte[82];

	public static Actor[] effects;

	// lifetime totals: kills, assassinations, beheadings, elixirs, gems, gold
	public static short totalKills;

	public static short totalAssassinations;

	public static short totalBeheadings;

	public static short totalElixirs;

	public static short totalGems;

	public static short totalGold;

	// this chapter: kills, assassinations, elixirs, boss hits, torches
	public static short chapterKills;

	public static short chapterAssassinations;

	public static short chapterElixirs;

	public static int bossKills;

	public static int shrineCount;

	public static int tutorialStep;

	public static int arrowCount;

	// where souls fly to on the screen
	public static int hudX = 34;

	public static int hudY = 30;

	// cutscene dialogue: line shown, box width, box height
	public static int dialogLine;

	public static int dialogWidth = 240;

	public static int dialogHeight;

	// in-game menus: cursor of the system and character menus, cursor of a page
	// (GameCanvas.processCommand 8-10 put it back to 0)
	public static int menuCursor;

	public static int selectedIndex;

	// sub-state a page goes back to; page of 48 (0 stats, 1 weapon upgrade, 2 skills and
	// items) or of 46 (0 shop, 1 gold exchange); weapon upgrade tab (0 abilities, 1 gems);
	// the answer shown under a page
	private static int menuReturn;

	private static int menuPage;

	private static int menuTab;

	private static String menuNote;

	private static String wrappedText;

	private static String[] wrappedLines;

	// key timing: frames since the last key press and that key's mask
	public static int framesSinceKey;

	public static int lastKeyMask;

	private static final String SAVE_NAME = "kiemkhach";

	private static final int SAVE_VERSION = 1;

	/**
	 * elapsedTime advances only in play (41), 50 per frame. Cutscenes, menus and panels do not add
	 * to it.
	 */
	private static final int FRAME_MS = 50;

	// tips shown by the tutorial arrows in scene 0, by arrow count
	private static final byte[] TUTORIAL_TIPS = { 17, 18, 22, 23, 24, 25 };

	private static final String[] RATINGS = {
			"bình thường", "cường hãn", "bá khí", "phong thần", "nghịch thiên"
	};

	// skill keys in equipSlots order: 0, 9, 7
	private static final int[] SKILL_KEYS = { 4096, 8, 4 };

	private static final int[] SKILL_SLOT_X = { 135, 180, 157 };

	private static final byte[] SKILL_KEY_DIGITS = { 0, 9, 7 };

	// skill 0..4 -> its action (skillOfAction backwards)
	private static final byte[] SKILL_ACTIONS = { 29, 8, 33, 7, 32 };

	// system menu entries (shopMenuItems[3] is empty)
	private static final byte[] SYSTEM_ITEMS = { 0, 1, 2, 4, 5 };

	// highest level of each weapon upgrade abilities[2i] (attackStatLabels[i]); one demon box a level
	private static final byte[] UPGRADE_MAX = { 20, 2, 2, 20, 5 };

	// per chapter: first scene and scene count (as LevelScene.worldIndex sets sceneInChapter)
	private static final byte[] CHAPTER_SCENES = { 0, 5, 7, 5, 12, 5, 18, 5, 23, 6, 30, 5, 35, 6, 41, 4, 46, 5, 51, 6 };

	// gold for one prize of the gold exchange (GameText.tutorialTips[19])
	private static final int GOLD_PRICE = 50;

	private static final int[] SKILL_COLORS = { 0x40C0C0, 0x60A0FF, 0x909090, 0xC040C0, 0xFF6020 };

	private static boolean sceneReady;

	private static boolean cutsceneHeld;

	private static int loadStep;

	private static int loadTotal;

	private static int fadeShade;

	private static int regenTick;

	private static int potionDelay;

	private static int lastGold;

	private static boolean goldFull;

	private static int tutorialDelay;

	private static int lastRating;

	private static int lastGemCategory = -1;

	private static int lastGemTier;

	private static int panelWidth;

	private static int panelHeight;

	public GameScreen(GameCanvas canvas) {
		gameCanvas = canvas;
		scene = new LevelScene();
		cutscene = new CutscenePlayer();
	}

	// starts a play session, which always begins by loading scene sceneId: GameCanvas sets
	// nextState = 40 (chapter start) or, for Continue, screenState = 40
	public final void init() {
		nextState = 40;
		screenState = -1;
		cutsceneId = -1;
		tipId = -1;
		assassinationTarget = -1;
		busy = false;
		stealthed = false;
		skillReleased = false;
		transformed = false;
		inCutscene = false;
		heroBlinking = false;
		onSavePoint = false;
		boxOfferShown = false;
		enteringScene = false;
		critFlash = false;
		heroActive = true;
		brightness = 255;
		transformFrames = 0;
		transformShade = 0;
		stealthFrames = 0;
		LevelScene.screenShake = 0;
		dialogLine = 0;
		cooldowns = GameUtil.fillIntArray(cooldowns, 0);
		dialogWidth = 240;
		dialogHeight = Resources.font.getHeight() * 3 + 4;
		sceneReady = false;
		fadeShade = 0;
		GameUtil.fadingIn = false;
		GameUtil.fadingOut = false;
		GameUtil.fadeFinished = false;
		DisplayConfig.counterA = 0;
		DisplayConfig.counterB = 0;
		// digit strips used by LevelScene's damage numbers and the HUD
		if (GameCanvas.bigDigitImage < 0) {
			GameCanvas.bigDigitImage = ImageCache.acquireImage("digit_big");
		}
		if (GameCanvas.smallDigitImage < 0) {
			GameCanvas.smallDigitImage = ImageCache.acquireImage("digit_small");
		}
	}

	// applies nextState: leaves the current sub-state and enters the requested one
	public final void updateState() {
		if (nextState == screenState) {
			return;
		}
		switch (screenState) {
			case 45:
				// a level-up inside a cutscene (Actor.kill) returns to it where it stood
				if (nextState == 50) {
					cutsceneHeld = true;
					break;
				}
				// cutscene 6 frees Ho (scene 15's exit waits for it)
				if (cutsceneId == 6) {
					hoRescued = true;
				}
				cutsceneId = -1;
				inCutscene = false;
				dialogLine = 0;
				cutscene.clearActors();
				break;
			case 47:
				tipId = -1;
				// the tutorial moves on once its tip is read
				if (sceneId == 0 && (tutorialStep == 2 || tutorialStep == 4)) {
					tutorialDelay = 60;
				}
				if (sceneId == 0 && (tutorialStep == 8 || tutorialStep == 11)) {
					tutorialStep++;
				}
				break;
			default:
				break;
		}
		int from = screenState;
		screenState = nextState;
		switch (screenState) {
			case 40:
				enterScene();
				break;
			case 41:
				heroActive = true;
				// a scene left dark by a cutscene (fade 19) is revealed again
				if (fadeShade > 0 && !GameUtil.fadingOut && !GameUtil.fadingIn) {
					GameUtil.fadingOut = true;
				}
				GameCanvas.updateMusic((byte) 1);
				break;
			case 42:
				clearFade();
				openScreen(4, "Phong đã bị đánh bại||Hồi sinh tại chỗ?", 180, 100);
				break;
			case 45:
				if (!cutsceneHeld) {
					startCutscene();
				}
				cutsceneHeld = false;
				break;
			case 47:
				openTip();
				break;
			case 50:
				// Actor has already opened the panel with openScreen
				break;
			case 51:
				clearFade();
				GameCanvas.updateMusic((byte) 2);
				closeChapter();
				openScreen(3, resultText(), 210, 250);
				break;
			default:
				break;
		}
	}

	// per frame, after updateState
	public final void update() {
		switch (screenState) {
			case 40:
				loadScene();
				break;
			case 41:
				updateFades();
				updatePlay();
				break;
			case 45:
				updateFades();
				if (sceneReady) {
					// moves the camera and the scene; the script itself runs in render
					cutscene.update();
				}
				break;
			default:
				// death, tips, level-up and results freeze the scene and its fades
				// (Actor waits for GameUtil.fadeFinished, which lasts one update)
				break;
		}
	}

	public final void handleInput(int unused) {
		switch (screenState) {
			case 41:
				playInput();
				break;
			case 42:
				// The left soft key or 5 asks to pay for a revive; the right soft key gives up.
				if (GameCanvas.isKeyPressed(32) || GameCanvas.isKeyPressed(128)) {
					// revive: billing point 1; GameCanvas.processCommand(true) revives and sets nextState 41
					GameCanvas.pendingAction = 1;
					GameCanvas.forumCanvas.showPaymentPrompt(1, gameCanvas);
					GameCanvas.clearKeys();
				} else if (GameCanvas.isKeyPressed(64)) {
					giveUp();
					GameCanvas.clearKeys();
				}
				break;
			case 43:
			case 44:
			case 46:
			case 48:
			case 49:
				menuInput();
				break;
			case 45:
				CutscenePlayer.tickMessage();
				break;
			case 47:
			case 50:
			case 51:
				// && binds before ||, so the left soft key (32) always closes the panel, but 5
				// (128) closes it only on the dialog's last page.
				if (GameCanvas.isKeyPressed(32)
						|| GameCanvas.isKeyPressed(128) && GameCanvas.dialog.getCurrentPage() >= GameCanvas.dialog.getPageCount() - 1) {
					GameCanvas.clearKeys();
					if (screenState == 51) {
						leaveChapter();
					} else {
						// A level-up raised inside a cutscene goes back to it. Everything else
						// goes back to play.
						nextState = cutsceneHeld ? 45 : 41;
					}
				}
				break;
			default:
				break;
		}
	}

	public static void render(Graphics g) {
		g.setClip(0, 0, 240, 320);
		switch (screenState) {
			case -1:
			case 40:
				drawLoading(g);
				break;
			case 45:
				if (sceneReady) {
					cutscene.render(g);
					// a script that ends in chapter select (26, 53) closes the chapter
					if (GameCanvas.requestedState == 53 && lastGemCategory < 0) {
						closeChapter();
					}
				}
				break;
			default:
				drawScreen(g);
				if (sceneReady) {
					LevelScene.drawSprites(g, effects);
					if (!busy) {
						drawHud(g);
					}
				}
				drawFade(g);
				if (screenState == 42 || screenState == 47 || screenState == 50 || screenState == 51) {
					drawPanel(g);
				} else if (screenState != 41) {
					drawMenu(g);
				}
				return;
		}
		drawFade(g);
	}

	// the scene itself (CutscenePlayer draws through this too)
	public static void drawScreen(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (!sceneReady) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			return;
		}
		scene.render(g);
	}

	// keeps the camera inside the map and applies the screen shake (LevelScene.screenShake, set by Actor)
	public static void scrollCamera() {
		if (LevelScene.screenShake > 0) {
			// Each frame the shake moves the camera the other way by one pixel less. A shake of 4
			// gives +4, -3, +2, -1.
			DisplayConfig.counterB += (LevelScene.screenShake & 1) == 0 ? LevelScene.screenShake : -LevelScene.screenShake;
			LevelScene.screenShake--;
		}
		GameUtil.clampCamera();
	}

	public static void releaseResources() {
		sceneReady = false;
		if (scene != null) {
			try {
				scene.clearObjects();
				scene.dispose();
			} catch (Exception e) {
				System.out.println("releaseResources " + e);
			}
			// a fresh, empty LevelScene keeps scene usable for the callers
			scene = new LevelScene();
		}
		if (cutscene != null) {
			cutscene.clearActors();
		}
		effects = null;
		if (GameCanvas.bigDigitImage >= 0) {
			ImageCache.releaseImage(GameCanvas.bigDigitImage);
		}
		if (GameCanvas.smallDigitImage >= 0) {
			ImageCache.releaseImage(GameCanvas.smallDigitImage);
		}
		GameCanvas.bigDigitImage = -1;
		GameCanvas.smallDigitImage = -1;
	}

	// adds to a count table (potions), kept within 0..99
	public static void addClamped(int index, byte[] table, int amount) {
		// Kept within 0..99 so the value fits in a byte: 98 + 5 gives 99, and 2 - 5 gives 0.
		int value = table[index] + amount;
		if (value > 99) {
			value = 99;
		}
		if (value < 0) {
			value = 0;
		}
		table[index] = (byte) value;
	}

	// skill action -> skill 0..4 (-1: not a skill)
	public static int skillOfAction(int action) {
		switch (action) {
			case 29:
				return 0;
			case 8:
			case 38:
				return 1;
			case 33:
				return 2;
			case 7:
				return 3;
			case 32:
				return 4;
			default:
				return -1;
		}
	}

	// gems socketed of a category (0 life, 1 energy, 2 protection, 3 strength, 4 crit, 5 drain, 6 recovery) and tier
	public static int socketedGems(int category, int tier) {
		return gems[category][tier];
	}

	// opens the centred panel: 1 tip, 2 level-up (text built here when null), 3 results, 4 death
	public static void openScreen(int kind, String text, int width, int height) {
		String left = "xác nhận";
		String right = null;
		if (kind == 4) {
			left = "hồi sinh";
			right = "trở về";
		}
		if (text == null) {
			text = kind == 2 ? levelUpText() : "";
		}
		GameCanvas.dialog.configure(4, null, 0, null, null, 0xFFFFFF, 0, text, 0xFFFFFF,
				right, left, 0xFFFF00, null, Resources.font, width, height);
		panelWidth = width;
		panelHeight = height;
	}

	// counts frames since the last key press (GameCanvas: text screens; here: double taps)
	public static void updateCharge(int limit) {
		// Stops at the limit, so a long wait cannot overflow the count.
		if (framesSinceKey < limit) {
			framesSinceKey++;
		}
	}

	public static void resetCharge() {
		framesSinceKey = 0;
		lastKeyMask = 0;
	}

	public static void resetPressAndCharge() {
		GameCanvas.clearKeys();
		resetCharge();
	}

	// ---------------------------------------------------------------- sub-states

	private static void enterScene() {
		sceneReady = false;
		loadStep = -2;
		loadTotal = 1;
		assassinationTarget = -1;
		busy = false;
		skillReleased = false;
		onSavePoint = false;
		boxOfferShown = false;
		lastGemCategory = -1;
		int world = LevelScene.worldIndex();
		// scenes outside the chapter table keep the current chapter
		if (world != 0 || sceneId <= 6) {
			currentChapter = world;
		}
		// Only an arrival at (0,0) clears the chapter's elixir, boss and torch counts. Kills and
		// assassinations are not cleared here.
		if (arrivalX == 0 && arrivalY == 0) {
			// a chapter's first scene (GameCanvas.handleSelection)
			chapterElixirs = 0;
			bossKills = 0;
			shrineCount = 0;
		}
		visitedScenes[sceneId] = 1;
	}

	// one step a frame: draw the loading screen, read the scene, then one image a frame
	private static void loadScene() {
		// Step -2 spends one frame drawing the loading screen before loadLevel runs, which may
		// take long.
		if (loadStep == -2) {
			loadStep = -1;
			return;
		}
		if (loadStep == -1) {
			scene.loadLevel(new StringBuffer("s").append(sceneId).toString());
			loadTotal = scene.lastLoadStep;
			loadStep = 0;
			return;
		}
		scene.runLoadStep(loadStep);
		// runLoadStep is called for every step from 0 to loadTotal inclusive, one per frame. The
		// scene is ready only after the last one.
		if (loadStep < loadTotal) {
			loadStep++;
			return;
		}
		sceneReady = true;
		placeHero();
		lastGold = gold;
		enteringScene = true;
		// The scene starts black and fades out to reveal itself. enteringScene blocks play input
		// until the fade-out ends (updateFades).
		fadeShade = 240;
		GameUtil.fadingIn = false;
		GameUtil.fadingOut = true;
		nextState = 41;
	}

	// puts the hero at the arrival point: an exit tuple of levelParams (stepped inside), the
	// scene's first tuple for (0,0), or exactly at arrivalX/arrivalY (a save point)
	private static void placeHero() {
		Actor p = LevelScene.player;
		int x = arrivalX;
		int y = arrivalY;
		int kind = -1;
		short[] exits = Resources.levelParams[sceneId];
		// levelParams holds tuples of 5 shorts per scene: [1] is x and [2] is y. Arrival (0,0)
		// takes the first tuple.
		if (x == 0 && y == 0) {
			kind = arrivalKind;
			x = exits[1];
			y = exits[2];
		} else {
			// A point that matches no tuple keeps kind -1, so the hero stands exactly there (a
			// save point).
			for (int r = 0; r < exits.length / 5; r++) {
				if (exits[r * 5 + 1] == x && exits[r * 5 + 2] == y) {
					// LevelScene.enterScene set arrivalKind to this tuple's exit kind
					kind = arrivalKind;
					break;
				}
			}
		}
		// Steps the hero out of the exit: kinds 0 and 1 shift him 24 px sideways and face him away
		// from it, kind 2 moves him 24 px up, and kind 3 moves him 48 px down.
		switch (kind) {
			case 0:
				x += 24;
				p.facing = 0;
				break;
			case 1:
				x -= 24;
				p.facing = 1;
				break;
			case 2:
				y -= 24;
				break;
			case 3:
				y += 48;
				break;
			default:
				break;
		}
		p.posX = x;
		p.posY = y;
		p.prevX = x;
		p.prevY = y;
		p.velocityX = 0;
		p.velocityY = 0;
		p.counter = 0;
		p.sightRange = (short) x;
		p.setAction(2);
		heroActive = true;
		// Centres the hero horizontally (120 is half the 240 px width) and puts him 200 px down,
		// before the camera is clamped to the map.
		DisplayConfig.counterA = p.posX - 120;
		DisplayConfig.counterB = p.posY - 200;
		scrollCamera();
	}

	private static void updatePlay() {
		if (!sceneReady) {
			return;
		}
		elapsedTime += FRAME_MS;
		// a boss's death sets only the cutscene id
		if (cutsceneId != -1 && nextState == 41) {
			nextState = 45;
			return;
		}
		Actor p = LevelScene.player;
		scene.updateScene();
		LevelScene.tickSprites(effects);
		scene.updateTarget();
		// Triggers are checked only while no other sub-state is pending. A trigger met now is met
		// again on a later frame.
		if (nextState == 41) {
			scene.checkTipTriggers(p);
			scene.checkCutsceneTriggers(p);
		}
		tendHero(p);
		updateTutorial(p);
		followHero(p);
		scrollCamera();
	}

	private static void startCutscene() {
		Actor p = LevelScene.player;
		p.velocityX = 0;
		cutscene.clearActors();
		cutscene.addActor(p);
		// the hero is actor 0; the scene's actors carry their slot as their link id
		for (int slot = 1; scene.enemies != null; slot++) {
			Actor cast = null;
			for (int i = 0; i < scene.enemies.length; i++) {
				if (scene.enemies[i] != null && scene.enemies[i].castSlot == slot) {
					cast = scene.enemies[i];
				}
			}
			if (cast == null) {
				break;
			}
			cutscene.addActor(cast);
		}
		dialogLine = 0;
		inCutscene = true;
		cutscene.reset();
	}

	private static void openTip() {
		String tip = null;
		if (tipId >= 0) {
			if (tipId < GameText.tutorialTips.length) {
				tip = GameText.tutorialTips[tipId];
			}
		} else if (arrowCount >= 1 && arrowCount <= TUTORIAL_TIPS.length) {
			tip = GameText.tutorialTips[TUTORIAL_TIPS[arrowCount - 1]];
		}
		if (tip == null || tip.length() == 0) {
			nextState = 41;
			return;
		}
		openScreen(1, tip, 200, 120);
	}

	// death without reviving: back to the last save point, or to chapter select
	private static void giveUp() {
		// loadGame overwrites progress with the saved values, including savedAtSavePoint. At a
		// save point, life and energy are refilled to their maximums.
		loadGame();
		if (savedAtSavePoint) {
			Actor p = LevelScene.player;
			p.stats[0] = p.stats[1];
			p.stats[2] = p.stats[3];
			sceneId = savePointScene;
			elapsedTime = savedElapsedTime;
			nextState = 40;
			return;
		}
		GameCanvas.gameRunning = false;
		releaseResources();
		GameCanvas.requestedState = 53;
	}

	// rates the chapter, awards a gem, records the rating, raises maxChapter and saves
	private static void closeChapter() {
		// For example, 30 kills, 5 assassinations and 2 elixirs give 30 + 15 + 10 = 55 points. A
		// 6-minute chapter adds (10 - 6) * 5 = 20, for 75, which is rating 2.
		int points = chapterKills + chapterAssassinations * 3 + chapterElixirs * 5;
		long minutes = elapsedTime / 60000L;
		if (minutes < 10L) {
			points += (int) (10L - minutes) * 5;
		}
		lastRating = points >= 120 ? 4 : points >= 80 ? 3 : points >= 50 ? 2 : points >= 25 ? 1 : 0;
		lastGemCategory = GameUtil.randomInt(0, 4);
		// Chapters 0..3 give one-star gems, 4..6 two-star gems, and 7..9 three-star gems. Held
		// gems stop at 99, but totalGems still counts.
		lastGemTier = currentChapter < 4 ? 0 : currentChapter < 7 ? 1 : 2;
		if (gems[lastGemCategory][3 + lastGemTier] < 99) {
			gems[lastGemCategory][3 + lastGemTier]++;
		}
		totalGems++;
		// Scores are stored as rating + 1, so 0 means no record yet, and only a better rating
		// replaces it.
		if (lastRating + 1 > GameCanvas.recordScores[currentChapter]) {
			GameCanvas.recordScores[currentChapter] = (byte) (lastRating + 1);
			GameCanvas.recordNames[currentChapter] = RATINGS[lastRating];
		}
		// maxChapter never goes past 9.
		if (currentChapter + 1 > maxChapter && currentChapter + 1 <= 9) {
			maxChapter = (byte) (currentChapter + 1);
		}
		// A chapter-end save is not a save-point save, so giving up later leads to chapter select.
		savedAtSavePoint = false;
		saveGame();
	}

	// after the results: the next chapter's select or, after chapter 10, the ending
	private static void leaveChapter() {
		GameCanvas.gameRunning = false;
		releaseResources();
		if (currentChapter >= 9) {
			GameCanvas.requestedState = 8;
		} else {
			GameCanvas.requestedState = 53;
		}
	}

	// ---------------------------------------------------------------- the hero

	private static void playInput() {
		updateCharge(320);
		// Input is ignored while the hero is inactive, busy or entering a scene, or while a
		// sub-state change is pending.
		if (!heroActive || busy || enteringScene || nextState != 41) {
			return;
		}
		// left soft: the system menu; right soft: the character menu; *: the map
		if (GameCanvas.isKeyPressed(32) || GameCanvas.isKeyPressed(64)) {
			menuCursor = 0;
			nextState = GameCanvas.isKeyPressed(32) ? 43 : 44;
			return;
		}
		if (GameCanvas.isKeyPressed(16)) {
			openPage(49, 0);
			return;
		}
		Actor p = LevelScene.player;
		int held = GameCanvas.keysHeld;
		int pressed = GameCanvas.keysPressed;
		boolean left = (held & 512) != 0;
		boolean right = (held & 1024) != 0;
		switch (p.action) {
			case 2:
			case 3:
			case 14:
			case 19:
			case 25:
			case 26:
				groundInput(p, held, pressed, left, right);
				break;
			case 4:
				// combo: each press of 5 moves to the next of three strikes
				if ((pressed & 128) != 0 && p.comboStep < 4) {
					p.comboStep += 2;
					p.timer = 0;
					p.setAction(4);
				} else if (skillInput(pressed)) {
					return;
				}
				break;
			case 12:
			case 13:
			case 20:
				if (left) {
					p.facing = 1;
					p.velocityX = -6;
				} else if (right) {
					p.facing = 0;
					p.velocityX = 6;
				}
				if ((pressed & 128) != 0) {
					// plunging strike
					p.counter = 0;
					p.setAction(21);
				}
				break;
			case 15:
			case 16:
				// hanging: 4/6 move along the ceiling
				if (left || right) {
					p.facing = (byte) (left ? 1 : 0);
					if (p.action != 16) {
						p.setAction(16);
					}
				} else if (p.action == 16) {
					p.setAction(15);
				}
				break;
			default:
				break;
		}
	}

	private static void groundInput(Actor p, int held, int pressed, boolean left, boolean right) {
		if ((pressed & 128) != 0 && onSavePoint) {
			savePoint();
			return;
		}
		if (skillInput(pressed)) {
			return;
		}
		// Masks 1 and 2 pick their direction by themselves. Up (256) takes it from a held 4/6, and
		// alone gives velocity 0.
		if ((pressed & (1 | 2 | 256)) != 0) {
			int vx = 0;
			if ((pressed & 1) != 0 || (pressed & 256) != 0 && left) {
				p.facing = 1;
				vx = -6;
			} else if ((pressed & 2) != 0 || (pressed & 256) != 0 && right) {
				p.facing = 0;
				vx = 6;
			}
			p.velocityX = (short) vx;
			p.velocityY = 0;
			p.setAction(18);
			return;
		}
		if ((pressed & 128) != 0) {
			if (assassinationTarget != -1) {
				// assassination from behind
				p.setAction(24);
			} else {
				p.setAction(4);
				p.comboStep = 0;
				p.timer = 0;
			}
			return;
		}
		if ((held & 2048) != 0) {
			if ((pressed & 2048) != 0) {
				// 8 twice quickly drops through a one-way platform
				if (lastKeyMask == 2048 && framesSinceKey < 8 && scene.tileAt(p.posX, p.posY + 1) == 8) {
					lastKeyMask = 0;
					p.posY += 4;
					p.velocityX = 0;
					p.counter = 1;
					p.setAction(13);
					return;
				}
				lastKeyMask = 2048;
				framesSinceKey = 0;
			}
			if (p.action != 14) {
				p.setAction(14);
			}
			return;
		}
		if (p.action == 14) {
			p.setAction(2);
		}
		if (left || right) {
			p.facing = (byte) (left ? 1 : 0);
			if (p.action != 3) {
				p.setAction(3);
			}
		} else if (p.action == 3 || p.action == 25) {
			p.setAction(2);
		}
	}

	// keys 0/9/7 fire the skills bound in equipSlots
	private static boolean skillInput(int pressed) {
		for (int k = 0; k < SKILL_KEYS.length; k++) {
			// Only the first pressed key in the order 0, 9, 7 is handled. A key whose slot holds
			// no skill, or a locked one, returns false, so the caller goes on with normal input.
			if ((pressed & SKILL_KEYS[k]) == 0) {
				continue;
			}
			int action = equipSlots[k];
			int skill = skillOfAction(action);
			if (skill < 0 || !unlocked[skill]) {
				return false;
			}
			int cd = cooldownSlot(action);
			// A press during a cooldown is swallowed (true) so it does not fall through to other
			// actions.
			if (cooldowns[cd] > 0) {
				return true;
			}
			Actor p = LevelScene.player;
			// The weapon's skill level (abilities[2]) is clamped to 0..2. The cost sits at the odd
			// index: level 2 reads entry 5.
			int level = abilities[2] < 0 ? 0 : abilities[2] > 2 ? 2 : abilities[2];
			int cost = skillEffects[skill][(level << 1) + 1];
			if (action == 33 && stealthed) {
				// leaving stealth costs nothing
				cost = 0;
			}
			if (p.stats[2] < cost) {
				scene.showDialog("không đủ năng lượng");
				return true;
			}
			p.stats[2] -= cost;
			p.velocityX = 0;
			if (action == 29) {
				// the dash sweeps from here (LevelScene.attackNearby, tip and cutscene triggers)
				p.sightRange = (short) p.posX;
			}
			p.setAction(action);
			return true;
		}
		return false;
	}

	private static int cooldownSlot(int action) {
		switch (action) {
			case 29:
				return 0;
			case 7:
				return 1;
			case 32:
				return 2;
			case 33:
				return 4;
			default:
				// Ice (actions 8 and 38) and any other action share slot 3.
				return 3;
		}
	}

	// the save point: 5 while the hero stands on it (Actor sets onSavePoint)
	private static void savePoint() {
		Actor p = LevelScene.player;
		scene.saveStateFor(sceneId);
		savedAtSavePoint = true;
		savePointScene = sceneId;
		savedElapsedTime = elapsedTime;
		savedX = (short) p.posX;
		savedY = (short) p.posY;
		// The scene's object states are stored first so that the save written next holds them.
		scene.showDialog(saveGame() ? "lưu trữ hoàn tất" : "lưu trữ không thành công");
	}

	// cooldowns, energy recovery, potions used by themselves, gold, souls
	private static void tendHero(Actor p) {
		// During actions 29, 30 and 39 sightRange keeps the x where the dash began (set in
		// skillInput). Otherwise it follows the hero.
		if (p.action != 29 && p.action != 30 && p.action != 39) {
			p.sightRange = (short) p.posX;
		}
		for (int i = 0; i < cooldowns.length; i++) {
			if (cooldowns[i] > 0) {
				cooldowns[i]--;
			}
		}
		// With action 0 only the cooldowns still count down. Regen, potions, gold and souls stop.
		if (p.action == 0) {
			return;
		}
		// Regains one energy point every 5 frames, or every 4 or 3 frames with energy recovery
		// level 1 or 2. Higher levels count as 2.
		if (++regenTick >= 5 - (abilities[4] > 2 ? 2 : abilities[4])) {
			regenTick = 0;
			if (p.stats[2] < p.stats[3]) {
				p.stats[2]++;
			}
		}
		if (potionDelay > 0) {
			potionDelay--;
		} else if (p.stats[0] > 0 && p.stats[0] * 10 < p.stats[1] * 3) {
			if (potions[0] > 0 || potions[1] > 0) {
				// The small potion is used first; the super one only when no small ones are left.
				usePotion(p, potions[0] > 0 ? 0 : 1);
				potionDelay = 25;
			}
		} else if (p.stats[2] * 10 < p.stats[3]) {
			if (potions[2] > 0 || potions[3] > 0) {
				usePotion(p, potions[2] > 0 ? 2 : 3);
				potionDelay = 25;
			}
		}
		if (p.stats[0] > p.stats[1]) {
			p.stats[0] = p.stats[1];
		}
		if (p.stats[2] > p.stats[3]) {
			p.stats[2] = p.stats[3];
		}
		// Only gains are added to the chapter and lifetime totals. Spending (the shop) lowers gold
		// without touching them. lastGold is set again below each frame.
		if (gold > lastGold) {
			chapterGold += gold - lastGold;
			totalGold += gold - lastGold;
		}
		// Gold is capped at 990. The hint is shown once each time the cap is reached, and again
		// only after gold has dropped below 990.
		if (gold >= 990) {
			gold = 990;
			if (!goldFull) {
				goldFull = true;
				scene.showDialog(LevelScene.hintText(-7));
			}
		} else {
			goldFull = false;
		}
		lastGold = gold;
		// a full soul box becomes a demon box (Actor's type 402 counts it)
		if (effects != null) {
			// While a type 402 actor is active it is kept on the soul box, in world coordinates
			// (HUD position plus camera). A new one is spawned only when none is active and souls
			// have reached 100.
			Actor box = LevelScene.findByKind(effects, 402);
			if (box != null && box.action != 0) {
				box.posX = hudX + DisplayConfig.counterA;
				box.posY = hudY + DisplayConfig.counterB;
			} else if (souls >= 100) {
				scene.spawnActor(effects, 402, 1, 0, hudX + DisplayConfig.counterA, hudY + DisplayConfig.counterB);
			}
		}
	}

	// scene 0's arrows (type 408): the first after the start, the next ones after each tip
	// (steps 2, 4) or, from step 6, after each kill's souls (Actor)
	private static void updateTutorial(Actor p) {
		if (sceneId != 0 || tutorialStep >= 14 || p.action == 0) {
			return;
		}
		if (tutorialStep == 0 && tutorialDelay == 0) {
			tutorialDelay = 30;
		}
		// The delay is counted down every frame. An arrow is spawned only when it runs out at step
		// 0, 2 or 4, each of which then moves on one step. Step 0 starts its own 30-frame delay.
		// Steps 2 and 4 get 60 frames when their tip closes.
		if (tutorialDelay > 0 && --tutorialDelay == 0
				&& (tutorialStep == 0 || tutorialStep == 2 || tutorialStep == 4)) {
			tutorialStep++;
			scene.spawnActor(scene.effects, 408, 1, 0, p.posX, p.posY);
		}
	}

	// the camera leads the hero by 35 px the way he faces
	private static void followHero(Actor p) {
		int step = scene.cameraStep;
		if (p.facing == 1) {
			DisplayConfig.counterA -= step;
			// Facing left, the camera slides left by cameraStep a frame but stops 35 px past the
			// centre. For a hero at x 500 it stops at 500 - 120 - 35 = 345.
			if (DisplayConfig.counterA < p.posX - 120 - 35) {
				DisplayConfig.counterA = p.posX - 120 - 35;
			}
		} else {
			DisplayConfig.counterA += step;
			if (DisplayConfig.counterA > p.posX - 120 + 35) {
				DisplayConfig.counterA = p.posX - 120 + 35;
			}
		}
		// Keeps the hero between 160 and 210 px from the top of the screen.
		if (p.posY < DisplayConfig.counterB + 160) {
			DisplayConfig.counterB = p.posY - 160;
		}
		if (p.posY > DisplayConfig.counterB + 160 + 50) {
			DisplayConfig.counterB = p.posY - 160 - 50;
		}
	}

	// ---------------------------------------------------------------- fades

	// drives GameUtil's fades; fadeShade mirrors the darkness (0 clear .. 240 black),
	// staying dark after a fade-in until a fade-out
	private static void updateFades() {
		boolean wasFadingOut = GameUtil.fadingOut;
		GameUtil.updateFadeIn();
		GameUtil.updateFadeOut();
		if (GameUtil.fadingIn) {
			fadeShade = GameUtil.fadeInLevel;
		} else if (wasFadingOut) {
			// After a fade-out the shade drops 20 a frame, from 240 to clear in 12 frames.
			fadeShade -= 20;
			if (fadeShade < 0) {
				fadeShade = 0;
			}
		}
		fadeRunning = GameUtil.fadingIn || GameUtil.fadingOut;
		if (enteringScene && !GameUtil.fadingOut) {
			enteringScene = false;
		}
	}

	private static void clearFade() {
		fadeShade = 0;
		GameUtil.fadingIn = false;
		GameUtil.fadingOut = false;
	}

	private static void drawFade(Graphics g) {
		if (fadeShade <= 0) {
			return;
		}
		// Maps 0..240 onto 7 overlay levels: 240 is full black, 120 gives level 3, and below 35
		// nothing is drawn.
		int level = fadeShade * 7 / 240;
		if (level >= 7) {
			GameUtil.drawFadeOverlay(g, 240, 320, 0, 0, 0, 0);
		} else if (level > 0) {
			GameUtil.drawFadeOverlay(g, 240, 320, 0, 0, 0, -level);
		}
	}

	// ---------------------------------------------------------------- drawing

	private static void drawLoading(Graphics g) {
		GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
		g.setFont(Resources.font);
		g.setColor(0xFFFFFF);
		g.drawString("Đang tải...", 120, 260, 17);
		GameUtil.drawProgressBar(g, 34, 280, 172, 5, 0, 0xFFFFFF, 0xFFFFFF,
				loadStep < 0 ? 0 : loadStep, loadTotal);
	}

	private static void drawPanel(Graphics g) {
		// Centres the panel with a 3 px border on each side.
		GameUtil.drawBorder(g, (240 - panelWidth >> 1) - 3, (320 - panelHeight >> 1) - 3,
				panelWidth + 6, panelHeight + 6, 2, 0, 0x222233, 0x333333);
		GameCanvas.dialog.draw(g, 1);
	}

	private static void drawHud(Graphics g) {
		Actor p = LevelScene.player;
		g.setClip(0, 0, 240, 320);
		g.setFont(Resources.font);
		// level
		g.setColor(0x222233);
		g.fillRect(2, 2, 24, 24);
		g.setColor(0xC0A060);
		g.drawRect(2, 2, 23, 23);
		// One-digit levels start further right so that they sit in the middle of the box.
		drawValue(g, p.level, p.level >= 10 ? 2 : 8, 7);
		// life, energy, experience
		drawBar(g, 28, 3, 88, 7, p.stats[0], p.stats[1], 0xD02020);
		drawBar(g, 28, 12, 88, 5, p.stats[2], p.stats[3], 0x2060E0);
		drawBar(g, 28, 19, 88, 3, p.stats[4], p.stats[5], 0xE0C040);
		// soul box (souls fly to hudX, hudY) and demon boxes
		g.setColor(0x000000);
		g.fillRect(hudX - 6, hudY - 6, 12, 12);
		g.setColor(0x80E0FF);
		// Souls fill the 10 px box: 55 souls give 5 px. More than 100 counts as 100.
		int fill = (souls > 100 ? 100 : souls) * 10 / 100;
		g.fillRect(hudX - 5, hudY + 5 - fill, 10, fill);
		g.setColor(0xC0A060);
		g.drawRect(hudX - 6, hudY - 6, 11, 11);
		drawValue(g, demonBoxes, hudX + 10, hudY - 6);
		// potions: life small/super, energy small/super
		for (int i = 0; i < potions.length; i++) {
			int x = 70 + i * 24;
			g.setColor(i < 2 ? 0xD02020 : 0x2060E0);
			g.fillRect(x, 25, 6, 8);
			if ((i & 1) == 1) {
				g.setColor(0xFFFF00);
				g.drawRect(x, 25, 5, 7);
			}
			g.setColor(0xFFFFFF);
			g.drawString(String.valueOf(potions[i]), x + 8, 23, 0);
		}
		// gold
		g.setColor(0xF0C020);
		g.fillArc(170, 4, 10, 10, 0, 360);
		drawValue(g, gold, 184, 2);
		// skill slots on the touch zones of keys 0, 9, 7
		for (int k = 0; k < equipSlots.length; k++) {
			int x = SKILL_SLOT_X[k];
			int skill = skillOfAction(equipSlots[k]);
			g.setClip(0, 0, 240, 320);
			g.setColor(0x000000);
			g.fillRect(x, 296, 18, 18);
			if (skill >= 0 && unlocked[skill]) {
				g.setColor(SKILL_COLORS[skill]);
				g.fillRect(x + 1, 297, 16, 16);
				int cd = cooldownSlot(equipSlots[k]);
				if (cooldowns[cd] > 0 && cooldownLengths[cd] > 0) {
					g.setColor(0x202020);
					// The dark part shrinks as the cooldown runs down: 60 frames left of 120
					// covers 8 px of 16.
					g.fillRect(x + 1, 297, 16, 16 * cooldowns[cd] / cooldownLengths[cd]);
				}
			}
			g.setColor(0xC0A060);
			g.drawRect(x, 296, 17, 17);
			g.setColor(0xFFFFFF);
			g.drawString(String.valueOf(SKILL_KEY_DIGITS[k]), x + 5, 284, 0);
		}
	}

	private static void drawBar(Graphics g, int x, int y, int w, int h, int value, int max, int color) {
		g.setColor(0x000000);
		g.fillRect(x, y, w, h);
		if (max > 0 && value > 0) {
			g.setColor(color);
			// For example, 150 of 300 in an 88 px bar fills 150 * 86 / 300 = 43 px. A value above
			// the maximum fills the bar.
			g.fillRect(x + 1, y + 1, (value > max ? max : value) * (w - 2) / max, h - 2);
		}
		g.setColor(0x808080);
		g.drawRect(x, y, w - 1, h - 1);
	}

	// a number with the small digit strip
	private static void drawValue(Graphics g, int value, int x, int y) {
		GameUtil.drawNumber(g, ImageCache.images[GameCanvas.smallDigitImage], value, 0, x, y, 12, 14);
		g.setClip(0, 0, 240, 320);
	}

	private static String levelUpText() {
		Actor p = LevelScene.player;
		StringBuffer text = new StringBuffer("Lên cấp ").append(p.level).append("!|");
		text.append(GameText.statNames[0]).append(": ").append(p.stats[1]).append('|');
		text.append(GameText.statNames[1]).append(": ").append(p.stats[3]).append('|');
		text.append(GameText.attackStatLabels[0]).append(": ").append(p.damage);
		if (p.level >= 25) {
			text.append('|').append(LevelScene.hintText(-6));
		}
		return text.toString();
	}

	private static String resultText() {
		// Shown as minutes:seconds with two-digit seconds: 125 s reads "2:05".
		long seconds = elapsedTime / 1000L;
		StringBuffer text = new StringBuffer("Chương ").append(currentChapter + 1).append(" ")
				.append(GameText.chapterTitles[(currentChapter << 1) + 1]).append('|');
		text.append(GameText.summaryLabels[0]).append(": ").append(seconds / 60L).append(':');
		if (seconds % 60L < 10L) {
			text.append('0');
		}
		text.append(seconds % 60L).append('|');
		text.append(GameText.summaryLabels[1]).append(": ").append(chapterKills).append('|');
		text.append(GameText.summaryLabels[2]).append(": ").append(chapterAssassinations).append('|');
		text.append(GameText.summaryLabels[3]).append(": ").append(chapterElixirs).append('|');
		text.append(GameText.summaryLabels[4]).append(": ").append(chapterGold).append('|');
		text.append(GameText.summaryLabels[5]).append(": ").append(RATINGS[lastRating]).append('|');
		if (lastGemCategory >= 0) {
			text.append(gemName(lastGemCategory, lastGemTier));
		}
		return text.toString();
	}

	// ---------------------------------------------------------------- in-game menus

	// opens a page (46 shop, 48 character page, 49 map); its back returns to the current sub-state
	private static void openPage(int state, int page) {
		menuReturn = screenState;
		menuPage = page;
		menuTab = 0;
		selectedIndex = 0;
		menuNote = null;
		nextState = state;
	}

	private static int moveCursor(int cursor, int count, boolean up, boolean down) {
		if (count <= 0) {
			return 0;
		}
		if (up || down) {
			menuNote = null;
		}
		if (up) {
			cursor = GameUtil.cycleIndex(cursor, count - 1, 0, 1, 1, true);
		}
		if (down) {
			cursor = GameUtil.cycleIndex(cursor, count - 1, 0, 1, 0, true);
		}
		// Keeps the cursor inside the list after the count shrinks, for example when the gem list
		// gets shorter.
		return cursor >= count ? count - 1 : cursor;
	}

	private static void menuInput() {
		boolean up = GameCanvas.isKeyPressed(256);
		boolean down = GameCanvas.isKeyPressed(2048);
		boolean ok = GameCanvas.isKeyPressed(128) || GameCanvas.isKeyPressed(32);
		boolean back = GameCanvas.isKeyPressed(64);
		switch (screenState) {
			case 43:
				menuCursor = moveCursor(menuCursor, SYSTEM_ITEMS.length, up, down);
				if (back) {
					nextState = 41;
				} else if (ok) {
					systemChoice(SYSTEM_ITEMS[menuCursor]);
				}
				break;
			case 44:
				menuCursor = moveCursor(menuCursor, GameText.characterMenuItems.length, up, down);
				// Entry 4 closes the menu, 0..2 open character pages, 3 opens the map, and the
				// rest open the shop.
				if (back || ok && menuCursor == 4) {
					nextState = 41;
				} else if (ok && menuCursor < 3) {
					openPage(48, menuCursor);
				} else if (ok) {
					openPage(menuCursor == 3 ? 49 : 46, 0);
				}
				break;
			case 46:
				shopInput(up, down, ok, back);
				break;
			case 48:
				if (back) {
					nextState = menuReturn;
				} else if (menuPage == 1) {
					upgradeInput(up, down, ok);
				} else if (menuPage == 2) {
					selectedIndex = moveCursor(selectedIndex, 9, up, down);
					for (int k = 0; k < SKILL_KEYS.length; k++) {
						// Keys 0/9/7 bind only while a skill row (0..4) is chosen.
						if (selectedIndex < 5 && GameCanvas.isKeyPressed(SKILL_KEYS[k])) {
							bindSkill(selectedIndex, k);
						}
					}
					if (ok && selectedIndex >= 5) {
						drinkPotion(selectedIndex - 5);
					}
				}
				break;
			default:
				// 49, the map
				if (back || ok || GameCanvas.isKeyPressed(16)) {
					nextState = menuReturn;
				}
				break;
		}
	}

	private static void systemChoice(int item) {
		switch (item) {
			case 0:
				openPage(46, 0);
				break;
			case 2:
				// the volume screen; with gameRunning its back returns to the game
				nextState = 41;
				GameCanvas.requestedState = -16;
				break;
			case 4:
				// help; its back returns to the game through resetPressAndCharge
				nextState = 41;
				GameCanvas.requestedState = 5;
				break;
			case 5:
				// back to the main menu, leaving the level (what is not saved is lost)
				GameCanvas.gameRunning = false;
				releaseResources();
				GameCanvas.requestedState = -6;
				break;
			default:
				nextState = 41;
				break;
		}
	}

	// shop: the gold exchange, then the SMS items; the gold exchange gives a potion for 50 gold
	private static void shopInput(boolean up, boolean down, boolean ok, boolean back) {
		// The first page lists the shop items and the gold exchange lists one row per potion.
		selectedIndex = moveCursor(selectedIndex, menuPage == 0 ? GameText.shopItemNames.length : potions.length, up, down);
		if (back) {
			menuNote = null;
			if (menuPage == 1) {
				menuPage = 0;
				selectedIndex = 0;
			} else {
				nextState = menuReturn;
			}
		} else if (ok && menuPage == 1) {
			if (gold < GOLD_PRICE) {
				menuNote = "không đủ vàng";
			} else {
				gold -= GOLD_PRICE;
				addClamped(selectedIndex, potions, 1);
				menuNote = new StringBuffer("+1 ").append(GameText.potionNames[selectedIndex]).toString();
			}
		} else if (ok && selectedIndex == 0) {
			menuPage = 1;
			menuNote = null;
		} else if (ok) {
			// item i is billing point i + 1 (itemUsageDescriptions[i + 1]); GameCanvas.processCommand
			// gives it once paid
			int point = selectedIndex + 1;
			// Billing point 5 is bought once. Point 4 is refused from level 25 with the same hint
			// levelUpText adds at that level.
			if (point == 5 && GameCanvas.forumCanvas.isPaymentDone(5)) {
				menuNote = "đã mua";
			} else if (point == 4 && LevelScene.player.level >= 25) {
				menuNote = LevelScene.hintText(-6);
			} else {
				menuNote = null;
				GameCanvas.pendingAction = point;
				GameCanvas.forumCanvas.showPaymentPrompt(point, gameCanvas);
			}
		}
	}

	// weapon upgrade: 4/6 switch between abilities (one demon box a level) and gems (socketing)
	private static void upgradeInput(boolean up, boolean down, boolean ok) {
		if (GameCanvas.isKeyPressed(512) || GameCanvas.isKeyPressed(1024)) {
			menuTab ^= 1;
			selectedIndex = 0;
			menuNote = null;
		}
		int count = 0;
		while (menuTab == 1 && ownedGem(count) >= 0) {
			count++;
		}
		selectedIndex = moveCursor(selectedIndex, menuTab == 0 ? UPGRADE_MAX.length : count, up, down);
		if (!ok) {
			return;
		}
		Actor p = LevelScene.player;
		int i = selectedIndex;
		if (menuTab == 0) {
			// i << 1 picks the level entries 0, 2, 4, 6, 8. The odd entries of abilities are never
			// raised here.
			if (abilities[i << 1] >= UPGRADE_MAX[i]) {
				menuNote = LevelScene.hintText(-6);
			} else if (demonBoxes < 1) {
				menuNote = "không đủ hộp quỉ";
			} else {
				demonBoxes--;
				abilities[i << 1]++;
				// what Actor.setStats gives for a level of attack and of life
				if (i == 0) {
					// One attack level adds 30 scaled by the strength gems. For example, two
					// one-star strength gems (10 %) give 30 * 110 / 100 = 33.
					p.damage += 30 * (100 + gemPercent(3, 5, 10, 20)) / 100;
				} else if (i == 3) {
					// Raises the current life by the same amount as its maximum, so the hero keeps
					// the life he had lost.
					p.stats[1] += 100 * (100 + gemPercent(0, 5, 10, 20)) / 100;
					p.stats[0] += 100 * (100 + gemPercent(0, 5, 10, 20)) / 100;
				}
				menuNote = new StringBuffer(GameText.attackStatLabels[i].trim()).append(" +1").toString();
			}
			return;
		}
		int code = ownedGem(i);
		int used = 0;
		for (int c = 0; c < 21; c++) {
			// Sums the socketed entries of all 7 categories and 3 tiers. It is compared with the
			// holes bought as abilities[8].
			used += gems[c / 3][c % 3];
		}
		// Only a held gem (entry 3 + tier) can be socketed. A kind that is only socketed shows in
		// the list but does nothing here.
		if (code < 0 || gems[code / 3][code % 3 + 3] <= 0) {
			return;
		}
		if (used >= abilities[8]) {
			menuNote = "không đủ lỗ";
			return;
		}
		// the gem bonuses Actor.setStats puts on life, energy, attack and critical strikes,
		// moved onto the hero's current values
		int life = gemPercent(0, 5, 10, 20);
		int energy = gemPercent(1, 5, 10, 20);
		int attack = gemPercent(3, 5, 10, 20);
		int critical = gemPercent(4, 10, 25, 50);
		gems[code / 3][code % 3 + 3]--;
		gems[code / 3][code % 3]++;
		p.stats[0] = rescale(p.stats[0], life, gemPercent(0, 5, 10, 20));
		p.stats[1] = rescale(p.stats[1], life, gemPercent(0, 5, 10, 20));
		p.stats[2] = rescale(p.stats[2], energy, gemPercent(1, 5, 10, 20));
		p.stats[3] = rescale(p.stats[3], energy, gemPercent(1, 5, 10, 20));
		p.damage = rescale(p.damage, attack, gemPercent(3, 5, 10, 20));
		p.critChance = rescale(p.critChance, critical, gemPercent(4, 10, 25, 50));
		menuNote = GameText.buffDescriptions[buffIndex(code)];
	}

	private static int rescale(int value, int before, int after) {
		// Scales a value from one gem bonus to another. For example, damage 115 built with a 15 %
		// bonus and moved to 25 % gives 115 * 125 / 115 = 125. Integer division can lose a point
		// on each move.
		return value * (100 + after) / (100 + before);
	}

	private static int gemPercent(int category, int one, int two, int three) {
		return socketedGems(category, 0) * one + socketedGems(category, 1) * two + socketedGems(category, 2) * three;
	}

	// the n-th kind of gem held or socketed, as category * 3 + tier; -1 past the last
	private static int ownedGem(int n) {
		for (int code = 0; code < 21; code++) {
			// A code is category * 3 + tier. n is counted down only on kinds that are held or
			// socketed, so n = 0 returns the first such kind. Once all 21 codes are checked, -1
			// ends the list.
			if (gems[code / 3][code % 3] + gems[code / 3][code % 3 + 3] > 0 && n-- == 0) {
				return code;
			}
		}
		return -1;
	}

	private static int buffIndex(int code) {
		return code < GameText.buffDescriptions.length ? code : GameText.buffDescriptions.length - 1;
	}

	private static String gemName(int category, int tier) {
		if (tier == 2) {
			return GameText.gemDescriptions3Star[category];
		}
		if (tier == 1 && category < GameText.gemDescriptions2Star.length) {
			return GameText.gemDescriptions2Star[category];
		}
		return new StringBuffer("Ngọc thạch ").append(GameText.statNames[category]).append(' ')
				.append(tier + 1).append(" sao").toString();
	}

	// puts a skill on key 0, 9 or 7 (SKILL_KEYS[k]); the key it leaves takes the skill that key had
	private static void bindSkill(int skill, int k) {
		if (!unlocked[skill]) {
			return;
		}
		// The slot that held the skill takes over key k's old action, so the two keys swap. With
		// ice on 9 and dash on 0, binding ice to 0 leaves dash on 9.
		for (int j = 0; j < equipSlots.length; j++) {
			if (skillOfAction(equipSlots[j]) == skill) {
				equipSlots[j] = equipSlots[k];
			}
		}
		equipSlots[k] = SKILL_ACTIONS[skill];
		// boundKeys is rebuilt from equipSlots, so a skill on no key reads -1. The menu's copy
		// follows.
		for (int s = 0; s < boundKeys.length; s++) {
			boundKeys[s] = -1;
			for (int j = 0; j < equipSlots.length; j++) {
				if (skillOfAction(equipSlots[j]) == s) {
					boundKeys[s] = SKILL_KEY_DIGITS[j];
				}
			}
		}
		System.arraycopy(boundKeys, 0, boundKeysCopy, 0, boundKeys.length);
	}

	// potions are also used when the player chooses (GameText.gameplayHints[12])
	private static void drinkPotion(int i) {
		Actor p = LevelScene.player;
		int stat = i < 2 ? 0 : 2;
		// A potion is not drunk when its stat is already full.
		if (potions[i] <= 0 || p.stats[stat] >= p.stats[stat + 1]) {
			return;
		}
		usePotion(p, i);
		menuNote = GameText.potionDescriptions[i];
	}

	// one potion (potions[i]): 0, 1 life and 2, 3 energy; the small ones give 30 %, the super ones all
	private static void usePotion(Actor p, int i) {
		int stat = i < 2 ? 0 : 2;
		potions[i]--;
		// A small potion gives 30 % of the maximum (500 gives +150); a super one gives the whole
		// maximum. The result is capped at the maximum.
		p.stats[stat] += (i & 1) == 0 ? p.stats[stat + 1] * 30 / 100 : p.stats[stat + 1];
		if (p.stats[stat] > p.stats[stat + 1]) {
			p.stats[stat] = p.stats[stat + 1];
		}
	}

	private static void drawMenu(Graphics g) {
		g.setFont(Resources.font);
		int line = Resources.font.getHeight() + 4;
		Actor p = LevelScene.player;
		String text = null;
		if (screenState == 43 || screenState == 44) {
			int count = screenState == 43 ? SYSTEM_ITEMS.length : GameText.characterMenuItems.length;
			// Centres the menu box vertically on the screen's middle line (160).
			int top = 160 - (count * line + 16 >> 1);
			GameUtil.drawBorder(g, 40, top, 160, count * line + 16, 2, 0, 0xC0A060, 0x333333);
			g.setClip(0, 0, 240, 320);
			for (int i = 0; i < count; i++) {
				drawRow(g, screenState == 43 ? GameText.shopMenuItems[SYSTEM_ITEMS[i]] : GameText.characterMenuItems[i],
						null, top + 8 + i * line, i == menuCursor);
			}
			drawSoftKeys(g);
			return;
		}
		GameUtil.drawBorder(g, 0, 0, 239, 319, 2, 0, 0xC0A060, 0x333333);
		g.setClip(0, 0, 240, 320);
		int y = 8 + line;
		if (screenState == 46) {
			drawTitle(g, menuPage == 0 ? GameText.shopMenuItems[0] : GameText.shopItemNames[0]);
			drawRow(g, "Vàng", String.valueOf(gold), y, false);
			drawRow(g, "Hộp quỉ", String.valueOf(demonBoxes), y + line, false);
			for (int i = 0; i < (menuPage == 0 ? GameText.shopItemNames.length : potions.length); i++) {
				drawRow(g, menuPage == 0 ? GameText.shopItemNames[i] : GameText.potionNames[i],
						menuPage == 0 ? null : GOLD_PRICE + " vàng", y + (i + 3) * line, i == selectedIndex);
			}
			text = menuPage == 0 ? GameText.itemUseHints[selectedIndex] : GameText.potionDescriptions[selectedIndex];
		} else if (screenState == 49) {
			drawMap(g, y, line);
		} else if (menuPage == 0) {
			drawTitle(g, GameText.characterMenuItems[0]);
			String[] labels = { "Cấp", GameText.statNames[0], GameText.statNames[1], "Kinh nghiệm",
					GameText.attackStatLabels[0], GameText.statNames[4], GameText.statNames[2], GameText.statNames[5] };
			String[] values = { String.valueOf(p.level), p.stats[0] + "/" + p.stats[1], p.stats[2] + "/" + p.stats[3],
					p.stats[4] + "/" + p.stats[5], String.valueOf(p.damage), String.valueOf(p.critChance),
					gemPercent(2, 5, 10, 20) + "%", socketedGems(5, 0) + "%" };
			for (int i = 0; i < labels.length; i++) {
				drawRow(g, labels[i], values[i], y + i * line, false);
			}
			y += (labels.length + 1) * line;
			GameUtil.drawOutlinedString(g, GameText.categoryNames[0], 120, y - line, 17, 0xC0A060, 0x000000);
			for (int i = 0; i < UPGRADE_MAX.length; i++) {
				drawRow(g, GameText.attackStatLabels[i].trim(), String.valueOf(abilities[i << 1]), y + i * line, false);
			}
		} else if (menuPage == 1) {
			drawTitle(g, GameText.characterMenuItems[1]);
			GameUtil.drawOutlinedString(g, GameText.categoryNames[0], 60, y, 17, menuTab == 0 ? 0xFFFF00 : 0x808080, 0);
			GameUtil.drawOutlinedString(g, GameText.categoryNames[1], 180, y, 17, menuTab == 1 ? 0xFFFF00 : 0x808080, 0);
			int used = 0;
			for (int c = 0; c < 21; c++) {
				used += gems[c / 3][c % 3];
			}
			drawRow(g, menuTab == 0 ? "Hộp quỉ" : GameText.attackStatLabels[4].trim(),
					menuTab == 0 ? String.valueOf(demonBoxes) : used + "/" + abilities[8], y + line, false);
			y += 3 * line;
			for (int i = 0; menuTab == 0 && i < UPGRADE_MAX.length; i++) {
				drawRow(g, GameText.attackStatLabels[i].trim(), abilities[i << 1] + "/" + UPGRADE_MAX[i],
						y + i * line, i == selectedIndex);
			}
			// gems: socketed/owned, seven rows at a time
			int first = selectedIndex > 6 ? selectedIndex - 6 : 0;
			for (int i = first; menuTab == 1 && i < first + 7 && ownedGem(i) >= 0; i++) {
				int code = ownedGem(i);
				drawRow(g, gemName(code / 3, code % 3), gems[code / 3][code % 3] + "/"
						+ (gems[code / 3][code % 3] + gems[code / 3][code % 3 + 3]), y + (i - first) * line,
						i == selectedIndex);
				if (i == selectedIndex) {
					text = GameText.buffDescriptions[buffIndex(code)];
				}
			}
		} else {
			drawTitle(g, GameText.characterMenuItems[2]);
			for (int i = 0; i < 9; i++) {
				// Rows 0..4 are skills and row 5 is left for the heading. Potions fill rows 6..9.
				int row = y + (i < 5 ? i : i + 1) * line;
				if (i < 5) {
					drawRow(g, GameText.skillNames[i], !unlocked[i] ? "--" : boundKeys[i] < 0 ? "-"
							: "phím " + boundKeys[i], row, i == selectedIndex);
				} else {
					drawRow(g, GameText.potionNames[i - 5], String.valueOf(potions[i - 5]), row, i == selectedIndex);
				}
			}
			GameUtil.drawOutlinedString(g, GameText.categoryNames[2], 120, y + 5 * line, 17, 0xC0A060, 0x000000);
			int level = abilities[2] < 0 ? 0 : abilities[2] > 2 ? 2 : abilities[2];
			text = selectedIndex < 5 ? GameText.skillDescriptions[selectedIndex * 3 + level] + "|phím 7/9/0: chọn phím"
					: GameText.potionDescriptions[selectedIndex - 5] + "|" + GameText.potionDescriptions[4];
		}
		if (text != null) {
			drawText(g, text, 320 - 6 * line);
		}
		if (menuNote != null) {
			GameUtil.drawOutlinedString(g, menuNote, 120, 320 - 2 * line - 4, 17, 0xFFFF00, 0x000000);
		}
		drawSoftKeys(g);
	}

	// the chapter's scenes in a row: visited ones filled, the current one (sceneInChapter) marked
	private static void drawMap(Graphics g, int y, int line) {
		int chapter = currentChapter;
		int first = CHAPTER_SCENES[chapter << 1];
		int count = CHAPTER_SCENES[(chapter << 1) + 1];
		drawTitle(g, GameText.characterMenuItems[3]);
		GameUtil.drawOutlinedString(g, new StringBuffer("Chương ").append(chapter + 1).append(' ')
				.append(GameText.chapterTitles[(chapter << 1) + 1]).toString(), 120, y, 17, 0xFFFFFF, 0);
		// Centres the row of 30 px boxes set 36 px apart. Five scenes take 174 px and start at x
		// 33.
		int x = 120 - (count * 36 - 6 >> 1);
		y += 3 * line;
		g.setColor(0xC0A060);
		g.drawLine(x, y + 15, x + count * 36 - 6, y + 15);
		for (int i = 0; i < count; i++) {
			g.setColor(visitedScenes[first + i] != 0 ? 0x806040 : 0x202020);
			g.fillRect(x + i * 36, y, 30, 30);
			g.setColor(i == sceneInChapter ? 0xFFFF00 : 0xC0A060);
			g.drawRect(x + i * 36, y, 29, 29);
			if (i == sceneInChapter) {
				g.drawRect(x + i * 36 + 2, y + 2, 25, 25);
			}
			g.drawString(String.valueOf(i + 1), x + i * 36 + 15, y + 8, 17);
		}
		drawText(g, GameText.questObjectives[chapter], y + 30 + 2 * line);
	}

	private static void drawTitle(Graphics g, String title) {
		GameUtil.drawOutlinedString(g, title, 120, 6, 17, 0xFFFF00, 0x000000);
	}

	// a label on the left and its value on the right; the chosen row in yellow
	private static void drawRow(Graphics g, String label, String value, int y, boolean chosen) {
		int color = chosen ? 0xFFFF00 : 0xFFFFFF;
		if (value == null) {
			GameUtil.drawOutlinedString(g, label, 120, y, 17, color, chosen ? 0x804000 : 0x000000);
			return;
		}
		GameUtil.drawOutlinedString(g, label, 12, y, 20, color, chosen ? 0x804000 : 0x000000);
		GameUtil.drawOutlinedString(g, value, 228, y, 24, color, chosen ? 0x804000 : 0x000000);
	}

	// a description, wrapped to the page's width
	private static void drawText(Graphics g, String text, int y) {
		// Wraps again only when the text changes. PagedTextBox.font is switched for wrapText and
		// put back afterwards.
		if (!text.equals(wrappedText)) {
			Font font = PagedTextBox.font;
			PagedTextBox.font = Resources.font;
			wrappedLines = PagedTextBox.wrapText(text, 212);
			wrappedText = text;
			PagedTextBox.font = font;
		}
		g.setColor(0xC0C0C0);
		for (int i = 0; i < wrappedLines.length; i++) {
			g.drawString(wrappedLines[i], 14, y + i * Resources.font.getHeight(), 20);
		}
	}

	private static void drawSoftKeys(Graphics g) {
		int h = Resources.font.getHeight();
		g.setClip(0, 0, 240, 320);
		g.setColor(0x000000);
		g.fillRect(2, 320 - h - 7, 236, h + 5);
		GameCanvas.drawSoftKeys(g, Resources.font, 0xFFFFFF, screenState == 49 ? "" : "xác nhận", "trở về");
		g.setClip(0, 0, 240, 320);
	}

	// ---------------------------------------------------------------- save

	public static boolean hasSave() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(SAVE_NAME, false);
			// Only a store that already exists with a record counts. Any failure reads as no save.
			return store.getNumRecords() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			closeStore(store);
		}
	}

	// false when the record store could not be written
	public static boolean saveGame() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Actor p = LevelScene.player;
			// Fields are written in the exact order loadGame reads them. Changing the layout needs
			// SAVE_VERSION raised, since a save with another version byte is left unread.
			out.writeByte(SAVE_VERSION);
			out.writeByte(maxChapter);
			out.writeBoolean(savedAtSavePoint);
			out.writeShort(savePointScene);
			out.writeLong(savedElapsedTime);
			out.writeShort(savedX);
			out.writeShort(savedY);
			out.writeByte(currentChapter);
			out.writeByte(p.level);
			for (int i = 0; i < 6; i++) {
				out.writeInt(p.stats[i]);
			}
			out.writeInt(p.damage);
			out.writeInt(p.critChance);
			writeBytes(out, potions);
			out.writeInt(demonBoxes);
			out.writeInt(souls);
			out.writeInt(gold);
			writeBytes(out, abilities);
			out.writeByte(skillLevels.length);
			for (int i = 0; i < skillLevels.length; i++) {
				out.writeInt(skillLevels[i]);
			}
			out.writeByte(unlocked.length);
			for (int i = 0; i < unlocked.length; i++) {
				out.writeBoolean(unlocked[i]);
			}
			writeBytes(out, equipSlots);
			writeBytes(out, boundKeys);
			writeBytes(out, boundKeysCopy);
			for (int i = 0; i < gems.length; i++) {
				writeBytes(out, gems[i]);
			}
			out.writeShort(totalKills);
			out.writeShort(totalAssassinations);
			out.writeShort(totalBeheadings);
			out.writeShort(totalElixirs);
			out.writeShort(totalGems);
			out.writeShort(totalGold);
			out.writeBoolean(barrierDown);
			out.writeBoolean(bossBeaten);
			out.writeBoolean(jadeTaken);
			out.writeBoolean(hoRescued);
			out.writeBoolean(chestOpened);
			out.writeBoolean(hasNpcB);
			out.writeInt(hp);
			out.writeInt(chapterGold);
			out.writeInt(extraD);
			out.writeInt(difficulty);
			out.writeShort(chapterKills);
			out.writeShort(chapterAssassinations);
			out.writeShort(chapterElixirs);
			out.writeInt(bossKills);
			out.writeInt(shrineCount);
			out.writeInt(tutorialStep);
			out.writeInt(arrowCount);
			writeBytes(out, visitedScenes);
			// A missing state table is saved as 0 scenes, and a missing scene as three empty
			// blocks.
			int scenes = sceneStates == null ? 0 : sceneStates.length;
			out.writeShort(scenes);
			for (int i = 0; i < scenes; i++) {
				for (int j = 0; j < 3; j++) {
					writeBytes(out, sceneStates[i] == null ? null : sceneStates[i][j]);
				}
			}
			for (int i = 0; i < 10; i++) {
				out.writeUTF(GameCanvas.recordNames[i]);
			}
			writeBytes(out, GameCanvas.recordScores);
			out.flush();
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(SAVE_NAME, true);
			if (store.getNumRecords() == 0) {
				// The first save adds the record. Later saves overwrite record 1, the first id a
				// record store hands out.
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			return true;
		} catch (Exception e) {
			System.out.println("saveGame " + e);
			return false;
		} finally {
			closeStore(store);
		}
	}

	// restores the save over the current values; without a save nothing changes
	public static void loadGame() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(SAVE_NAME, false);
			if (store.getNumRecords() == 0) {
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// A save with another version leaves every value as it was.
			if (in.readByte() != SAVE_VERSION) {
				return;
			}
			Actor p = LevelScene.player;
			maxChapter = in.readByte();
			savedAtSavePoint = in.readBoolean();
			savePointScene = in.readShort();
			savedElapsedTime = in.readLong();
			// Loading also sets the arrival point, so the next scene load puts the hero exactly on
			// the saved spot.
			arrivalX = savedX = in.readShort();
			arrivalY = savedY = in.readShort();
			currentChapter = in.readByte();
			p.level = in.readByte();
			for (int i = 0; i < 6; i++) {
				p.stats[i] = in.readInt();
			}
			p.damage = in.readInt();
			p.critChance = in.readInt();
			readBytes(in, potions);
			demonBoxes = in.readInt();
			souls = in.readInt();
			gold = in.readInt();
			readBytes(in, abilities);
			// Counted arrays are read to their saved length. Values beyond the current array are
			// read and dropped, which keeps the stream in step.
			int count = in.readByte();
			for (int i = 0; i < count; i++) {
				int value = in.readInt();
				if (i < skillLevels.length) {
					skillLevels[i] = value;
				}
			}
			count = in.readByte();
			for (int i = 0; i < count; i++) {
				boolean value = in.readBoolean();
				if (i < unlocked.length) {
					unlocked[i] = value;
				}
			}
			readBytes(in, equipSlots);
			readBytes(in, boundKeys);
			readBytes(in, boundKeysCopy);
			for (int i = 0; i < gems.length; i++) {
				readBytes(in, gems[i]);
			}
			totalKills = in.readShort();
			totalAssassinations = in.readShort();
			totalBeheadings = in.readShort();
			totalElixirs = in.readShort();
			totalGems = in.readShort();
			totalGold = in.readShort();
			barrierDown = in.readBoolean();
			bossBeaten = in.readBoolean();
			jadeTaken = in.readBoolean();
			hoRescued = in.readBoolean();
			chestOpened = in.readBoolean();
			hasNpcB = in.readBoolean();
			hp = in.readInt();
			chapterGold = in.readInt();
			extraD = in.readInt();
			difficulty = in.readInt();
			chapterKills = in.readShort();
			chapterAssassinations = in.readShort();
			chapterElixirs = in.readShort();
			bossKills = in.readInt();
			shrineCount = in.readInt();
			tutorialStep = in.readInt();
			arrowCount = in.readInt();
			readBytes(in, visitedScenes);
			int scenes = in.readShort();
			for (int i = 0; i < scenes; i++) {
				for (int j = 0; j < 3; j++) {
					readBytes(in, sceneStates != null && i < sceneStates.length && sceneStates[i] != null
							? sceneStates[i][j] : null);
				}
			}
			for (int i = 0; i < 10; i++) {
				GameCanvas.recordNames[i] = in.readUTF();
			}
			readBytes(in, GameCanvas.recordScores);
		} catch (Exception e) {
			System.out.println("loadGame " + e);
		} finally {
			closeStore(store);
		}
	}

	// a new game: progress back to the start; chapter records and lifetime totals stay
	public static void resetGame() {
		Actor p = LevelScene.player;
		maxChapter = 0;
		savedAtSavePoint = false;
		savePointScene = 0;
		savedElapsedTime = 0L;
		elapsedTime = 0L;
		arrivalX = savedX = 0;
		arrivalY = savedY = 0;
		sceneId = 0;
		currentChapter = 0;
		p.level = 1;
		p.stats = GameUtil.fillIntArray(p.stats, 0);
		// The first level's experience bar runs to 250.
		p.stats[5] = 250;
		p.damage = 0;
		p.critChance = 0;
		potions = GameUtil.fillByteArray(potions, (byte) 0);
		demonBoxes = 0;
		souls = 0;
		gold = 0;
		abilities = GameUtil.fillByteArray(abilities, (byte) 0);
		skillLevels = GameUtil.fillIntArray(skillLevels, 0);
		for (int i = 0; i < unlocked.length; i++) {
			unlocked[i] = false;
		}
		equipSlots = GameUtil.fillByteArray(equipSlots, (byte) 0);
		boundKeys = GameUtil.fillByteArray(boundKeys, (byte) -1);
		boundKeysCopy = GameUtil.fillByteArray(boundKeysCopy, (byte) -1);
		for (int i = 0; i < gems.length; i++) {
			gems[i] = GameUtil.fillByteArray(gems[i], (byte) 0);
		}
		barrierDown = false;
		bossBeaten = false;
		jadeTaken = false;
		hoRescued = false;
		chestOpened = false;
		hasNpcB = false;
		hp = 0;
		chapterGold = 0;
		extraD = 0;
		difficulty = 0;
		chapterKills = 0;
		chapterAssassinations = 0;
		chapterElixirs = 0;
		bossKills = 0;
		shrineCount = 0;
		tutorialStep = 0;
		arrowCount = 0;
		visitedScenes = GameUtil.fillByteArray(visitedScenes, (byte) 0);
		cooldowns = GameUtil.fillIntArray(cooldowns, 0);
		if (sceneStates != null) {
			for (int i = 0; i < sceneStates.length; i++) {
				for (int j = 0; j < sceneStates[i].length; j++) {
					sceneStates[i][j] = GameUtil.fillByteArray(sceneStates[i][j], (byte) -2);
				}
			}
		}
	}

	private static void writeBytes(DataOutputStream out, byte[] data) throws java.io.IOException {
		if (data == null) {
			// A missing array is written as length 0. readBytes then leaves its target unchanged.
			out.writeShort(0);
			return;
		}
		out.writeShort(data.length);
		out.write(data, 0, data.length);
	}

	// reads a length-prefixed block into target (as much as fits)
	private static void readBytes(DataInputStream in, byte[] target) throws java.io.IOException {
		int length = in.readShort();
		// The whole saved block is always consumed, even when the target is shorter or null, so
		// the fields after it stay aligned.
		for (int i = 0; i < length; i++) {
			byte value = in.readByte();
			if (target != null && i < target.length) {
				target[i] = value;
			}
		}
	}

	private static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception ignored) {
			}
		}
	}
}
