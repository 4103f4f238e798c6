/*
 * Runs a full-screen MIDP game as a numbered state machine driven by the thread in run(), which
 * asks for a repaint roughly every 40 ms and then sleeps briefly. Each paint() call handles input
 * for the current state, runs exit actions for the old state and entry actions for the requested
 * one when they differ, then updates and draws whichever state is now current. Key and pointer
 * callbacks only set bits in shared static masks, and paint() clears the per-frame bits at its
 * end, so each press is seen by exactly one frame. Play itself (state -7) is delegated to
 * GameScreen. Menus, dialogs, level selection and the briefing are handled here, and music goes
 * through updateMusic, which does nothing while sound is off.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Most state is static so GameScreen, LevelScene and the dialogs can read keys, states and the
 * shared dialogs without holding this instance.
 */
public final class GameCanvas extends Canvas implements Resources, Runnable {
	private Main midlet;

	public static Display display;

	public static GameForumCanvas forumCanvas;

	/**
	 * Cleared only by the state -9 countdown; run() then leaves its loop and destroys the MIDlet.
	 */
	private boolean running;

	/**
	 * Set by hideNotify and cleared by showNotify; while set, run() keeps timing frames but skips
	 * repaint.
	 */
	public boolean paused;

	/**
	 * Reset to 0 whenever a state is entered, and wraps back to 0 after reaching 2520.
	 */
	public static int frameCounter;

	/**
	 * Multipurpose counter: state -2 uses it to count frames between logos, and state -9 counts it
	 * down to zero before shutting down.
	 */
	public static int stateTimer;

	// current and pending screen states
	public static int requestedState;

	/**
	 * Starts at -1 while requestedState is -2, so the first paint sees them differ and enters
	 * state -2.
	 */
	public static int currentState;

	/**
	 * The state left at the last transition; the pause screen (66) returns to it, and the about
	 * pages use it to know they were opened from play.
	 */
	private int previousState;

	public static ImageCache imageCache;

	public static GameScreen gameState;

	private static TextLayout textLayout;

	public static MidiPlayer music;

	private static int fontHeight;

	private static byte lineHeight;

	public static byte musicState;

	private static byte volume;

	private static long frameStartMillis;

	public static long pauseStartMillis;

	public static long pausedTotalMillis;

	/**
	 * Index into menuOptions, not an option id; the id at this index picks the menu action.
	 */
	private int menuIndex;

	/**
	 * True while a GameScreen session exists; entering -7 only builds a new session when this is
	 * false.
	 */
	public static boolean gameRunning;

	public static boolean soundEnabled;

	/**
	 * Counts from 0 to ImageCache.loadCount inclusive in state -4, one load step per frame, and
	 * also drives the progress bar.
	 */
	private int loadProgress;

	/**
	 * ImageCache handle, -1 meaning no image is held.
	 */
	private static int titleImage = -1;

	public static int spriteP = -1;

	public static int spriteQ = -1;

	public static int spriteR = -1;

	public static int spriteS = -1;

	public static int spriteT = -1;

	public static int spriteU = -1;

	public static int spriteV = -1;

	public static int spriteW = -1;

	public static int spriteX = -1;

	public static int spriteY = -1;

	public static int spriteZ = -1;

	public static int spriteA = -1;

	public static int spriteB = -1;

	public static int spriteC = -1;

	public static int spriteD = -1;

	public static int spriteE = -1;

	public static int spriteF = -1;

	public static int spriteG = -1;

	public static int spriteH = -1;

	public static int spriteI = -1;

	public static int spriteJ = -1;

	public static int bigDigitImage = -1;

	public static int smallDigitImage = -1;

	public static PagedTextBox dialog;

	public static PagedTextBox confirmDialog;

	public static int spareFlag;

	/**
	 * Selects what processCommand applies; -1 means no action, and processCommand sets it back to
	 * -1 after every call.
	 */
	public static int pendingAction;

	// bitmasks of logical keys: held, newly pressed this frame, released this frame
	public static int keysHeld;

	/**
	 * Bits are added only for keys not already held, so a held key does not set the pressed bit
	 * again on repeat.
	 */
	public static int keysPressed;

	private static int keysReleasedTmp;

	/**
	 * Keys released this frame; paint() removes these bits from keysHeld and then zeroes this
	 * mask.
	 */
	private static int keysReleased;

	// touch rectangles {x, y, width, height} mapped to key names
	private static Hashtable touchZones = new Hashtable();

	/**
	 * Counts frames up to 50 and stays there; a touch resets it to 0.
	 */
	private static int idleCounter;

	/**
	 * ImageCache handle of the logo on screen in state -2, -1 when none is held.
	 */
	private int logoImage;

	/**
	 * Offset for the animated arrows in state 68; from 0 it runs 1, 2, 3, -4, and after that it
	 * cycles -3, -2, -1, -4 because the remainder of a negative value stays negative.
	 */
	private static int arrowOffset;

	/**
	 * Option ids for the main menu, rebuilt on each entry to state -6; they index
	 * GameText.mainMenuItems and select the case in the -6 input handler.
	 */
	private byte[] menuOptions;

	/**
	 * Current page shown by the about dialogs (states 4 and 5); pageDirection 0 pages forward and
	 * 1 pages back.
	 */
	public static byte page;

	public static byte pageDirection;

	/**
	 * Cleared when the intro state 3 is left.
	 */
	private static int[] animTimers = new int[3];

	public static boolean muted;

	/**
	 * Ten placeholder entries shown in the right column of records page 0.
	 */
	public static String[] recordNames = {
			"-------", "-------", "-------",
			"-------", "-------", "-------", "-------",
			"-------", "-------", "-------"
	};

	public static byte[] recordScores = new byte[10];

	/**
	 * Frame counter shared by the intro hint blink and the records title animation.
	 */
	private static int blinkTick;

	/**
	 * Records page, toggled between 0 (record list) and 1 (statistics).
	 */
	private static byte recordPage;

	/**
	 * Highlighted chapter in level selection, kept within 0..GameScreen.maxChapter; the briefing
	 * dialogs and scene choice read it.
	 */
	private static byte selectedLevel;

	private static String[] pendingText;

	/**
	 * Frames spent drawing state 77; after 150 the menu is requested.
	 */
	private static int timeoutCounter;

	private static byte pendingMode;

	public GameCanvas(Main midlet, Display appDisplay) {
		setFullScreenMode(true);
		display = appDisplay;
		this.midlet = midlet;
		// Different current and requested values make the first paint run the entry actions for
		// -2.
		currentState = -1;
		requestedState = -2;
		previousState = currentState;
		// The font height is cached because drawSelectWindow uses it for row spacing and its clip.
		fontHeight = Resources.font.getHeight();
		// standard line height: at least 20px or font height + 2
		lineHeight = (byte) Math.max(20, fontHeight + 2);
		Resources.font.getHeight();
		new GameScreen(this);
		imageCache = new ImageCache();
		gameRunning = false;
		textLayout = new TextLayout();
		dialog = PagedTextBox.create();
		confirmDialog = PagedTextBox.create();
		textLayout.setFont(Resources.font);
		musicState = 0;
		music = new MidiPlayer();
		music.load(0, 0);
		// Event slots are marked empty with -1; handleSelection refills them the same way when a
		// level starts.
		GameScreen.scene.events = GameUtil.fillIntArray(GameScreen.scene.events, -1);
		// Allocates 82 scene-state slots, each holding three byte arrays of 40, 9 and 9 entries,
		// all filled with -2. handleSelection refills the same arrays with -2 whenever a level is
		// started, so the arrays must exist before that.
		GameScreen.sceneStates = new byte[82][][];
		for (int i = 0; i < GameScreen.sceneStates.length; i++) {
			GameScreen.sceneStates[i] = new byte[3][];
			GameScreen.sceneStates[i][0] = new byte[40];
			GameScreen.sceneStates[i][1] = new byte[9];
			GameScreen.sceneStates[i][2] = new byte[9];
			for (int ix = 0; ix < GameScreen.sceneStates[i].length; ix++) {
				// The filled array is assigned back, so the code does not depend on fillByteArray
				// writing into the array it is given.
				GameScreen.sceneStates[i][ix] = GameUtil.fillByteArray(
						GameScreen.sceneStates[i][ix], (byte) -2);
			}
		}
		new Random();
		// Each zone is {x, y, width, height} with inclusive edges in pointerPressed; for example
		// "L" accepts x 0..44 and y 288..320.
		touchZones.put("L", new int[]{ 0, 288, 44, 32 });
		touchZones.put("R", new int[]{ 197, 287, 42, 31 });
		touchZones.put("7", new int[]{ 157, 295, 19, 19 });
		touchZones.put("9", new int[]{ 180, 296, 18, 17 });
		touchZones.put("0", new int[]{ 135, 296, 18, 16 });
		pendingAction = -1;
		running = true;
		paused = false;
	}

