/*
 * Drives Main's GameForumCanvas through its shop, score and link screens by setting fields and
 * invoking methods by reflection. It then polls the canvas's state byte and the text of its
 * messageView. SMS sends go through the sms Connection class, whose delivering switch and SENT log
 * the tests set and read. HTTP requests reach a local ScoreServer because http.proxyHost and
 * http.proxyPort point at it. States used here are 4 for the payment prompt, 3 for a result
 * message, 5 for the more-games prompt and 9 for the top-scores list. stop() resets the switch,
 * the log, the server and both proxy properties after every test, so nothing carries into the next
 * one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.cldc.sms.Connection;

import scores.ScoreServer;

/** SMS shop, online top 10, score upload and more-games link through Main's GameForumCanvas. */
public class ForumCanvasTest {
	/**
	 * SEND confirms the prompt shown and BACK leaves a result message.
	 */
	private static final int SEND = -6, BACK = -7;

	private Phone phone;
	private Object forum;
	/**
	 * Each test gets a new server, but only the tests that call start(0) run it.
	 */
	private final ScoreServer server = new ScoreServer();

	@Before
	public void start() throws Exception {
		phone = Phone.start("Main");
		forum = phone.get("GameCanvas", "forumCanvas");
		// the forum returns to the screen that was current when it opened
		for (int i = 0; i < 500 && Display.getDisplay(phone.midlet).getCurrent() == null; i++) {
			Thread.sleep(20);
		}
	}

