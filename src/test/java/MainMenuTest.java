/*
 * Plays Main through the GameTest helpers. launch waits for the main menu (canvas state -6),
 * optionally after writing a save, while choose, key and newGame press keys and wait for the
 * expected canvas state. Menus are read from the canvas's menuOptions bytes: 1 starts a new game,
 * 2 opens records, 4 and 5 open the help and about pages, 6 asks to exit, and 0 appears only with
 * a save. Each test begins from a fresh phone that GameTest stops afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

import org.junit.Test;

/** The main menu and the screens around play (launch, new game, chapter select, records, help, pause, exit), driven through Main's keys. */
public class MainMenuTest extends GameTest {
	@Test
	public void launchShowsLogosThenMenuWithoutContinue() throws Exception {
		phone = Phone.start("Main");
		assertNotNull(phone.get("GameCanvas", "forumCanvas"));
		// -2 is the logo state that comes before the menu.
		assertTrue("logos", phone.waitFor("GameCanvas", "currentState", -2, 2000));
		waitState(-6);
		// Without a save the menu has five options and no option 0.
		assertArrayEquals(new byte[] { 1, 4, 5, 2, 6 }, menu());
		Image title = ((Image[]) phone.get("ImageCache", "images"))[phone.getInt("GameCanvas", "titleImage")];
		assertEquals(240, title.getWidth());
		phone.press(RIGHT);
		// await returns the field's last value, so a timeout shows as a wrong number here.
		assertEquals(1, await(canvas(), "menuIndex", 1));
		phone.press(LEFT);
		assertEquals(0, await(canvas(), "menuIndex", 0));
		phone.press(LEFT);
		// From index 0, one more LEFT wraps to the last index, 4.
		assertEquals("← wraps round", 4, await(canvas(), "menuIndex", 4));
	}

	@Test
	public void newGameGoesThroughIntroSelectAndBriefingToPlay() throws Exception {
		launch(null, null);
		// A fresh start has no save; confirming the briefing writes one.
		assertFalse(((Boolean) phone.call("GameScreen", "hasSave")).booleanValue());
		newGame(0);
		assertEquals(0, phone.getInt("GameScreen", "sceneId"));
		assertTrue("scene 0 loaded", num(phone.get("GameScreen", "scene"), "mapCols") > 0);
		assertEquals(143, heroInt("posY"));
		assertTrue("briefing confirm saves", ((Boolean) phone.call("GameScreen", "hasSave")).booleanValue());
	}

	@Test
	public void withASaveNewGameAsksBeforeOverwriting() throws Exception {
		launch(new String[] { "maxChapter" }, new Object[] { Byte.valueOf((byte) 3) });
		// With a save, option 0 comes first and new game moves to the end.
		assertArrayEquals("Tiếp tục offered", new byte[] { 0, 4, 5, 2, 6, 1 }, menu());
		// State -8 is the overwrite question: the right soft key returns to the menu and keeps
		// maxChapter 3, while the left soft key overwrites and goes on to state 3.
		choose(1, -8);
		key(RIGHT_SOFT, -6);
		assertEquals(3, phone.getInt("GameScreen", "maxChapter"));
		choose(1, -8);
		key(LEFT_SOFT, 3);
		// maxChapter is changed in memory and then reloaded, so the 0 read back can only come from
		// the save the new game wrote.
		phone.set("GameScreen", "maxChapter", Byte.valueOf((byte) 5));
		phone.call("GameScreen", "loadGame");
		assertEquals("save overwritten by a new game", 0, phone.getInt("GameScreen", "maxChapter"));
		key(FIRE, 53);
	}

