import javax.microedition.midlet.MIDlet;

/** An empty MIDlet: gives the tests of single classes MicroEmulator's class loader and resources. */
public class ProbeMIDlet extends MIDlet {
	/**
	 * Sets no screen, which is why Phone.start waits for one only from Main.
	 */
	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
