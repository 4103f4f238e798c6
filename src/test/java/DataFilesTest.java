/*
 * Loads each shipped resource through the game's own classes, reached by reflection through the
 * Phone helper, and checks values read from it. It covers the title image's size, scene zero's map
 * header and events, two hero animation actions, one MIDI file, and key lookups in the forum
 * canvas's table. Each test starts a fresh Phone on ProbeMIDlet and creates an ImageCache before
 * anything else runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiSystem;

import org.junit.Before;
import org.junit.Test;

/** Each shipped data file read through the game's own loader. */
public class DataFilesTest {
	private Phone phone;

	@Before
	public void start() throws Exception {
		phone = Phone.start("ProbeMIDlet");
		// The instance is created before each test; load() then reaches acquireImage, loadPending
		// and images through the class, not through this object.
		phone.type("ImageCache").newInstance();
	}

	/**
	 * Reserves a slot for the name, runs the pending loads, then reads that slot. A name with no
	 * file leaves its slot null, which the second assertion in the image test relies on.
	 */
	private Image load(String name) throws Exception {
		int slot = ((Integer) phone.call("ImageCache", "acquireImage", name)).intValue();
		phone.call("ImageCache", "loadPending");
		return ((Image[]) phone.get("ImageCache", "images"))[slot];
	}

	@Test
	public void imageCacheDecodesTheTitleRspAndGivesNothingForAMissingName() throws Exception {
		Image title = load("title.png");
		assertEquals(240, title.getWidth());
		assertEquals(320, title.getHeight());
		assertNull(load("nothing_here"));
	}

	@Test
	public void tileMapReadsSceneZero() throws Exception {
		Object map = phone.type("TileMap").getConstructor(int.class, int.class).newInstance(240, 320);
		Phone.invoke(map, "loadMap", "s0");
		assertEquals(40, Phone.read(map, "mapWidth"));
		assertEquals(20, Phone.read(map, "mapHeight"));
		assertEquals(1, Phone.read(map, "layerCount"));
		assertEquals(5, Phone.read(map, "eventCount"));
		// Index 4 is the fifth and last event, since eventCount is 5.
		assertEquals(10, ((short[]) Phone.read(map, "eventKinds"))[4]);
		assertEquals(470, ((int[]) Phone.read(map, "eventXs"))[4]);
	}

	@Test
	public void animPlayerReadsTheHeroAnj() throws Exception {
		Object anim = phone.type("AnimPlayer").newInstance();
		// One animation type is loaded, with id 0; the following calls ask for actions of type 0.
		Phone.invoke(anim, "loadTypes", 1, new short[] { 0 });
		Object last = Phone.invoke(anim, "findActionIndex", 0, 45);
		assertEquals(41, last);
		assertEquals(3, Phone.invoke(anim, "getFrameCount", 0, last));
		assertEquals(4, Phone.invoke(anim, "getFrameCount", 0, Phone.invoke(anim, "findActionIndex", 0, 7)));
	}

	@Test
	public void midiPlayerRealizesOneMid() throws Exception {
		Object midi = phone.type("MidiPlayer").newInstance();
		assertEquals(Boolean.TRUE, Phone.invoke(midi, "load", 0, 0));
		assertNotNull(Phone.read(midi, "player"));
		// without a sound device MicroEmulator's player never reads the file: check it is MIDI here
		assertEquals(1, MidiSystem.getSequence(midi.getClass().getResourceAsStream("/1.mid")).getTracks().length);
	}

	@Test
	public void forumCanvasReadsSocoBin() throws Exception {
		// The constructor fills the table that the static lookupValue queries. Its arguments are
		// the MIDlet, its Display, a 240x320 screen, the key codes -21 and -22, and 0.
		phone.type("GameForumCanvas").getConstructors()[0].newInstance(phone.midlet,
				Display.getDisplay(phone.midlet), 240, 320, -21, -22, 0);
		assertEquals("kiemkhach", phone.call("GameForumCanvas", "lookupValue", "name"));
		assertEquals("8589,5000,KK HS", phone.call("GameForumCanvas", "lookupValue", "计费点_信息_1"));
		assertEquals("8589,5000,KK DL3", phone.call("GameForumCanvas", "lookupValue", "计费点_信息_10"));
		assertTrue(((String) phone.call("GameForumCanvas", "lookupValue", "计费点_描述_2")).startsWith("Hộp quỉ ngàn năm"));
	}
}