	// applies the result of a confirmation dialog to the pending action
	public final void processCommand(boolean ok) {
		// Only a confirmed dialog applies the level-up and item actions; a refusal only matters
		// for action 0.
		if (ok) {
			switch (pendingAction) {
				// single level-up
				case 1:
					// A level-up applies only below level 25. Reaching 25 copies stats[4] from
					// stats[5] before stats[5] is recomputed.
					if (LevelScene.player.level < 25) {
						LevelScene.player.level++;
						if (LevelScene.player.level == 25) {
							LevelScene.player.stats[4] = LevelScene.player.stats[5];
						}
						LevelScene.player.stats[1] += 20;
						LevelScene.player.stats[0] = LevelScene.player.stats[1];
						LevelScene.player.stats[3] += 8;
						LevelScene.player.stats[2] = LevelScene.player.stats[3];
						LevelScene.player.damage += 10;
						LevelScene.player.critChance += 4;
						// Recomputes stats[5] from the new level as 250 + (level-1)*(level-2)*20;
						// for example, level 3 gives 250 + 2*1*20 = 290, and level 2 gives 250.
						LevelScene.player.stats[5] = (short) (250 + (LevelScene.player.level - 1) * (LevelScene.player.level - 2) * 20);
					}
					// These refills run even at the cap, so a confirmed action 1 always restores
					// stats[0] and stats[2] to their maxima.
					LevelScene.player.stats[0] = LevelScene.player.stats[1];
					LevelScene.player.stats[2] = LevelScene.player.stats[3];
					GameScreen.addClamped(0, GameScreen.potions, 2);
					// Returns to play at screen state 41 with the player standing, saves, then
					// grants 100 ticks of invulnerability with the blinking flag set.
					requestedState = -7;
					GameScreen.nextState = 41;
					LevelScene.player.setAction(2);
					GameScreen.saveGame();
					LevelScene.player.invulnerableTicks = 100;
					GameScreen.heroBlinking = true;
					GameScreen.scene.showDialog("lưu trữ hoàn tất");
					break;
				case 2:
					GameScreen.demonBoxes += 5;
					GameScreen.saveGame();
					GameScreen.scene.showDialog("lưu trữ hoàn tất");
					break;
				case 3:
					GameScreen.addClamped(3, GameScreen.potions, 5);
					GameScreen.addClamped(1, GameScreen.potions, 5);
					GameScreen.saveGame();
					GameScreen.scene.showDialog("lưu trữ hoàn tất");
					break;
				// up to three level-ups, capped at level 25
				case 4:
					if (LevelScene.player.level < 25) {
						// Each pass increments first. The pass that reaches 25 clamps the level
						// and breaks before adding any stat bonus. From level 23, for example, the
						// first pass gives level 24 with bonuses, and the second reaches 25 and
						// stops. Case 1, by contrast, also adds bonuses on the step to 25.
						for (int i = 0; i < 3; i++) {
							LevelScene.player.level++;
							if (LevelScene.player.level >= 25) {
								LevelScene.player.level = 25;
								LevelScene.player.stats[4] = LevelScene.player.stats[5];
								break;
							}
							LevelScene.player.stats[1] += 20;
							LevelScene.player.stats[0] = LevelScene.player.stats[1];
							LevelScene.player.stats[3] += 8;
							LevelScene.player.stats[2] = LevelScene.player.stats[3];
							LevelScene.player.damage += 10;
							LevelScene.player.critChance += 4;
							LevelScene.player.stats[5] = (short) (250 + (LevelScene.player.level - 1) * (LevelScene.player.level - 2) * 20);
						}
						GameScreen.saveGame();
						GameScreen.scene.showDialog("lưu trữ hoàn tất");
					}
					break;
				case 8:
					GameScreen.selectedIndex = 0;
					break;
				case 9:
					GameScreen.selectedIndex = 0;
					break;
				case 10:
					GameScreen.selectedIndex = 0;
					break;
				default:
					break;
			}
		} else {
			switch (pendingAction) {
				// step back and return to standing action
				case 0:
					LevelScene.player.setAction(2);
					LevelScene.player.posX -= 15;
					break;
				default:
					break;
			}
		}
		// Cleared so the same action cannot be applied again. Clearing the keys keeps the
		// confirming press from also reaching the next state's input handler.
		pendingAction = -1;
		clearKeys();
	}

	// app sent to background: pause screen, stop music, adjust play time
	protected final void hideNotify() {
		paused = true;
		// States 54, 55 and 77 stay as they are; every other state is sent to the pause screen 66
		// on the next paint.
		if (currentState != 54 && currentState != 55 && currentState != 77) {
			requestedState = 66;
		}
		if (soundEnabled) {
			updateMusic((byte) 2);
		}
		if (gameRunning) {
			// Marks when play went to the background so showNotify can add the absent time to
			// pausedTotalMillis.
			pauseStartMillis = System.currentTimeMillis();
		}
	}

	protected final void showNotify() {
		paused = false;
		if (gameRunning) {
			// Adds the time spent hidden. For example, hidden at 10000 ms and shown at 13000 ms
			// adds 3000 ms. The start is then reset so a later call does not count the same
			// interval twice.
			pausedTotalMillis += System.currentTimeMillis() - pauseStartMillis;
			pauseStartMillis = System.currentTimeMillis();
		}
		// the pause screen (66) resumes the music on its key
		if (GameScreen.screenState != 51 && requestedState != 66) {
			updateMusic((byte) 1);
		}
	}

	// main loop: repaints at a fixed frame interval until stopped
	public final void run() {
		while (running) {
			// Capped at 50 so the counter cannot overflow while the device is idle.
			if (idleCounter < 50) {
				idleCounter++;
			}
			frameStartMillis = System.currentTimeMillis();
			if (!paused) {
				repaint();
				serviceRepaints();
			}
			// Yields until 40 ms have passed since the frame started, with painting time counted
			// inside those 40 ms. The 10 ms sleep after it makes each loop take at least about 50
			// ms.
			while (System.currentTimeMillis() - frameStartMillis < 40L) {
				Thread.yield();
			}
			try {
				Thread.sleep(10L);
			} catch (Exception ignored) {
			}
		}
		// Reached only after running is cleared by the state -9 countdown.
		midlet.destroyApp(true);
	}

