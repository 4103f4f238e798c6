/*
 * Plays the game through Main in the emulator: each test launches a fresh game, drives it with key
 * presses through the Phone harness and reads or writes GameScreen and GameCanvas static fields by
 * reflection, both to skip ahead (tutorial step, hero life, chapter) and to check the outcome.
 * Every wait is a bounded loop of 50 ms frames, so a game that never reaches the expected state
 * fails an assertion instead of hanging. screenState 41 is play, 45 a cutscene, 50 the level-up
 * and 51 the chapter results, as the assertions below show. Two tests share the walk to the trial
 * gate.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

import org.junit.Test;

/** Play (fights, tips, cutscenes, save points, the trial gate, the ending), driven through Main's keys. */
public class PlayTest extends GameTest {
	@Test
	public void walkAttackGetHurtAndLeaveTheScene() throws Exception {
		launch(null, null);
		newGame(0);
		phone.set("GameScreen", "tutorialStep", Integer.valueOf(14));
		// The start position is taken before walking, so the assertion only needs posX to grow
		// while RIGHT is held until the tip screen (47) opens.
		int x0 = heroInt("posX");
		phone.hold(RIGHT);
		waitSub(47);
		phone.release(RIGHT);
		assertTrue("walked right into the first tip", heroInt("posX") > x0);
		assertEquals(0, heroInt("facing"));
		phone.press(FIRE);
		waitSub(41);
		// stats[0] is the hero's life; it is read before the fire is spawned so the drop can be
		// detected.
		int life = ((int[]) Phone.read(hero(), "stats"))[0];
		Object scene = phone.get("GameScreen", "scene");
		// Spawns an actor of type 406 into the scene's effects, right at the hero's position, so
		// the burn needs no walking.
		Phone.invoke(scene, "spawnActor", Phone.read(scene, "effects"), 406, 1, 0, heroInt("posX"), heroInt("posY"));
		// Up to 20 frames, about one second, for the life to fall.
		for (int i = 0; i < 20 && ((int[]) Phone.read(hero(), "stats"))[0] == life; i++) {
			Phone.frames(1);
		}
		assertTrue("fire (type 406) burns the hero", ((int[]) Phone.read(hero(), "stats"))[0] < life);
		Phone.frames(20);
		Object enemy = firstEnemy();
		life = ((int[]) Phone.read(hero(), "stats"))[0];
		// 30 px left of the enemy at y 143 puts the hero in its reach; up to 100 frames (5 s) are
		// allowed for the hit.
		teleport(num(enemy, "posX") - 30, 143);
		for (int i = 0; i < 100 && ((int[]) Phone.read(hero(), "stats"))[0] == life; i++) {
			Phone.frames(1);
		}
		assertTrue("hero hurt by the enemy", ((int[]) Phone.read(hero(), "stats"))[0] < life);
		int enemyLife = ((int[]) Phone.read(enemy, "stats"))[0];
		boolean attacked = false;
		// At most six tries: each waits 8 frames, moves back in front of the enemy, faces right
		// (0) and fires; |= keeps any frame that showed action 4.
		for (int i = 0; i < 6 && ((int[]) Phone.read(enemy, "stats"))[0] == enemyLife; i++) {
			Phone.frames(8);
			teleport(num(enemy, "posX") - 30, 143);
			Phone.write(hero(), "facing", Byte.valueOf((byte) 0));
			phone.press(FIRE);
			Phone.frames(2);
			attacked |= heroInt("action") == 4;
		}
		assertTrue("attack action", attacked);
		Phone.frames(4);
		assertTrue("enemy hurt", ((int[]) Phone.read(enemy, "stats"))[0] < enemyLife);
		exitRight();
		assertEquals(1, phone.getInt("GameScreen", "sceneId"));
		// Leaving scene 0 on the right lands in scene 1 at x 48.
		assertEquals("arrives at the left edge", 48, heroInt("posX"));
	}

	@Test
	public void deathOffersTheReviveForBillingPointOne() throws Exception {
		launch(null, null);
		newGame(0);
		phone.set("GameScreen", "tutorialStep", Integer.valueOf(14));
		Object enemy = firstEnemy();
		((int[]) Phone.read(hero(), "stats"))[0] = 1;
		teleport(num(enemy, "posX") - 30, 143);
		waitSub(42);
		phone.press(FIRE);
		// Polls up to 100 frames for the display to switch to forumCanvas; pendingAction 1 is the
		// revive's billing point.
		for (int i = 0; i < 100 && javax.microedition.lcdui.Display.getDisplay(phone.midlet).getCurrent()
				!= phone.get("GameCanvas", "forumCanvas"); i++) {
			Phone.frames(1);
		}
		assertEquals(1, phone.getInt("GameCanvas", "pendingAction"));
		assertSame(phone.get("GameCanvas", "forumCanvas"), javax.microedition.lcdui.Display.getDisplay(phone.midlet).getCurrent());
	}

