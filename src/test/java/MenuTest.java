/*
 * Starts Main and goes from the menu through new game (overwriting any save), intro, chapter
 * select and briefing into play. It then opens the in-game menus with single key presses and reads
 * GameScreen and GameCanvas fields by reflection. Each press waits until a frame has cleared
 * GameCanvas.keysPressed and then another 120 ms, so the next press begins only after the previous
 * one has been read. Screen sub-states used here are 41 for play, 43 for the system menu, 44 for
 * the character menu, 46 for the shop, 47 for a tip and 49 for the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/** The in-game menus (system menu and sound, character menu, shop), driven by keys from play. */
public class MenuTest {
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

	private Phone phone;

	@Before
	public void play() throws Exception {
		phone = Phone.start("Main");
		// The logos come first, hence the longer 15 s limit.
		await(-6, -2, 15000);
		Object canvas = Display.getDisplay(phone.midlet).getCurrent();
		byte[] options = (byte[]) Phone.read(canvas, "menuOptions");
		for (int i = 0; i < options.length && options[((Integer) Phone.read(canvas, "menuIndex")).intValue()] != 1; i++) {
			key(RIGHT); // to "New game" (the last entry when a save exists)
		}
		key(FIRE);
		// -8 appears only when a save exists.
		if (num("GameCanvas", "currentState") == -8) {
			key(FIRE); // overwrite the save
		}
		await(3, -2, 5000);
		key(FIRE);
		await(53, -2, 5000);
		key(FIRE);
		await(7, -2, 5000);
		// The briefing may take several FIRE presses; at most 20 are sent.
		for (int i = 0; i < 20 && num("GameCanvas", "currentState") == 7; i++) {
			key(FIRE);
		}
		await(-7, 41, 20000);
		phone.set("GameScreen", "tutorialStep", Integer.valueOf(14)); // no tutorial tips
		// the menus open when the hero takes input (GameScreen.playInput)
		for (int i = 0; i < 250 && !(flag("GameScreen", "heroActive") && !flag("GameScreen", "busy")
				&& !flag("GameScreen", "enteringScene") && num("GameScreen", "nextState") == 41); i++) {
			if (num("GameScreen", "screenState") == 47) {
				key(FIRE);
			}
			Thread.sleep(20);
		}
		await(-7, 41, 3000);
		assertFalse("hero busy", flag("GameScreen", "busy") || flag("GameScreen", "enteringScene"));
	}