	// per frame: handles input for the current state, performs state transitions,
	// updates the current state and draws it
	protected final void paint(Graphics g) {
		// First phase: reads this frame's key masks for the current state and sets requestedState.
		// The transition itself happens further down in the same call.
		switch (currentState) {
			// sound volume menu
			case -16:
				// Masks 512 and 1024 step the volume in opposite directions through cycleIndex
				// with bounds 0 and 10; each change is applied to the player at once.
				if (isKeyPressed(512)) {
					volume = (byte) GameUtil.cycleIndex(volume, 10, 0, 1, 1, true);
					music.setVolume(volume);
				}
				if (isKeyPressed(1024)) {
					volume = (byte) GameUtil.cycleIndex(volume, 10, 0, 1, 0, true);
					music.setVolume(volume);
				}
				// Mask 64 goes back to play when a session exists, otherwise to the main menu.
				if (isKeyPressed(64)) {
					if (gameRunning) {
						requestedState = -7;
					} else {
						requestedState = -6;
					}
				}
				// Clears the held mask as well, so a key kept down is not reported as held on
				// later frames.
				clearKeys();
				break;
			// exit confirmation
			case -9:
				if (isKeyPressed(32)) {
					// Mask 32 ends the application at once, without the stateTimer countdown used
					// in the update phase.
					midlet.destroyApp(true);
				}
				if (isKeyPressed(64)) {
					requestedState = -6;
				}
				break;
			// overwrite save confirmation
			case -8:
				if (isKeyPressed(32) || isKeyPressed(128)) {
					// Starting over discards the old progress: the game is reset and saved before
					// the intro (state 3) is requested.
					requestedState = 3;
					GameScreen.resetGame();
					GameScreen.saveGame();
				}
				if (isKeyPressed(64)) {
					requestedState = -6;
				}
				break;
			case -7:
				gameState.handleInput(0);
				break;
			// main menu
			case -6:
				if (isKeyPressed(512)) {
					menuIndex = (byte) GameUtil.cycleIndex(menuIndex, menuOptions.length - 1, 0, 1, 1, true);
				}
				if (isKeyPressed(1024)) {
					menuIndex = (byte) GameUtil.cycleIndex(menuIndex, menuOptions.length - 1, 0, 1, 0, true);
				}
				// Only masks 128 or 32 activate the highlighted option; otherwise this frame ends
				// after the cursor moves.
				if (!isKeyPressed(128) && !isKeyPressed(32)) {
					break;
				}
				// Switches on the option id stored at menuIndex, so the order of menuOptions
				// controls what each position does.
				switch (menuOptions[menuIndex]) {
					// continue: resume a saved session or go to level selection
					case 0:
						GameScreen.loadGame();
						// A save made at a save point resumes play directly in its scene with its
						// saved time and screen state 40. Any other save goes to level selection
						// (53).
						if (GameScreen.savedAtSavePoint) {
							GameScreen.sceneId = GameScreen.savePointScene;
							GameScreen.elapsedTime = GameScreen.savedElapsedTime;
							requestedState = -7;
							GameScreen.screenState = 40;
							GameScreen.framesSinceKey = 0;
							GameScreen.lastKeyMask = 0;
							LevelScene.player.setAction(2);
							break;
						}
						requestedState = 53;
						break;
					// new game
					case 1:
						// Without a save the intro starts at level 1. With a save the overwrite
						// confirmation (-8) is shown first.
						if (!GameScreen.hasSave()) {
							requestedState = 3;
							LevelScene.player.level = 1;
							break;
						}
						requestedState = -8;
						break;
					case 2:
						requestedState = 9;
						break;
					case 3:
						requestedState = -16;
						break;
					case 4:
						requestedState = 5;
						break;
					case 5:
						requestedState = 4;
						break;
					case 6:
						requestedState = -9;
						break;
					case 7:
						forumCanvas.showTopScores();
						break;
					case 9:
						if (forumCanvas.hasMoreGamesLink()) {
							forumCanvas.showConnectPrompt();
						}
						break;
					default:
						break;
				}
				break;
			// sound on/off prompt
			case -3:
				// Mask 64 leaves sound off and sets the volume to 0. A confirm checked after it
				// turns sound on, so a confirm in the same frame overrides the refusal.
				if (isKeyPressed(64)) {
					requestedState = -6;
					volume = 0;
				}
				if (!isKeyPressed(32) && !isKeyPressed(128)) {
					break;
				}
				soundEnabled = true;
				requestedState = -6;
				break;
			// intro story
			case 3:
				// Any key moves from the intro to level selection.
				if (anyKeyPressed()) {
					requestedState = 53;
				}
				break;
			// about pages
			case 4:
				if (isKeyPressed(64)) {
					if (gameRunning) {
						requestedState = -7;
					} else {
						requestedState = -6;
					}
					// Returning to play resets the press and charge state that GameScreen keeps.
					if (previousState == -7) {
						GameScreen.resetPressAndCharge();
					}
				}
				// Pages bounce between the ends. With 3 pages, for example, mask 32 moves 0 to 1
				// to 2, flips direction at the last page, then goes 1 to 0 and flips again. The
				// left footer label changes at each flip.
				if (dialog.getPageCount() > 1) {
					if (isKeyPressed(32)) {
						switch (pageDirection) {
							case 0:
								page++;
								if (page == dialog.getPageCount() - 1) {
									page = (byte) (dialog.getPageCount() - 1);
									pageDirection = 1;
									dialog.setLeftFooter("trang sau");
								}
								break;
							case 1:
								page--;
								if (page == 0) {
									pageDirection = 0;
									dialog.setLeftFooter("Giới thiệu");
								}
								break;
							default:
								break;
						}
						dialog.setCurrentPage(page);
					}
				} else {
					// A single-page text has no paging, so the left footer is removed.
					dialog.setLeftFooter(null);
				}
				clearKeys();
				break;
			case 5:
				if (isKeyPressed(64)) {
					if (gameRunning) {
						requestedState = -7;
					} else {
						requestedState = -6;
					}
					if (previousState == -7) {
						GameScreen.resetPressAndCharge();
					}
				}
				if (dialog.getPageCount() > 1) {
					if (isKeyPressed(32)) {
						switch (pageDirection) {
							case 0:
								page++;
								if (page == dialog.getPageCount() - 1) {
									page = (byte) (dialog.getPageCount() - 1);
									pageDirection = 1;
									dialog.setLeftFooter("trang sau");
								}
								break;
							case 1:
								page--;
								if (page == 0) {
									pageDirection = 0;
									dialog.setLeftFooter("Giới thiệu");
								}
								break;
							default:
								break;
						}
						dialog.setCurrentPage(page);
					}
				} else {
					dialog.setLeftFooter(null);
				}
				clearKeys();
				break;
			// level briefing
			case 7:
				handleSelection();
				break;
			// ending story
			case 8:
				if (isKeyPressed(32)) {
					// Leaving the ending ends the session and releases GameScreen resources before
					// the menu is shown.
					gameRunning = false;
					if (gameState != null) {
						GameScreen.releaseResources();
					}
					requestedState = -6;
				}
				break;
			// records
			case 9:
				if (isKeyPressed(32) || isKeyPressed(64)) {
					requestedState = -6;
				}
				if (isKeyPressed(512)) {
					// With an upper bound of 1, the page can only toggle between 0 and 1.
					recordPage = (byte) GameUtil.cycleIndex(recordPage, 1, 0, 1, 0, true);
				}
				if (isKeyPressed(1024)) {
					recordPage = (byte) GameUtil.cycleIndex(recordPage, 1, 0, 1, 1, true);
				}
				break;
			// level selection
			case 53:
				if (isKeyPressed(256)) {
					// Masks 256 and 2048 move through chapters 0..maxChapter; the last argument is
					// false here, unlike the menus, which pass true.
					selectedLevel = (byte) GameUtil.cycleIndex(selectedLevel, GameScreen.maxChapter, 0, 1, 1, false);
				}
				if (isKeyPressed(2048)) {
					selectedLevel = (byte) GameUtil.cycleIndex(selectedLevel, GameScreen.maxChapter, 0, 1, 0, false);
				}
				if (isKeyPressed(128) || isKeyPressed(32)) {
					// Confirm opens the briefing (7), whose dialogs are configured when this state
					// is left.
					requestedState = 7;
				}
				if (isKeyPressed(64)) {
					gameRunning = false;
					if (gameState != null) {
						GameScreen.releaseResources();
					}
					requestedState = -6;
				}
				break;
			// paused: any key returns to the previous state
			case 66:
				// Resumes only if nothing else changed the request this frame. The music restarts
				// unless GameScreen.screenState is 51, matching the check in showNotify.
				if (anyKeyPressed() && requestedState == 66) {
					requestedState = previousState;
					if (GameScreen.screenState != 51) {
						updateMusic((byte) 1);
					}
					break;
				}
				clearKeys();
				break;
			default:
				break;
		}
		// leaving the current state
		if (requestedState != currentState) {
			// Exit actions run once, for the state being left, before any entry action of the new
			// state.
			switch (currentState) {
				case -16:
					GameScreen.resetCharge();
					break;
				case -6:
					// The title image is held only while the menu is current.
					ImageCache.releaseImage(titleImage);
					titleImage = -1;
					break;
				case -2:
					ImageCache.releaseImage(logoImage);
					ImageCache.unloadPending();
					logoImage = -1;
					break;
				case 3:
					animTimers = GameUtil.fillIntArray(animTimers, 0);
					break;
				case 7:
					updateMusic((byte) 2);
					break;
				case 53:
					// The briefing dialogs are filled from selectedLevel when level selection is
					// left, so they are ready when state 7 is entered. The story box sits at y 60
					// with height 150, and the goal box at y 210 with height 90.
					dialog.configure(4, null, 0, null, null, 16777215, 0,
							"Giới thiệu cửa ：|" + GameText.chapterStories[selectedLevel],
							6310448, null, null, 16777215, null, Resources.font, 230, 150);
					dialog.setOrigin(2, 60);

					confirmDialog.configure(4, null, 0, null, null, 16777215, 0,
							"Mục tiêu cửa：|" + GameText.missionGoals[selectedLevel],
							6310448, null, null, 16777215, null, Resources.font, 230, 90);
					confirmDialog.setOrigin(2, 210);
					break;
				default:
					break;
			}
		}

		// Runs on every frame in which play is requested while a session exists, ahead of the
		// entry step and before gameState.update().
		if (requestedState == -7 && gameRunning) {
			gameState.updateState();
		}
		// entering the requested state
		if (requestedState != currentState) {
			// Second phase: entry actions for the requested state, then the requested state
			// becomes current.
			frameCounter = 0;
			switch (requestedState) {
				case -16:
					GameScreen.resetCharge();
					break;
				case -11:
					// -10 and -11 share stateTimer; coming from -10 keeps its value.
					if (currentState != -10) {
						stateTimer = -8;
					}
					break;
				case -9:
					stateTimer = 0;
					dialog.configureSimple(0, Resources.font, 2, "thoát khỏi trò chơi?",
							16777215, "không", "có", 16777215);
					break;
				case -8:
					dialog.configure(4, null, 0, null, null, 16777215, 1,
							"Thông tin lưu trước đã bị chặn", 16777215,
							"không", "có", 16777215, null, Resources.font, 150, 115);
					break;
				case -7:
					// A new GameScreen is built only when no session is running. Coming back from
					// pause, the about pages or the volume menu reuses the session already
					// running.
					if (!gameRunning) {
						ImageCache.unloadPending();
						if (gameState != null) {
							GameScreen.releaseResources();
							gameState = null;
						}
						(gameState = new GameScreen(this)).init();
						gameState.updateState();
						gameRunning = true;
					}
					break;
				case -6:
					ImageCache.releaseImage(titleImage);
					page = 0;
					pageDirection = 0;
					titleImage = -1;
					titleImage = ImageCache.acquireImage("title.png");
					GameScreen.currentChapter = 0;
					GameScreen.menuCursor = 0;
					ImageCache.loadPending();
					// "continue" is only offered when a save exists
					if (GameScreen.hasSave()) {
						// The continue option (id 0) leads the list only when a save exists; the
						// new-game option (id 1) moves to the end.
						menuOptions = new byte[]{0, 4, 5, 2, 6, 1};
						break;
					}
					menuOptions = new byte[]{1, 4, 5, 2, 6};
					break;
				case -5:
					// Redirects within the same step, so the assignment below makes -6 current
					// without any frame spent in -5.
					requestedState = -6;
					break;
				case -4:
					ImageCache.acquireImage("ui0");
					break;
				case -3:
					// The sound prompt starts from volume 5 so that accepting sound gives an
					// audible level.
					volume = 5;
					dialog.configureSimple(0, Resources.font, 2,
							"có mở âm thanh hay không|tắt âm sẽ chơi nhanh hơn",
							16777215, "không", "có", 16777215);
					break;
				case -2:
					if (currentState != -10) {
						stateTimer = 0;
					}
					logoImage = -1;
					break;
				case 3:
					GameScreen.resetCharge();
					dialog.configure(4, null, 0, null, null, 7297091, 0,
							"THƠì kì chiến quốc,thời kì loạn lạc,thiên hạ khắp nơi đều là chiến tranh..."
									+ "PHONG, 1 sát thủ chuyên nghiệp,tung tích của phong thoát ẩn thoát hiện..."
									+ "câu chuyện của chúng ta bắt đầu từ câu đố của nam tử..."
							, 7297091, null, null, 0, null, Resources.font, 240, 320);
					break;
				case 4:
					dialog.configure(4, null, 0, null, "Âm lượng", 4734774, 1,
							"Game KIẾM KHÁCH||Phiên bản 1.0||Bản quyền: Studio Example||"
									+ "Phân phối độc quyền: Distributor Example||Website: www.publisher.example||"
									+ "Hotline: 0000 000000 tai game mien phi tai www.games.example",
							4734774, "trở về", "Giới thiệu", 4734774, null, Resources.font, 240, 305);
					dialog.setMargins(5, 0);
					break;
				case 5:
					dialog.configure(
							4,
							null,
							4734774,
							null,
							"trang trước",
							0,
							1,
							"Giới thiệu game|"
									+
									"Dựa trên cốt truyện nổi tiếng Tiếu Ngạo Giang Hồ của Kim Dung. Game xoay quanh câu truyện về.|"
									+
									"Phong, một chàng lãng tử lẫy lừng, một cao thủ đệ nhất kiếm thuật rút lui khỏi giang hồ đã lâu.|"
									+
									"Tuyết Nhi, một cô nương xinh đẹp, cháu gái của tộc trưởng bộ tộc Khoa Lan, một bộ tộc đã bị sát hại bởi bộ tộc Mông Cổ và cướp đi Ngọc Thị.|"
									+
									"Ngọc Thị, một thần khí với sức mạnh tuyệt đỉnh của bộ lạc Khoa Lan đã bị Triệu  Mục cướp đi giao cho Lý Khải, Lý Khải dâng lên vua Tần.||"
									+
									"Bạn, một game thủ yêu thích các câu truyện truyên kiếm hiệp, hãy vào vai chàng kiếm khách lãng tử tên Phong, giải cứu Tuyết Nhi và giành lại Ngọc Thị qua từng nhiệm vụ ở các chương:|"
									+ "Chương 1: Ủy Thác|"
									+ "Chương 2: Báo thù|"
									+ "Chương 3: Giải cứu|"
									+ "Chương 4: Ám sát|"
									+ "Chương 5: Cướp ngọc|"
									+ "Chương 6: Phá vây|"
									+ "Chương 7: Xông vào|"
									+ "Chương 8: Ngăn chặn|"
									+ "Chương 9: Tìm kiếm|"
									+ "Chương 10: Kết thúc||" +

									"Phím điều khiển:|" +
									"Phím 4&6: Di chuyển trái/phải|" +
									"Phím 5: Tấn công|" +
									"Phím 2: Bước đi|" +
									"Phím 8: Ngồi xổm/nhảy|" +
									"Phím 1&3: Đoạn đường nhảy|" +
									"Phím 0,7&9: Kỹ năng tàng hình|" +
									"Phím *: Bản đồ nhỏ", 4734774, "trở về",
							"Giới thiệu", 4734774, null, Resources.font, 240,
							305);
					dialog.setMargins(5, 0);
					GameScreen.resetCharge();
					break;
				case 8:
					dialog.configure(4, null, 0, null, null, 7297091, 0,
							"TRIỆU MỤC mặc dù đã chết,nhưng thiên hạ 7 nước vẫn đại loạn.TUYẾT NHI mang ngọc thị đi tìm miền đất an lạc,khôi phục lại bộ tộc.PHONG,lại mất tích trong thời thế đại loạn,giống như tên của anh vậy.",
							7297091, null, "xác nhận", 0, null, Resources.font, 240, 320);
					break;
				case 9:
					recordPage = 0;
					ImageCache.loadPending();
					GameScreen.loadGame();
					GameScreen.resetCharge();
					break;
				case 53:
					updateMusic((byte) 1);
					// Starts on the furthest chapter reached.
					selectedLevel = GameScreen.maxChapter;
					break;
				case 77:
					pendingMode = 0;
					pendingText = null;
					break;
				default:
					break;
			}
			// Recorded before the switch so the pause screen and the about pages know where they
			// came from.
			previousState = currentState;
			currentState = requestedState;
		}
		if (frameCounter < 2520) {
			frameCounter++;
		} else {
			frameCounter = 0;
		}
		// per-state update
		switch (currentState) {
			case -16:
				// A positive volume turns sound on. At 0 the music is stopped while sound is still
				// on, then sound is turned off so the mode-1 call below returns at once.
				if (volume > 0) {
					soundEnabled = true;
				}
				if (volume == 0) {
					// the music stops at volume 0 (updateMusic does nothing once sound is off)
					updateMusic((byte) 2);
					soundEnabled = false;
				}
				updateMusic((byte) 1);
				break;
			case -10:
				updateMusic((byte) 2);
				break;
			// counts down before shutting the application down
			case -9:
				// Counts down only when stateTimer is positive. At zero the game resources and
				// image cache are released and running is cleared, which ends run().
				if (stateTimer > 0) {
					stateTimer--;
					if (stateTimer == 0) {
						if (gameState != null) {
							GameScreen.releaseResources();
						}
						gameState = null;
						ImageCache.reset();
						running = false;
					}
				}
				break;
			case -8:
				updateMusic((byte) 1);
				break;
			case -7:
				gameState.update();
				break;
			case -6:
				updateMusic((byte) 1);
				break;
			case -5:
				updateMusic((byte) 1);
				break;
			// loads resources one step per frame
			case -4:
				// Loads one entry per frame. loadProgress goes from 0 up to loadCount inclusive,
				// so there are loadCount + 1 calls before -5 is requested.
				if (loadProgress <= ImageCache.loadCount) {
					ImageCache.loadPending(loadProgress);
					loadProgress++;
					break;
				}
				requestedState = -5;
				break;
			// cycles through logo images every 30 frames until one is missing
			case -2:
				// Every 30 frames the previous logo is released and the next is requested by name.
				// At stateTimer 0 it is "logo1", and at 30 it is "logo2". A failed or negative
				// load ends the sequence and opens the menu.
				if (stateTimer % 30 == 0) {
					if (logoImage > -1) {
						ImageCache.releaseImage(logoImage);
						ImageCache.unloadPending();
						logoImage = -1;
					}
					logoImage = ImageCache.acquireImage(new StringBuffer("logo").append(stateTimer / 30 + 1).toString());
					try {
						if (ImageCache.loadImage(logoImage) < 0) {
							requestedState = -6;
						}
					} catch (Exception e) {
						requestedState = -6;
					}
				}
				stateTimer++;
				break;
			case 3:
				GameScreen.updateCharge(320);
				break;
			case 4:
				updateMusic((byte) 1);
				break;
			case 5:
				GameScreen.updateCharge(320);
				break;
			case 8:
				GameScreen.updateCharge(320);
				break;
			case 9:
				GameScreen.updateCharge(320);
				break;
			default:
				break;
		}
		g.setFont(Resources.font);
		// Fourth phase: drawing. Anchor values are MIDP Graphics flags: 17 is HCENTER|TOP, 20 is
		// TOP|LEFT, and 33 is HCENTER|BOTTOM.
		switch (currentState) {
			case -16:
				drawSoundMenu(g);
				break;
			case -9:
				GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
				dialog.draw(g, 1);
				break;
			case -8:
				GameUtil.drawBorder(g, 40, 102, 160, 115, 2, 0, 2236979, 3355443);
				dialog.draw(g, 1);
				break;
			case -7:
				GameScreen.render(g);
				break;
			case -6:
				// The menu shows only the highlighted option, centred horizontally. Its y adds
				// half the difference between 13 and the font height.
				g.drawImage(ImageCache.images[titleImage], 0, 0, 0);
				g.setFont(Resources.font);
				GameUtil.drawOutlinedString(g, GameText.mainMenuItems[menuOptions[menuIndex]], 120,
						290 + (13 - Resources.font.getHeight() >> 1), 17, 13945533, 6043910);
				break;
			case -4:
				GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
				g.setFont(Resources.font);
				GameUtil.drawProgressBar(g, 34, 280, 172, 5, 0,
						16777215, 16777215,
						loadProgress, 0);
				break;
			case -3:
				GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
				dialog.draw(g, 1);
				break;
			case -2:
				if (ImageCache.images[logoImage] != null) {
					g.setColor(16777215);
					g.fillRect(0, 0, 240, 320);
					// The logo is centred because the subtraction binds tighter than the shift; a
					// logo 100 pixels wide, for example, is drawn at x (240-100)>>1 = 70.
					g.drawImage(ImageCache.images[logoImage], 240 - ImageCache.images[logoImage].getWidth() >> 1,
							320 - ImageCache.images[logoImage].getHeight() >> 1, 20);
				}
				break;
			case 3:
				GameUtil.fillScreen(g, 13414261, 0, 0, 240, 320);
				dialog.draw(g, 1);
				g.setColor(7297091);
				// blinking "press any key" hint
				if (++blinkTick < 5) {
					g.drawString("Ấn phím bất kì để tiếp tục", 120,
							300, 33);
				}
				if (blinkTick > 8) {
					blinkTick = 0;
				}
				break;
			case 4:
				GameUtil.fillScreen(g, 13414261, 0, 0, 240, 320);
				dialog.draw(g, 1);
				break;
			case 5:
				GameUtil.fillScreen(g, 13414261, 0, 0, 240, 320);
				dialog.draw(g, 1);
				break;
			case 7:
				g.setFont(Resources.font);
				GameUtil.fillScreen(g, 13414261, 0, 0, 240, 320);
				GameUtil.drawOutlinedString(
						g,
						new StringBuffer(String.valueOf(GameText.chapterTitles[selectedLevel << 1])).append(" ").append(GameText.chapterTitles[(selectedLevel << 1) + 1]).toString(),
						120, 2, 17,
						5718317, 11834211);
				// border line below the title row
				g.drawLine(0, 2 + Resources.font.getHeight() + 30, 240,
						2 + Resources.font.getHeight() + 30);
				g.drawLine(0, 320 - (Resources.font.getHeight() + 6), 240, 320 - (Resources.font.getHeight() + 6));
				// separator line
				g.drawLine(0, 200, 240, 200);
				// story dialog text
				dialog.draw(g, 1);
				// goal dialog text
				confirmDialog.draw(g, 1);
				drawSoftKeys(g, Resources.font, 0, "xác nhận", "hủy bỏ");
				break;
			case 8:
				GameUtil.fillScreen(g, 13414261, 0, 0, 240, 320);
				dialog.draw(g, 1);
				break;
			case 9:
				drawRecords(g);
				break;
			case 53:
				drawSelectWindow(g);
				break;
			case 66:
				GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
				g.setColor(16711680);
				// The shift applies to the whole difference, so the line is vertically centred;
				// the second line sits 20 pixels below it.
				g.drawString("Tạm dừng trò chơi", 120,
						320 - g.getFont().getHeight() >> 1,
						17);
				g.drawString("Ấn phím bất kì để tiếp tục", 120,
						(320 - g.getFont().getHeight() >> 1) +
								20, 17);
				break;
			case 67:
				GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
				dialog.draw(g, 1);
				break;
			case 68:
				GameUtil.fillScreen(g, 13414261, 0, 0, 240, 320);
				g.setFont(Resources.font);
				// animated "<<" ">>" arrows
				if ((arrowOffset = ++arrowOffset % 4) == 0) {
					arrowOffset = -4;
				}
				GameUtil.drawOutlinedString(g, "<<", 30 - arrowOffset,
						5, 0,
						6310448, 14467415);
				GameUtil.drawOutlinedString(
						g,
						">>",
						210 - g.getFont().stringWidth(">>") + arrowOffset,
						5, 0, 6310448, 14467415);
				dialog.draw(g, 1);
				drawSoftKeys(g, Resources.font, 0, "tải về", "trở về");
				break;
			case 77:
				// Counts frames drawn in state 77; past 150 the menu is requested.
				timeoutCounter++;
				GameUtil.fillScreen(g, 0, 0, 0, 240, 320);
				g.setColor(16711680);
				g.fillRect(0, 145, 240, 30);
				g.setColor(16777215);
				if (timeoutCounter > 150) {
					timeoutCounter = 0;
					requestedState = -6;
				}
				break;
			default:
				break;
		}
		// End of frame: released keys leave the held set, and the per-frame masks are zeroed, so
		// isKeyPressed is true for exactly one paint per press.
		keysHeld &= ~keysReleased;
		keysPressed = 0;
		keysReleased = 0;
		keysReleasedTmp = 0;
	}