	@Test
	public void tipClosesWithFireAndCutscenePlays() throws Exception {
		launch(null, null);
		newGame(0);
		phone.hold(RIGHT);
		waitSub(47);
		phone.release(RIGHT);
		// The first tip is 17, and the dialog must show tutorialTips[17].
		assertEquals(17, phone.getInt("GameScreen", "tipId"));
		String[] tips = (String[]) phone.get("GameText", "tutorialTips");
		assertTrue(((String) Phone.read(phone.get("GameCanvas", "dialog"), "text")).indexOf(tips[17]) >= 0);
		phone.press(FIRE);
		waitSub(41);
		assertEquals(-1, phone.getInt("GameScreen", "tipId"));
		phone.set("GameScreen", "tutorialStep", Integer.valueOf(14));
		teleport(320, 143); // onto the third tip trigger, the second still unused
		waitSub(47);
		assertEquals(22, phone.getInt("GameScreen", "tipId"));
		phone.press(FIRE);
		waitSub(41);
		// Four right exits from scene 0 reach scene 4.
		for (int scene = 1; scene <= 4; scene++) {
			exitRight();
		}
		// keySlots holds the cutscene id in [0] and its trigger position in [1] and [2]; a used
		// trigger reads -4.
		int[] trigger = (int[]) Phone.read(phone.get("GameScreen", "scene"), "keySlots");
		assertEquals("cutscene 0 placed in scene 4", 0, trigger[0]);
		// 60 px short of the trigger, then walking right until the cutscene state 45 starts.
		teleport(trigger[1] - 60, trigger[2]);
		phone.hold(RIGHT);
		waitSub(45);
		phone.release(RIGHT);
		assertEquals(0, phone.getInt("GameScreen", "cutsceneId"));
		int lines = 0;
		// Fire on every fourth frame for at most 400 frames; the highest dialogLine proves the
		// dialogue advanced.
		for (int i = 0; i < 400 && phone.getInt("GameScreen", "screenState") == 45; i++) {
			if (i % 4 == 0) {
				phone.press(FIRE);
			}
			lines = Math.max(lines, phone.getInt("GameScreen", "dialogLine"));
			Phone.frames(1);
		}
		assertTrue("fire moves the dialogue on", lines > 0);
		assertEquals("cutscene over", 41, phone.getInt("GameScreen", "screenState"));
		assertEquals(-1, phone.getInt("GameScreen", "cutsceneId"));
		assertEquals("trigger used", -4, trigger[0]);
	}

	/** Boss 18's death in cutscene 5 levels the hero up; the level-up returns to the cutscene, which ends chapter 2. */
	@Test
	public void aLevelUpInsideACutsceneReturnsToItAndTheCutsceneEnds() throws Exception {
		walkIntoTheTrialGate();
		// Lets the SMS go through so the payment succeeds; finally turns delivery off again for
		// later tests.
		Connection.setDelivering(true);
		try {
			for (int i = 0; i < 300 && phone.getInt("GameCanvas", "pendingAction") == 0; i++) {
				// Ten LEFT_SOFT presses, then ten RIGHT_SOFT, repeated until pendingAction leaves
				// 0.
				phone.press(i % 20 < 10 ? LEFT_SOFT : RIGHT_SOFT); // Send, then back to the game
				Phone.frames(1);
			}
		} finally {
			Connection.setDelivering(false);
		}
		Phone.frames(4);
		// Returning from the payment screen may leave the pause screen 66, which any key closes.
		if (state() == 66) {
			key(DOWN, -7);
		}
		exitRight();
		exitRight();
		assertEquals(11, phone.getInt("GameScreen", "sceneId"));
		int[] trigger = (int[]) Phone.read(phone.get("GameScreen", "scene"), "keySlots");
		teleport(trigger[1] - 60, trigger[2]);
		phone.hold(RIGHT);
		waitSub(45);
		phone.release(RIGHT);
		for (int i = 0; i < 400 && phone.getInt("GameScreen", "screenState") == 45; i++) {
			phone.press(FIRE);
			Phone.frames(1);
		}
		Object boss = firstEnemy();
		((int[]) Phone.read(boss, "stats"))[0] = 1;
		int level = heroInt("level");
		for (int i = 0; i < 40 && phone.getInt("GameScreen", "screenState") == 41; i++) {
			teleport(num(boss, "posX") - 30, 143);
			Phone.write(hero(), "facing", Byte.valueOf((byte) 0));
			// 100 invulnerable ticks keep the hero alive while retrying up to 40 times.
			Phone.write(hero(), "invulnerableTicks", Byte.valueOf((byte) 100));
			phone.press(FIRE);
			Phone.frames(10);
		}
		assertEquals("cutscene 5", 5, phone.getInt("GameScreen", "cutsceneId"));
		boolean levelUp = false;
		// Up to 600 frames until the results (51); every frame seen in the level-up (50) must
		// still carry cutscene 5.
		for (int i = 0; i < 600 && phone.getInt("GameScreen", "screenState") != 51; i++) {
			if (phone.getInt("GameScreen", "screenState") == 50) {
				levelUp = true;
				assertEquals("cutscene kept", 5, phone.getInt("GameScreen", "cutsceneId"));
			}
			if (i % 4 == 0) {
				phone.press(FIRE);
			}
			Phone.frames(1);
		}
		assertTrue("level-up inside the cutscene", levelUp && heroInt("level") > level);
		assertEquals("chapter results", 51, phone.getInt("GameScreen", "screenState"));
	}

