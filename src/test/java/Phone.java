import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/** Test harness: starts a MIDlet in MicroEmulator (headless, 240x320) and reaches into its classes. */
public final class Phone {
	public final MIDlet midlet;

	private Phone(MIDlet midlet) {
		this.midlet = midlet;
	}

	/** The last phone started: its game loop is stopped before the next start. */
	private static Phone last;

	public static Phone start(String midletClass) throws Exception {
		// Before Headless.main: a loop still running would paint the new start's canvas from a
		// second thread (see stop).
		if (last != null) {
			last.stop();
		}
		Headless.main(new String[] { "--device", "org/microemu/device/resizable/device.xml",
				"--resizableDevice", "240", "320", midletClass });
		// After Headless.main, so the device already has the 240x320 size compared against.
		freshScreenImage();
		last = new Phone(MIDletBridge.getCurrentMIDlet());
		// Main's first screen is set through the event queue
		for (int i = 0; i < 200 && "Main".equals(midletClass) && Display.getDisplay(last.midlet).getCurrent() == null; i++) {
			// At most 200 × 10 ms = 2 s; start then returns even with no current screen.
			Thread.sleep(10);
		}
		return last;
	}

	/**
	 * Headless keeps the screen image made at its first repaint; a repaint posted by the previous
	 * MIDlet can make it while the device still has its default 176x220 size. Then drawRGB (which
	 * writes into that image) throws. Drop such an image: the next repaint makes a 240x320 one.
	 */
	private static void freshScreenImage() throws Exception {
		DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
		Field context = display.getClass().getDeclaredField("context");
		context.setAccessible(true);
		DisplayComponent screen = ((EmulatorContext) context.get(display)).getDisplayComponent();
		MutableImage image = screen.getDisplayImage();
		if (image != null && (image.getWidth() != display.getFullWidth() || image.getHeight() != display.getFullHeight())) {
			write(screen, "displayImage", null);
		}
	}

	/** The game's class of that name, as loaded by the MIDlet's class loader. */
	public Class type(String name) throws Exception {
		// true runs the class's static initializer on first use.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	public Object get(String cls, String field) throws Exception {
		Field f = type(cls).getDeclaredField(field);
		f.setAccessible(true);
		// Null target: only static fields work here; an instance field throws
		// NullPointerException.
		return f.get(null);
	}

	public void set(String cls, String field, Object value) throws Exception {
		Field f = type(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Calls the static method of that name whose parameter count matches. */
	public Object call(String cls, String method, Object... args) throws Exception {
		for (Method m : type(cls).getDeclaredMethods()) {
			// Among overloads with the same parameter count, the first one listed wins, and the
			// listing has no fixed order. Primitive parameters take boxed arguments.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(cls + "." + method);
	}

	/** An instance field of a game object. */
	public static Object read(Object target, String field) throws Exception {
		// Only fields declared on the object's own runtime class; an inherited one throws
		// NoSuchFieldException.
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}

	/** Calls the instance method of that name whose parameter count matches. */
	public static Object invoke(Object target, String method, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Sets an instance field of a game object. */
	public static void write(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	public int getInt(String cls, String field) throws Exception {
		// Number covers byte, short and int fields, which come back boxed.
		return ((Number) get(cls, field)).intValue();
	}

	/** Polls a static int field until it equals value; false after ms milliseconds. */
	public boolean waitFor(String cls, String field, int value, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Checks before the deadline, so ms 0 still reads the field once.
		while (getInt(cls, field) != value) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
		return true;
	}

	/** Lets about n game frames (50 ms each) go by. */
	public static void frames(int n) throws InterruptedException {
		Thread.sleep(n * 50L);
	}

	public void press(int keyCode) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	/** Key down without release (walking); end it with release. */
	public void hold(int keyCode) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
	}

	public void release(int keyCode) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
	}

	/**
	 * Ends Main's game loop and waits until its thread has finished (the loop then destroys the MIDlet).
	 * A loop left running repaints the display, which paints the current start's canvas from a second
	 * thread: frames run twice, ImageCache's lists and the display image break.
	 */
	public void stop() throws Exception {
		Thread thread;
		try {
			// running goes false before the join, or the join waits its full 5 s. A MIDlet without
			// these fields is taken as not Main.
			write(read(midlet, "loop"), "running", Boolean.FALSE);
			thread = (Thread) read(midlet, "thread");
		} catch (NoSuchFieldException e) {
			return; // not Main
		}
		thread.join(5000);
		// let its event thread finish the repaints still queued, before another start
		final boolean[] drained = new boolean[1];
		try {
			// callSerially runs after all pending repaints are served, so the flag marks the queue
			// drained.
			Display.getDisplay(midlet).callSerially(new Runnable() {
				public void run() {
					drained[0] = true;
				}
			});
		} catch (RuntimeException e) {
			return;
		}
		// At most 100 × 10 ms = 1 s; stop returns either way.
		for (int i = 0; i < 100 && !drained[0]; i++) {
			Thread.sleep(10);
		}
	}
}