	// maps the key code to a key mask and marks it pressed and held
	public final void keyPressed(int keyCode) {
		int mask = KeyMapper.keyCodeToMask(keyCode);
		// A key already held is ignored, so repeat events do not count as new presses.
		if ((keysHeld & mask) == 0) {
			keysPressed |= mask;
			keysHeld |= mask;
		}
	}

	// clears the key from the held set and marks it released
	public final void keyReleased(int keyCode) {
		int mask = KeyMapper.keyCodeToMask(keyCode);
		// Acts only when the bit is held, so the XOR always clears it and never sets it.
		if ((keysHeld & mask) != 0) {
			keysHeld ^= mask;
			keysReleasedTmp |= mask;
			keysReleased |= mask;
		}
	}

	// a touch leaves the pause screen, hits a touch zone, or during play is
	// translated into a key depending on its position relative to the player
	public final void pointerPressed(int px, int py) {
		// While the pause screen is requested, any touch resumes the previous state and nothing
		// else is done with it.
		if (requestedState == 66) {
			requestedState = previousState;
			if (GameScreen.screenState != 51) {
				updateMusic((byte) 1);
			}
			return;
		}
		idleCounter = 0;
		// An empty name means the touch hit no zone.
		String pointerKey = "";
		Enumeration zones = touchZones.keys();
		// finds the touch zone containing the pointer
		while (zones.hasMoreElements()) {
			String zoneKey;
			pointerKey = "";
			zoneKey = (String) zones.nextElement();
			int[] rect = (int[]) touchZones.get(zoneKey);
			// Edges are inclusive: a zone {x, y, w, h} accepts x..x+w and y..y+h.
			if (px >= rect[0] && px <= rect[0] + rect[2] &&
					py >= rect[1] && py <= rect[1] + rect[3]) {
				pointerKey = zoneKey;
				break;
			}
		}
		if (pointerKey.equals("")) {
			// Touches outside the zones only produce input during play (-7) with
			// GameScreen.screenState 41; elsewhere they are dropped.
			if (currentState == -7 &&
					GameScreen.screenState == 41) {
				// face towards the touch
				if (px <= LevelScene.player.posX -
						DisplayConfig.counterA) {
					LevelScene.player.facing = 1;
				} else {
					LevelScene.player.facing = 0;
				}
				// above and to the right
				if (px > LevelScene.player.posX -
						DisplayConfig.counterA + 50 &&
						py < LevelScene.player.posY -
								DisplayConfig.counterB -
								LevelScene.player.height) {
					pointerKey = "3";
					int mask = KeyMapper.keyNameToMask(pointerKey);
					if ((keysHeld & mask) == 0) {
						keysPressed |= mask;
						keysHeld |= mask;
					}
				}
				// above and to the left
				else if (px <
						LevelScene.player.posX -
								DisplayConfig.counterA -
								50 &&
						py < LevelScene.player.posY -
								DisplayConfig.counterB -
								LevelScene.player.height) {
					pointerKey = "1";
					int mask = KeyMapper.keyNameToMask(pointerKey);
					if ((keysHeld & mask) == 0) {
						keysPressed |= mask;
						keysHeld |= mask;
					}
				} else if (px >
						LevelScene.player.posX -
								DisplayConfig.counterA -
								50 &&
						px <
								LevelScene.player.posX -
										DisplayConfig.counterA +
										50 &&
						py < LevelScene.player.posY -
								DisplayConfig.counterB -
								LevelScene.player.height) {
					pointerKey = "UP";
					int mask = KeyMapper.keyNameToMask(pointerKey);
					if ((keysHeld & mask) == 0) {
						keysPressed |= mask;
						keysHeld |= mask;
					}
				}
				// below the player
				else if (px >
						LevelScene.player.posX -
								DisplayConfig.counterA -
								50 &&
						px <
								LevelScene.player.posX -
										DisplayConfig.counterA +
										50 &&
						py > LevelScene.player.posY -
								DisplayConfig.counterB +
								20) {
					pointerKey = "DOWN";
					int mask = KeyMapper.keyNameToMask(pointerKey);
					if ((keysHeld & mask) == 0) {
						keysPressed |= mask;
						keysHeld |= mask;
					}
				} else {
					// The remaining area chooses between attacking and walking.
					boolean pressedFire = false;
					// attack when a target is near the player, otherwise walk
					for (int i = 0; i < GameScreen.scene.enemies.length;
							i++ ) {
						// An enemy counts when its action is neither 0 nor 34 and withinRange
						// accepts it on both axes with range 50.
						if (GameScreen.scene.enemies[i].action != 0 && GameScreen.scene.enemies[i].action !=
								34 && GameUtil.withinRange(LevelScene.player.posX,
								GameScreen.scene.enemies[i].posX,
								50 , 0)
								&& GameUtil.withinRange(LevelScene.player.posY,
								GameScreen.scene.enemies[i].posY, 50, 0)) {
							pressedFire = true;
							break;
						}
					}
					for (int i = 0; i < LevelScene.objects.length; i++) {
						// Only objects of group 217 or 231 can trigger an attack, under the same
						// action and range checks as enemies.
						if ((LevelScene.objects[i].group == 217 ||
										LevelScene.objects[i].group ==
												231) &&
								LevelScene.objects[i].action != 0 &&
								LevelScene.objects[i].action !=
										34 &&
								GameUtil.withinRange(LevelScene.player.posX,
										LevelScene.objects[i].posX,
										50 , 0) &&
								GameUtil.withinRange(LevelScene.player.posY,
										LevelScene.objects[i].posY,
										50, 0)) {
							pressedFire = true;
							break;
						}
					}
					if (pressedFire) {
						pointerKey = "FIRE";
					}
					if (!pointerKey.equals("FIRE")) {
						// Without a target the touch walks in the facing direction chosen from the
						// touch position above.
						if (LevelScene.player.facing == 1) {
							pointerKey = "LEFT";
						} else {
							pointerKey = "RIGHT";
						}
					}
					int mask = KeyMapper.keyNameToMask(pointerKey);
					if ((keysHeld & mask) == 0) {
						keysPressed |= mask;
						keysHeld |= mask;
					}
				}
			}
			return;
		} else {
			int mask = KeyMapper.keyNameToMask(pointerKey);
			if ((keysHeld & mask) == 0) {
				keysPressed |= mask;
				keysHeld |= mask;
			}
		}
	}