	/** A save-point save survives a restart, and Tiếp tục resumes its scene there. */
	@Test
	public void savePointSaveSurvivesARestartAndContinueResumesIt() throws Exception {
		launch(null, null);
		newGame(0);
		phone.set("GameScreen", "tutorialStep", Integer.valueOf(14));
		for (int scene = 1; scene <= 3; scene++) {
			exitRight();
		}
		teleport(num(object(231), "posX"), 143);
		for (int i = 0; i < 40 && !((Boolean) phone.get("GameScreen", "onSavePoint")).booleanValue(); i++) {
			Phone.frames(1);
		}
		int x = heroInt("posX");
		phone.press(FIRE);
		for (int i = 0; i < 40 && !((Boolean) phone.get("GameScreen", "savedAtSavePoint")).booleanValue(); i++) {
			Phone.frames(1);
		}
		// the phone's storage outlives the MIDlet: carry the record store over to a fresh start
		RecordStore store = RecordStore.openRecordStore("kiemkhach", false);
		// Record 1 is read before the MIDlet stops and added back after the new start, so the save
		// is the only thing carried over.
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		phone.stop();
		phone = Phone.start("Main");
		store = RecordStore.openRecordStore("kiemkhach", true);
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
		waitState(-6);
		// Entry 0 (Tiếp tục) must head the menu once a save exists.
		assertEquals("Tiếp tục first", 0, menu()[0]);
		key(FIRE, -7);
		waitSub(41);
		assertEquals(3, phone.getInt("GameScreen", "sceneId"));
		assertEquals("at the save point", x, heroInt("posX"));
	}

	@Test
	public void trialGateAsksBillingPointZeroAndNoStepsBack() throws Exception {
		walkIntoTheTrialGate();
		int x = heroInt("posX");
		// 696 is the scene's exit; the gate has stopped the hero just past it.
		assertTrue("stays past the exit", x > 696);
		phone.press(RIGHT_SOFT); // the payment screen: no
		// RIGHT_SOFT declines; pendingAction -1 marks the refusal, within 5 s.
		assertTrue("declined", phone.waitFor("GameCanvas", "pendingAction", -1, 5000));
		// Declining moves the hero back exactly 15 px and keeps scene 9.
		assertEquals("stepped back", x - 15, heroInt("posX"));
		assertEquals(9, phone.getInt("GameScreen", "sceneId"));
		// back on the game canvas, which was hidden (hideNotify: pause screen 66, any key resumes)
		Phone.frames(4);
		if (state() == 66) {
			key(DOWN, -7);
		}
		assertEquals(-7, state());
		assertEquals(41, phone.getInt("GameScreen", "screenState"));
	}

	/** Chapter 2 from chapter select, through scenes 7 and 8 into scene 9's right exit: the payment screen for billing point 0. */
	private void walkIntoTheTrialGate() throws Exception {
		// maxChapter 1 makes chapter 2 selectable; the menu keys then start it at scene 7.
		launch(new String[] { "maxChapter" }, new Object[] { Byte.valueOf((byte) 1) });
		choose(0, 53);
		key(FIRE, 7);
		key(FIRE, -7);
		waitPlay();
		assertEquals(7, phone.getInt("GameScreen", "sceneId"));
		exitRight();
		exitRight();
		assertEquals(9, phone.getInt("GameScreen", "sceneId"));
		Object forum = phone.get("GameCanvas", "forumCanvas");
		// 676 is short of the exit; holding RIGHT walks into it until billing point 0 is pending.
		teleport(676, 143);
		phone.hold(RIGHT);
		assertTrue("billing point 0 asked", phone.waitFor("GameCanvas", "pendingAction", 0, 5000));
		phone.release(RIGHT);
		for (int i = 0; i < 100 && MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().getCurrent() != forum; i++) {
			Phone.frames(1);
		}
		assertSame(forum, MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().getCurrent());
	}

	@Test
	public void endingAfterChapterTenThenMainMenu() throws Exception {
		launch(null, null);
		newGame(0);
		// Chapter index 9 is chapter 10; nextState 51 jumps straight to its results.
		phone.set("GameScreen", "currentChapter", Integer.valueOf(9));
		phone.set("GameScreen", "nextState", Integer.valueOf(51));
		waitSub(51);
		key(LEFT_SOFT, 8);
		String[] names = (String[]) phone.get("GameCanvas", "recordNames");
		// A recordNames entry starting with "-" has no rating, so chapter 10's must not.
		assertTrue("chapter 10 rated", !names[9].startsWith("-"));
		key(LEFT_SOFT, -6);
		// The main menu after the ending, in this item order.
		assertArrayEquals(new byte[] { 0, 4, 5, 2, 6, 1 }, menu());
	}
}