	/** Presses a key and waits until a frame has read it (GameCanvas.keysPressed cleared) and the next. */
	private void key(int code) throws Exception {
		phone.press(code);
		// keysPressed drops to 0 once a frame has read the press; the wait is capped at about 2 s.
		for (int i = 0; i < 100 && num("GameCanvas", "keysPressed") != 0; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(120);
	}

	private void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			key(code);
		}
	}

	private int num(String cls, String field) throws Exception {
		return ((Number) phone.get(cls, field)).intValue();
	}

	private boolean flag(String cls, String field) throws Exception {
		return ((Boolean) phone.get(cls, field)).booleanValue();
	}

	private byte[] bytes(String field) throws Exception {
		return (byte[]) phone.get("GameScreen", field);
	}

	/** Waits for GameCanvas.currentState (and GameScreen.screenState unless sub is -2). */
	private void await(int state, int sub, int ms) throws Exception {
		// The wait ends at this deadline; the assertions below then report the state actually
		// reached.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && !(num("GameCanvas", "currentState") == state
				&& (sub == -2 || num("GameScreen", "screenState") == sub))) {
			Thread.sleep(20);
		}
		assertEquals("canvas state", state, num("GameCanvas", "currentState"));
		if (sub != -2) {
			assertEquals("sub-state", sub, num("GameScreen", "screenState"));
		}
	}

	@Test
	public void systemMenuSettingsSoundHelpAndMainMenu() throws Exception {
		key(LEFT_SOFT);
		assertEquals(43, num("GameScreen", "screenState"));
		// Two presses down from the first entry reach the third, the settings.
		keys(DOWN, 2); // settings
		key(FIRE);
		await(-16, -2, 3000);
		// RIGHT raises the volume step by step; up to 10 presses are tried until it leaves 0.
		for (int i = 0; i < 10 && num("GameCanvas", "volume") == 0; i++) {
			key(RIGHT);
		}
		assertTrue(num("GameCanvas", "volume") > 0);
		assertTrue("sound on", flag("GameCanvas", "soundEnabled"));
		assertEquals("music playing", 1, num("GameCanvas", "musicState"));
		for (int i = 0; i < 10 && num("GameCanvas", "volume") > 0; i++) {
			key(LEFT);
		}
		assertEquals(0, num("GameCanvas", "volume"));
		assertFalse("sound off", flag("GameCanvas", "soundEnabled"));
		assertEquals("music stopped", 2, num("GameCanvas", "musicState"));
		key(RIGHT_SOFT);
		await(-7, 41, 3000);

		key(LEFT_SOFT);
		keys(DOWN, 3); // help
		key(FIRE);
		await(5, -2, 3000);
		key(RIGHT_SOFT);
		await(-7, 41, 3000);

		key(LEFT_SOFT);
		// UP from the first entry wraps to the last, the main menu.
		key(UP); // main menu, the last entry
		key(FIRE);
		await(-6, -2, 3000);
		assertFalse(flag("GameCanvas", "gameRunning"));
	}

	@Test
	public void characterMenuUpgradeIsSavedSkillBindingAndMap() throws Exception {
		// Two boxes are given, and the upgrade below spends one.
		phone.set("GameScreen", "demonBoxes", Integer.valueOf(2));
		key(RIGHT_SOFT);
		assertEquals(44, num("GameScreen", "screenState"));
		key(DOWN); // weapon upgrade
		key(FIRE);
		assertEquals(1, num("GameScreen", "menuPage"));
		// abilities[0] is the attack level that the upgrade raises by one.
		int attack = bytes("abilities")[0];
		key(FIRE); // attack +1
		assertEquals(1, num("GameScreen", "demonBoxes"));
		assertEquals(attack + 1, bytes("abilities")[0]);

		// a critical-strike gem (category 4) in the one socket raises critical strikes only
		bytes("abilities")[8] = 1;
		// Entry 3 of category 4 is set to 1 before socketing, and entry 0 is expected to be 1
		// after.
		byte[][] gems = (byte[][]) phone.get("GameScreen", "gems");
		gems[4][3] = 1;
		Object hero = phone.get("LevelScene", "player");
		int damage = ((Integer) Phone.read(hero, "damage")).intValue();
		int critical = ((Integer) Phone.read(hero, "critChance")).intValue();
		key(RIGHT); // the gems
		key(FIRE);
		assertEquals("socketed", 1, gems[4][0]);
		// A 10% rise in integer arithmetic, for example 150 * 110 / 100 = 165.
		assertEquals(critical * 110 / 100, ((Integer) Phone.read(hero, "critChance")).intValue());
		assertEquals(damage, ((Integer) Phone.read(hero, "damage")).intValue());

		key(RIGHT_SOFT);
		key(DOWN); // skills and items
		key(FIRE);
		assertEquals(2, num("GameScreen", "menuPage"));
		// bytes returns the live array, so a copy is needed to compare before and after.
		byte[] before = (byte[]) bytes("equipSlots").clone();
		keys(DOWN, 3); // the fourth skill
		// 55 is the code of key '7'; the skill is bound to slot 2, which then holds 7.
		key(55); // onto key 7
		assertEquals(7, bytes("equipSlots")[2]);
		assertFalse(java.util.Arrays.equals(before, bytes("equipSlots")));

		key(RIGHT_SOFT);
		key(RIGHT_SOFT); // leaves the character menu
		await(-7, 41, 1000);
		// 42 is the code of key '*', which both opens and closes the map.
		key(42);
		assertEquals("'*' opens the map", 49, num("GameScreen", "screenState"));
		key(42);
		assertEquals("'*' closes it", 41, num("GameScreen", "screenState"));
	}

	@Test
	public void shopExchangesGoldAndSendsSmsItemsToThePaymentScreen() throws Exception {
		// With 60 gold, one exchange leaves 10 and adds one potion, so it costs 50.
		phone.set("GameScreen", "gold", Integer.valueOf(60));
		key(LEFT_SOFT);
		key(FIRE); // shop
		assertEquals(46, num("GameScreen", "screenState"));
		key(FIRE); // gold exchange
		int potions = bytes("potions")[0];
		key(FIRE);
		assertEquals(10, num("GameScreen", "gold"));
		assertEquals(potions + 1, bytes("potions")[0]);
		key(RIGHT_SOFT);

		Object forum = phone.get("GameCanvas", "forumCanvas");
		Display display = Display.getDisplay(phone.midlet);
		key(DOWN); // demon boxes, billing point 2
		key(FIRE);
		// Gives the game time to switch the display to the forum; pendingAction then holds billing
		// point 2.
		Thread.sleep(300);
		assertEquals(2, num("GameCanvas", "pendingAction"));
		assertSame(forum, display.getCurrent());
	}
}