	public final void pointerReleased(int px, int py) {
		// Any touch release clears every key mask, including keys held on the keypad.
		clearKeys();
	}

	// zeroes all key masks
	public static void clearKeys() {
		keysPressed = 0;
		keysHeld = 0;
		keysReleased = 0;
		keysReleasedTmp = 0;
	}

	// returns true if any key was pressed this frame
	private static boolean anyKeyPressed() {
		if (keysPressed != 0) return true;
		return false;
	}

	// returns true if no keys are currently held
	public static boolean noKeysHeld() {
		if (keysHeld == 0) return true;
		return false;
	}

	// returns true if the given key mask is set in the pressed set
	public static boolean isKeyPressed(int mask) {
		if ((keysPressed & mask) != 0) return true;
		return false;
	}

	// returns true if the given key mask is set in the held set
	public static boolean isKeyHeld(int mask) {
		if ((keysHeld & mask) != 0) return true;
		return false;
	}

	// returns true if the given key mask is set in the released set
	public static boolean isKeyReleased(int mask) {
		if ((keysReleased & mask) != 0) return true;
		return false;
	}

	// draws the volume menu as a row of growing bars, filled up to the current volume
	private static void drawSoundMenu(Graphics g) {
		// Draws ten bars 8 pixels wide and 10 apart, with bar i being 30 + 5i tall.
		GameUtil.fillScreen(g, 13414261, 0, 0, 240, 320);
		g.setColor(7297091);
		g.drawString("Cài đặt âm", 120, 10, 17);
		g.setColor(7297091);
		for (int i = 0; i < 10; i++) {
			// The y formula puts every bar's bottom at 190. Bar 0, for example, is 30 tall with
			// top 145 - 15 + 30 = 160, and bar 9 is 75 tall with top 122 - 37 + 30 = 115.
			g.fillRect(70 + i * 10,
					(320 - (30 + i * 5) >> 1) -
							(30 + i * 5 >> 1) + 30,
					8, 30 + i * 5);
		}
		g.setColor(16777215);
		// Bars below the current volume are repainted over the first set, so volume 0 shows none
		// and volume 10 shows all ten.
		for (int i = 0; i < volume; i++) {
			g.fillRect(70 + i * 10,
					(320 - (30 + i * 5) >> 1) -
							(30 + i * 5 >> 1) + 30,
					8, 30 + i * 5);
		}
		drawSoftKeys(g, Resources.font, 0, "", "trở về");
	}

