import static org.junit.Assert.assertTrue;

import org.junit.After;

/** Helpers shared by the tests that play: the game (MIDlet Main) is started and driven through its keys. */
public abstract class GameTest {
	/**
	 * Number keys use their character codes ('5' = 53); the soft keys are negative codes.
	 */
	static final int FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7, LEFT = 52, RIGHT = 54, UP = 50, DOWN = 56;

	Phone phone;

	@After
	public void stopGame() throws Exception {
		if (phone != null) {
			phone.stop();
		}
	}

	/**
	 * Starts the game and waits for the main menu. With setupFields, during the logos these GameScreen
	 * fields are set and the game saves (a save made by an earlier play).
	 */
	Phone launch(String[] setupFields, Object[] values) throws Exception {
		phone = Phone.start("Main");
		for (int i = 0; setupFields != null && i < setupFields.length; i++) {
			// values[i] must have the boxed type of the field named by setupFields[i].
			phone.set("GameScreen", setupFields[i], values[i]);
		}
		if (setupFields != null) {
			// a hero who has played: full life and energy, attack and critical strikes
			int[] stats = (int[]) Phone.read(hero(), "stats");
			// Set after the fields and before saveGame, so the save holds these stats.
			stats[0] = stats[1] = 600;
			stats[2] = stats[3] = 80;
			Phone.write(hero(), "damage", Integer.valueOf(100));
			Phone.write(hero(), "critChance", Integer.valueOf(150));
			phone.call("GameScreen", "saveGame");
		}
		// -6 is the main menu.
		waitState(-6);
		return phone;
	}

	int state() throws Exception {
		return phone.getInt("GameCanvas", "currentState");
	}

	void waitState(int state) throws Exception {
		assertTrue("GameCanvas state " + state + " (is " + state() + ")",
				phone.waitFor("GameCanvas", "currentState", state, 5000));
	}

	void waitSub(int sub) throws Exception {
		assertTrue("GameScreen state " + sub + " (is " + phone.get("GameScreen", "screenState") + ")",
				phone.waitFor("GameScreen", "screenState", sub, 8000));
	}

	void key(int code, int state) throws Exception {
		phone.press(code);
		waitState(state);
	}

	/** Polls an int field of obj until it equals value (2 s at most); returns its last value. */
	static int await(Object obj, String field, int value) throws Exception {
		// 200 × 10 ms = 2 s at most.
		for (int i = 0; i < 200 && num(obj, field) != value; i++) {
			Thread.sleep(10);
		}
		return num(obj, field);
	}

	Object canvas() throws Exception {
		return Phone.read(phone.midlet, "loop");
	}

	byte[] menu() throws Exception {
		return (byte[]) Phone.read(canvas(), "menuOptions");
	}

	/** Moves the main menu cursor (with 6) to the option, then chooses it with 5. */
	void choose(int option, int state) throws Exception {
		// At most 8 moves, more than any menu here has entries, so a missing option ends in a
		// failed waitState instead of an endless loop.
		for (int i = 0; i < 8 && menu()[num(canvas(), "menuIndex")] != option; i++) {
			// Wraps to 0 after the last entry, as the menu does.
			int next = (num(canvas(), "menuIndex") + 1) % menu().length;
			phone.press(RIGHT);
			await(canvas(), "menuIndex", next);
		}
		key(FIRE, state);
	}

	/** Main menu → New game → intro → chapter select (selected) → briefing → play in sub-state 41. */
	void newGame(int chapter) throws Exception {
		// The states are 3 intro, 53 chapter select, 7 briefing and -7 play.
		choose(1, 3);
		key(FIRE, 53);
		// UP lowers selectedLevel by one; each step is awaited so no press is lost.
		for (int level = phone.getInt("GameCanvas", "selectedLevel"); level > chapter; level--) {
			phone.press(UP);
			phone.waitFor("GameCanvas", "selectedLevel", level - 1, 2000);
		}
		key(FIRE, 7);
		key(FIRE, -7);
		waitPlay();
	}

	/** Waits for play (41) after the scene's fade-in, when the hero takes keys. */
	void waitPlay() throws Exception {
		waitSub(41);
		for (int i = 0; i < 100 && ((Boolean) phone.get("GameScreen", "enteringScene")).booleanValue(); i++) {
			Thread.sleep(20);
		}
		// Two more frames pass before the hero takes keys.
		Phone.frames(2);
	}

	Object hero() throws Exception {
		return phone.get("LevelScene", "player");
	}

	int heroInt(String field) throws Exception {
		return ((Number) Phone.read(hero(), field)).intValue();
	}

	static int num(Object actor, String field) throws Exception {
		return ((Number) Phone.read(actor, field)).intValue();
	}

	/** Puts the hero and the camera at (x, y) (no sweep over tips: the dash trace starts there too). */
	void teleport(int x, int y) throws Exception {
		Object h = hero();
		// Centres x on the 240 px screen, clamped to the map. Example: on a 960 px map, x = 500
		// gives 380, x = 100 gives 0 and x = 900 gives 720.
		int camera = Math.max(0, Math.min(x - 120, phone.getInt("GameScreen", "mapWidth") - 240));
		phone.set("DisplayConfig", "counterA", Integer.valueOf(camera));
		Phone.write(h, "posX", Integer.valueOf(x));
		Phone.write(h, "posY", Integer.valueOf(y));
		Phone.write(h, "prevX", Integer.valueOf(x));
		Phone.write(h, "prevY", Integer.valueOf(y));
		Phone.write(h, "sightRange", Short.valueOf((short) x));
	}

	/** Closes any tip, then walks the hero (held 6) out of the scene's right exit and waits for the next scene. */
	void exitRight() throws Exception {
		int scene = phone.getInt("GameScreen", "sceneId");
		short[] exit = ((short[][]) phone.get("Resources", "levelParams"))[scene];
		// levelParams[scene][6] and [7] are the exit's x and y; the hero starts 20 px left of it.
		teleport(exit[6] - 20, exit[7]);
		phone.hold(RIGHT);
		for (int i = 0; i < 100 && phone.getInt("GameScreen", "sceneId") == scene; i++) {
			// 47 is a tip, which FIRE closes.
			if (phone.getInt("GameScreen", "screenState") == 47) {
				phone.press(FIRE);
			}
			Phone.frames(1);
		}
		phone.release(RIGHT);
		phone.waitFor("GameScreen", "screenState", 40, 2000);
		waitPlay();
	}

	/** The first object of that type in the scene. */
	Object object(int type) throws Exception {
		Object[] objects = (Object[]) phone.get("LevelScene", "objects");
		for (int i = 0; i < objects.length; i++) {
			// Objects whose action is 0 are skipped.
			if (objects[i] != null && num(objects[i], "typeId") == type && num(objects[i], "action") != 0) {
				return objects[i];
			}
		}
		throw new AssertionError("no object " + type);
	}

	Object firstEnemy() throws Exception {
		return ((Object[]) Phone.read(phone.get("GameScreen", "scene"), "enemies"))[0];
	}
}