	@Test
	public void chapterSelectOffersChaptersUpToRank() throws Exception {
		launch(new String[] { "maxChapter" }, new Object[] { Byte.valueOf((byte) 2) });
		// Tiếp tục with a save made outside a save point: chapter select
		choose(0, 53);
		// Selection starts at maxChapter, here 2, and DOWN cannot go past it.
		assertEquals("starts at the highest chapter", 2, phone.getInt("GameCanvas", "selectedLevel"));
		phone.press(DOWN);
		// Three frames give the press time to be handled before the unchanged value is checked.
		Phone.frames(3);
		assertEquals("no chapter past rank", 2, phone.getInt("GameCanvas", "selectedLevel"));
		for (int level = 1; level >= 0; level--) {
			phone.press(UP);
			assertTrue(phone.waitFor("GameCanvas", "selectedLevel", level, 2000));
		}
		phone.press(UP);
		Phone.frames(3);
		assertEquals("first chapter is the lowest", 0, phone.getInt("GameCanvas", "selectedLevel"));
		phone.press(DOWN);
		assertTrue(phone.waitFor("GameCanvas", "selectedLevel", 1, 2000));
		// State 7 is the briefing; its dialog text includes the story of the selected chapter, 1.
		key(FIRE, 7);
		String[] stories = (String[]) phone.get("GameText", "chapterStories");
		assertTrue(((String) Phone.read(phone.get("GameCanvas", "dialog"), "text")).indexOf(stories[1]) >= 0);
		// Back to chapter select (53), then back to the menu.
		key(RIGHT_SOFT, 53);
		key(RIGHT_SOFT, -6);
	}

	@Test
	public void recordsShowTheSavedTotals() throws Exception {
		launch(new String[] { "totalKills", "totalGold" }, new Object[] { Short.valueOf((short) 12), Short.valueOf((short) 340) });
		// Zeroing the totals in memory means the values checked next can only come from the save
		// that was loaded when records opened.
		phone.set("GameScreen", "totalKills", Short.valueOf((short) 0));
		phone.set("GameScreen", "totalGold", Short.valueOf((short) 0));
		choose(2, 9);
		assertEquals("kills from the save", 12, phone.getInt("GameScreen", "totalKills"));
		assertEquals("gold from the save", 340, phone.getInt("GameScreen", "totalGold"));
		phone.press(RIGHT);
		assertTrue("statistics page", phone.waitFor("GameCanvas", "recordPage", 1, 2000));
		key(RIGHT_SOFT, -6);
	}

	@Test
	public void helpAndAboutPageAndReturn() throws Exception {
		launch(null, null);
		Object dialog = phone.get("GameCanvas", "dialog");
		choose(4, 5);
		Phone.frames(2);
		// Help has more than one page, and the left soft key turns to the next one.
		assertTrue(num(dialog, "pageCount") > 1);
		phone.press(LEFT_SOFT);
		assertEquals("next page", 1, await(dialog, "currentPage", 1));
		key(RIGHT_SOFT, -6);
		choose(5, 4);
		key(RIGHT_SOFT, -6);
	}

	@Test
	public void pauseWhenHiddenAnyKeyResumes() throws Exception {
		launch(null, null);
		newGame(0);
		Object canvas = canvas();
		// another screen (an incoming call) hides the game canvas: hideNotify
		MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().setCurrent(new Form("call"));
		Phone.frames(3);
		MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().setCurrent((javax.microedition.lcdui.Displayable) canvas);
		// 66 is the pause state; ten frames with no key must leave it unchanged, and then any key,
		// here DOWN, resumes play at -7 with sub-state 41.
		waitState(66);
		Phone.frames(10);
		assertEquals("waits for a key", 66, state());
		key(DOWN, -7);
		assertEquals(41, phone.getInt("GameScreen", "screenState"));
	}

	@Test
	public void exitAsksAndWaitsThenQuitsOnYes() throws Exception {
		launch(null, null);
		choose(6, -9);
		// Three seconds with no key show that the exit question does not time out.
		Thread.sleep(3000);
		assertEquals("still asking", -9, state());
		key(RIGHT_SOFT, -6);
		choose(6, -9);
		phone.press(LEFT_SOFT);
		// Waits up to 2 s for the emulator to drop the destroyed MIDlet.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == phone.midlet; i++) {
			Thread.sleep(20);
		}
		assertTrue("MIDlet destroyed", MIDletBridge.getCurrentMIDlet() != phone.midlet);
	}
}