	// draws the records screen: the record list or the statistics page
	private static void drawRecords(Graphics g) {
		GameUtil.fillScreen(g, 13414261, 0, 0, 240, 320);
		g.setColor(7297091);
		g.setFont(Resources.fontAlt);
		// The tick cycles 0..3, so the narrower title shows on one frame in four and the spaced
		// title on the others, which animates the arrows.
		if ((blinkTick = ++blinkTick % 4) > 4) {
			blinkTick = 0;
		}
		if (blinkTick == 0) {
			g.drawString("<<Bảng thành tích>>", 240 - Resources.fontAlt.stringWidth("<<Bảng thành tích>>") >> 1, 5, 0);
		} else {
			g.drawString("<<  Bảng thành tích  >>", 240 - Resources.fontAlt.stringWidth("<<  Bảng thành tích  >>") >> 1, 5,
					0);
		}
		g.drawLine(0, 30, 240, 30);
		g.setClip(0, 0, 240, 320);
		g.setColor(4734774);
		switch (recordPage) {
			case 0:
				g.setFont(Resources.font);
				for (int i = 0; i < 10; i++) {
					// Each row joins a pair of stepLabels (entries 2i and 2i+1) with the matching
					// recordNames entry, one font height per row from y 40.
					g.drawString(GameText.stepLabels[i << 1] + "         " +
							GameText.stepLabels[(i << 1) + 1] +
							"         " +
							recordNames[i], 10,
							40 + i * g.getFont().getHeight(), 0);
				}
				break;
			case 1:
				// Sized by the label count; only the first six entries are filled from GameScreen
				// totals, and any further ones stay 0.
				short[] values = new short[GameText.statisticLabels.length];
				values[0] = GameScreen.totalKills;
				values[1] = GameScreen.totalAssassinations;
				values[2] = GameScreen.totalBeheadings;
				values[3] = GameScreen.totalElixirs;
				values[4] = GameScreen.totalGems;
				values[5] = GameScreen.totalGold;
				for (int j = 0; j < GameText.statisticLabels.length; j++) {
					g.drawString(GameText.statisticLabels[j] +
							"             " +
							values[j],
							10, 35 + j *
									(g.getFont().getHeight() + 10),
							0);
				}
				break;
			default:
				break;
		}

		drawSoftKeys(g, Resources.font, 0, "xác nhận", "hủy bỏ");
	}

