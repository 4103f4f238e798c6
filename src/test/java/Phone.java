import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test harness: starts a MIDlet in MicroEmulator (headless, 240x320) and reaches into its classes. */
public final class Phone {
	public final MIDlet midlet;

	private Phone(MIDlet midlet) {
		this.midlet = midlet;
	}

	public static Phone start(String midletClass) {
		Headless.main(new String[] { "--device", "org/microemu/device/resizable/device.xml",
				"--resizableDevice", "240", "320", midletClass });
		return new Phone(MIDletBridge.getCurrentMIDlet());
	}

	/** The game's class of that name, as loaded by the MIDlet's class loader. */
	public Class type(String name) throws Exception {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	public Object get(String cls, String field) throws Exception {
		Field f = type(cls).getDeclaredField(field);
		f.setAccessible(true);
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
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(cls + "." + method);
	}

	/** An instance field of a game object. */
	public static Object read(Object target, String field) throws Exception {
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

	public void press(int keyCode) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}
}