	@After
	public void stop() {
		Connection.setDelivering(false);
		Connection.SENT.clear();
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Whatever host the game names, its HTTP requests go to this port on the local machine.
	 */
	private void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Waits until the canvas reaches that state; returns the text it shows. */
	private String await(int state) throws Exception {
		for (int i = 0; i < 500 && ((Byte) Phone.read(forum, "state")).intValue() != state; i++) {
			Thread.sleep(20);
		}
		String text = (String) Phone.read(Phone.read(forum, "messageView"), "text");
		// The shown text is the failure message, so a wrong state reports what the canvas was
		// displaying.
		assertEquals(text, state, ((Byte) Phone.read(forum, "state")).intValue());
		return text;
	}

	private void buy(int point) throws Exception {
		// A delivered purchase resets pendingAction to -1, as the first test asserts.
		phone.set("GameCanvas", "pendingAction", Integer.valueOf(point));
		// gameCanvas is the screen the forum returns to after the result.
		Phone.invoke(forum, "showPaymentPrompt", point, phone.get("GameScreen", "gameCanvas"));
	}

	private int coins() throws Exception {
		return ((Integer) phone.get("GameScreen", "demonBoxes")).intValue();
	}

	private byte paidMark(int point) throws Exception {
		// The billing client's store holds one record with a byte per billing point. After a
		// failed send point 2's byte is 1, and after a delivered send it is 0.
		Object billing = Phone.read(forum, "feeClient");
		RecordStore store = RecordStore.openRecordStore((String) Phone.read(billing, "storeName"), false);
		byte mark = store.getRecord(1)[point];
		store.closeRecordStore();
		return mark;
	}

	/** Presses the key until the canvas leaves that state (a press that lands mid-frame is lost). */
	private void pressLeaving(int key, int state) throws Exception {
		for (int i = 0; i < 500 && ((Byte) Phone.read(forum, "state")).intValue() == state; i++) {
			// Presses again every 50 polls, about once a second, until the state changes; 500
			// polls cap the wait at about 10 s.
			if (i % 50 == 0) {
				phone.press(key);
			}
			Thread.sleep(20);
		}
	}

	/** Back to the game; the result is applied by MainLoopThread. */
	private void back() throws Exception {
		// Leaving the result message (state 3) should make gameCanvas current again; the loop
		// waits for the forum to stop being current.
		pressLeaving(BACK, 3);
		for (int i = 0; i < 500 && Display.getDisplay(phone.midlet).getCurrent() == forum; i++) {
			Thread.sleep(20);
		}
		assertSame(phone.get("GameScreen", "gameCanvas"), Display.getDisplay(phone.midlet).getCurrent());
	}

	@Test
	public void aPurchaseGivesTheItemOnlyWhenTheSmsIsDelivered() throws Exception {
		int coins = coins();
		// First attempt: delivery is off, so the send fails, no boxes are given, the mark stays at
		// 1 and the payment is not done.
		buy(2);
		String prompt = await(4);
		assertTrue(prompt, prompt.indexOf("Hộp quỉ ngàn năm") > 0 && prompt.indexOf("giá10000") > 0);
		pressLeaving(SEND, 4);
		assertTrue(await(3).indexOf("Gửi không thành công") > 0);
		back();
		assertEquals(coins, coins());
		assertEquals(1, paidMark(2));
		assertEquals(Boolean.FALSE, Phone.invoke(forum, "isPaymentDone", 2));

		// Second attempt with delivery on: 5 boxes are added and the mark drops to 0.
		Connection.setDelivering(true);
		buy(2);
		await(4);
		pressLeaving(SEND, 4);
		assertTrue(await(3).indexOf("Đã gửi") > 0);
		// SENT records each message as an address and a text, at indexes 0 and 1.
		assertEquals("sms://8689|KK HQ", Connection.SENT.get(0)[0] + "|" + Connection.SENT.get(0)[1]);
		back();
		assertEquals(coins + 5, coins());
		assertEquals(-1, phone.get("GameCanvas", "pendingAction"));
		assertEquals(0, paidMark(2));
		assertEquals(Boolean.TRUE, Phone.invoke(forum, "isPaymentDone", 2));
	}

	@Test
	public void topScoresListTheServersScoresBestFirst() throws Exception {
		// Port 0 lets the server choose a free port, which getPort reads back.
		server.start(0);
		server.addScore("0900000001", 300);
		server.addScore("0900000002", 900);
		server.addScore("0900000003", 600);
		proxyTo(server.getPort());
		Phone.invoke(forum, "showTopScores");
		// fetchHandled is awaited first, so state 9 is checked only after the reply has been
		// processed.
		for (int i = 0; i < 500 && !((Boolean) Phone.read(forum, "fetchHandled")).booleanValue(); i++) {
			Thread.sleep(20);
		}
		await(9);
		String[] rows = (String[]) Phone.read(forum, "rows");
		// drawn from the end: rank 1 is {rows[18] score, rows[19] number}
		assertEquals("900 0900000002", rows[18] + " " + rows[19]);
		assertEquals("600 0900000003", rows[16] + " " + rows[17]);
		assertEquals("300 0900000001", rows[14] + " " + rows[15]);
		// Only three scores exist, so the pair ending at index 13 stays empty.
		assertNull(rows[12]);
		// the rows are clipped from below the two header lines, and end above the soft-key line
		int line = ((Byte) Phone.read(forum, "lineHeight")).intValue();
		int view = ((Integer) Phone.read(forum, "viewHeight")).intValue();
		// Three header lines plus 4 pixels plus the clipped view height must fit above the last
		// line, which the soft-key labels take.
		assertTrue("rows clear the soft keys", line * 3 + 4 + view <= ((Integer) Phone.read(forum, "screenHeight")).intValue() - line);
	}

	@Test
	public void topScoresWithoutAServerShowTheConnectionError() throws Exception {
		// Starting and then stopping the server leaves a port where nothing listens, so the fetch
		// fails with the connection error.
		server.start(0);
		proxyTo(server.getPort());
		server.stop();
		Phone.invoke(forum, "showTopScores");
		assertEquals("Kết nối không thành công", await(3));
	}

	@Test
	public void anUploadStoresTheScoreAtTheServer() throws Exception {
		server.start(0);
		proxyTo(server.getPort());
		Phone.invoke(forum, "startUpload", 0, 4321);
		assertTrue(await(3).indexOf("Upload thành công") > 0);
		// The upload is filed under ScoreServer.SUBSCRIBER, not under a number the test supplies.
		assertEquals(4321, server.scoreOf(ScoreServer.SUBSCRIBER));
	}

	@Test
	public void connectHandsTheLinkToThePhoneAndQuits() throws Exception {
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		final List<String> calls = new ArrayList<String>();
		// The proxy records platformRequest and answers false without passing it on. It also
		// records notifyDestroyed, and forwards that call and every other call to the real
		// emulator.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("platformRequest")) {
							calls.add("platformRequest " + args[0]);
							return Boolean.FALSE;
						}
						if (m.getName().equals("notifyDestroyed")) {
							calls.add("notifyDestroyed");
						}
						return m.invoke(emulator, args);
					}
				}));
		try {
			Phone.invoke(forum, "showConnectPrompt");
			assertTrue(await(5).startsWith("> Thêm nhiều trò chơi"));
			for (int i = 0; i < 500 && calls.size() < 2; i++) {
				// SEND is pressed only until the first call is recorded, so no second press
				// follows the link request.
				if (i % 50 == 0 && calls.isEmpty()) {
					phone.press(SEND);
				}
				Thread.sleep(20);
			}
			assertEquals("[platformRequest http://scores.example/games, notifyDestroyed]", calls.toString());
		} finally {
			// The real emulator is restored even when an assertion fails, so later tests are
			// unaffected.
			MIDletBridge.setMicroEmulator(emulator);
		}
	}
}