	// draws the level selection list; levels above the reached rank are masked
	private static void drawSelectWindow(Graphics g) {
		int start = 0;
		int end = 0;
		GameUtil.fillScreen(g, 13414261, 0, 0, 240, 320);
		g.setFont(Resources.font);
		GameUtil.drawOutlinedString(g, "Chọn cửa", 120, 2,
				17, 257, 13282411);
		// lines around the level list
		g.setColor(7101498);
		g.drawLine(0, 2 + Resources.font.getHeight() + 3, 240, 2 + Resources.font.getHeight() + 3);
		// The lower line sits two font heights plus 2 above the bottom, leaving room for the
		// soft-key labels.
		g.drawLine(0, 320 - (2 * fontHeight + 2), 240, 320 - (2 * fontHeight + 2));
		// clip to the list area between the lines
		g.setClip(0, 2 + Resources.font.getHeight() + 6, 240, 322 - (2 * fontHeight + 2) - (2 + Resources.font.getHeight() + 6));
		// Row i is drawn at y 55 + i * fontHeight; the clip hides any rows that fall past the
		// lower line.
		for (int i = 0; i < 10; i++) {
			int c1;
			int c2;
			if (selectedLevel == i) {
				c1 = 6310448;
				c2 = 14467415;
			} else {
				c1 = 5718317;
				c2 = 11834211;
			}
			GameUtil.drawOutlinedString(
					g, GameText.chapterTitles[i << 1],
					30, 23 + (i * fontHeight + 2) + 30, 0, c1, c2);
			// Chapters beyond maxChapter show dashes instead of their second title, although their
			// first title is still drawn.
			if (i > GameScreen.maxChapter) {
				GameUtil.drawOutlinedString(g, "------", 240 - Resources.font.stringWidth("------") - 30, 23 + (i * fontHeight + 2) + 30, 0, 5718317, 11834211);
			} else {
				GameUtil.drawOutlinedString(g, GameText.chapterTitles[(i << 1) + 1], 240 - Resources.font.stringWidth(GameText.chapterTitles[(i << 1) + 1]) - 30, 23 + (i * fontHeight + 2) + 30, 0, c1, c2);
			}
		}
		drawSoftKeys( g, Resources.font, 0, "xác nhận", "hủy bỏ");
	}

	// draws the left and right soft-key labels at the bottom of the screen
	public static void drawSoftKeys(Graphics g, Font font, int color,
									String left, String right) {
		// The clip is left set to the bottom band after this call, so anything drawn later in the
		// same frame is limited to it.
		g.setClip(0, 320 - font.getHeight() - 20, 240,
				font.getHeight() + 50);
		g.setFont(font);
		g.setColor(color);
		// The left label is drawn at x 0 and the right one is right-aligned to 240, both with
		// their tops font height + 5 above the bottom.
		g.drawString(left, 0, 320 -
				font.getHeight() - 5, 0);
		g.drawString(right,
				240 - font.stringWidth(right),
				320 - font.getHeight() - 5,
				0);
	}

	// level briefing: on confirm at the last page sets up the chosen level and starts play
	private static void handleSelection() {
		// code records the last step reached; it is printed if an exception is caught.
		int code = 0;
		try {
			code = 1;
			// Mask 64 requests level selection, but execution continues, so a confirm on the last
			// page in the same frame overrides it with -7.
			if (isKeyPressed(64)) {
				requestedState = 53;
			}
			code = 2;
			// Proceeds only when mask 128 or 32 is pressed and the story dialog is on its last
			// page; any other frame returns here.
			if (!isKeyPressed(128) &&
					!isKeyPressed(32) || dialog.getCurrentPage() != dialog.getPageCount() - 1) {
				return;
			}
			switch (selectedLevel) {
				case 0:
					GameScreen.sceneId = 0;
					// first level on a fresh game: reset stats and starting equipment
					if (GameScreen.maxChapter == 0) {
						GameScreen.stealthed = false;
						GameScreen.transformed = false;
						GameScreen.abilities[0] = 8;
						LevelScene.player.setStats(550 +
												LevelScene.player.level * 20 ,
								550 + LevelScene.player.level * 20,
								80 + (LevelScene.player.level << 3),
								80 + (LevelScene.player.level << 3),
								LevelScene.player.stats[4],
								250 + (LevelScene.player.level - 1) *
										(LevelScene.player.level - 2) * 20,
								30 + LevelScene.player.level * 10,
								150 + (LevelScene.player.level << 2));
						GameScreen.equipSlots[0] = 29;
						GameScreen.equipSlots[1] = 8;
						GameScreen.equipSlots[2] = 33;
						// boundKeys and boundKeysCopy receive separate arrays with equal contents,
						// so a later change to one does not show in the other.
						byte[] originalSlots = new byte[5];
						originalSlots[1] = 9;
						originalSlots[2] = 7;
						originalSlots[3] = -1;
						originalSlots[4] = -1;
						GameScreen.boundKeysCopy =
								originalSlots;
						byte[] equipPoints = new byte[5];
						equipPoints[1] = 9;
						equipPoints[2] = 7;
						equipPoints[3] = -1;
						equipPoints[4] = -1;
						GameScreen.boundKeys = equipPoints;
						GameScreen.skillLevels[0] = 511;
						// Marks the skills behind the starting actions as unlocked, using
						// GameScreen.skillOfAction to map each action id to its skill index.
						GameScreen.unlocked[GameScreen.skillOfAction(
								29)] = true;
						GameScreen.unlocked[GameScreen.skillOfAction(
								8)] = true;
						GameScreen.unlocked[GameScreen.skillOfAction(
								33)] = true;
						GameScreen.unlocked[GameScreen.skillOfAction(
								7)] = true;
						GameScreen.unlocked[GameScreen.skillOfAction(
								32)] = true;
					}
					break;
				case 1:
					GameScreen.sceneId = 7;
					break;
				case 2:
					GameScreen.sceneId = 12;
					break;
				case 3:
					GameScreen.sceneId = 18;
					break;
				case 4:
					GameScreen.sceneId = 23;
					break;
				case 5:
					GameScreen.sceneId = 30;
					break;
				case 6:
					GameScreen.sceneId = 35;
					break;
				case 7:
					GameScreen.sceneId = 41;
					break;
				case 8:
					GameScreen.barrierDown = false;
					GameScreen.sceneId = 46;
					break;
				case 9:
					GameScreen.barrierDown = true;
					GameScreen.sceneId = 51;
					break;
				default:
					break;
			}
			// Every scene state is reset to -2, the same as at construction, so a restarted
			// chapter keeps no progress from earlier runs.
			for (int i = 0; i < GameScreen.sceneStates.length; i++) {
				for (int j = 0; j < GameScreen.sceneStates[i].length; j++) {
					GameScreen.sceneStates[i][j] =
							GameUtil.fillByteArray(
									GameScreen.sceneStates[i][j],
									(byte) -2);
				}
			}
			GameScreen.cooldowns = GameUtil.fillIntArray(GameScreen.cooldowns, 0);
			GameScreen.elapsedTime = 0L;
			GameScreen.savedAtSavePoint = false;
			GameScreen.extraD = 0;
			LevelScene.player.stats[0] = LevelScene.player.stats[1];
			LevelScene.player.stats[2] = LevelScene.player.stats[3];
			GameScreen.hp = 0;
			GameScreen.jadeTaken = false;
			GameScreen.hoRescued = false;
			GameScreen.difficulty = 0;
			GameScreen.stealthed = false;
			GameScreen.transformed = false;
			GameScreen.chestOpened = false;
			GameScreen.hasNpcB = false;
			GameScreen.bossBeaten = false;
			GameScreen.chapterKills = 0;
			GameScreen.chapterAssassinations = 0;
			GameScreen.chapterGold = 0;
			GameScreen.extraD = 0;
			GameScreen.elapsedTime = 0L;
			GameScreen.framesSinceKey = 0;
			GameScreen.lastKeyMask = 0;
			GameScreen.scene.events =
					GameUtil.fillIntArray(GameScreen.scene.events, -1);
			// Progress is saved after the reset, so the save holds the chapter's starting state.
			GameScreen.saveGame();
			// Resets the highlight to GameScreen.currentChapter for the next visit to level
			// selection.
			selectedLevel = (byte) GameScreen.currentChapter;
			requestedState = -7;
			GameScreen.nextState = 40;
			// Play begins at screen state 40, with the arrival kind read from the first column of
			// levelParams for the chosen scene.
			GameScreen.arrivalKind = (byte)
					Resources.levelParams[GameScreen.sceneId][0];
			GameScreen.arrivalX = 0;
			GameScreen.arrivalY = 0;
			GameScreen.sceneInChapter = 0;
			GameScreen.visitedScenes =
					GameUtil.fillByteArray(GameScreen.visitedScenes, (byte) 0);
			return;
		} catch (Exception ex) {
			// Any exception is printed with the step code and swallowed; whatever was set before
			// the failure stays in place.
			System.out.println("debug==" + code + "  " +
					ex);
			return;
		}
	}

	// mode 0: stop and rewind, 1: start or resume, 2: stop
	public static void updateMusic(byte mode) {
		// Every mode does nothing while sound is off, so musicState keeps its last value.
		if (!soundEnabled) {
			return;
		}
		// musicState 1 means playing and 2 means stopped. Modes 0 and 2 act only while playing,
		// and mode 0 also rewinds to the start.
		if (mode == 0) {
			if (musicState == 1) {
				musicState = 2;
				music.stop();
				music.rewind(0L);
				return;
			}
		} else if (mode == 2) {
			if (musicState == 1) {
				musicState = 2;
				music.stop();
				return;
			}
		} else if (mode == 1 && musicState != 1) {
			music.setVolume(volume);
			if (music.state <= 7) {
				music.startLooped(-1);
			} else {
				music.startLooped(1);
			}
			musicState = 1;
		}
	}
}
