/*
 * MIDlet entry point: the constructor sets up the forum canvas with a one-entry ranking list,
 * shows GameCanvas and starts its loop thread. startApp and pauseApp toggle the paused flag, track
 * paused time and switch music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	private Display display = Display.getDisplay(this);

	private GameCanvas loop = new GameCanvas(this, display);

	private Thread thread;

	public Main() {
		GameCanvas.forumCanvas = new GameForumCanvas(this, display, 240, 320, -6, -7, 0);

		String[] s = new String[1];
		s[0] = "Danh sách xếp hạn";
		GameCanvas.forumCanvas.setRankings(s);

		this.thread = new Thread(this.loop);

		Display.getDisplay(this).setCurrent(this.loop);

		this.thread.start();
	}

	protected void startApp() {
		this.loop.paused = false;
		if (GameCanvas.gameRunning) {
			// Adds the time spent paused to the total and restarts the pause timer.
			GameCanvas.pausedTotalMillis += System.currentTimeMillis() - GameCanvas.pauseStartMillis;
			GameCanvas.pauseStartMillis = System.currentTimeMillis();
		}

		if (GameScreen.screenState != 51 && GameCanvas.requestedState != 66)
			GameCanvas.updateMusic((byte) 1);
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	protected void pauseApp() {
		this.loop.paused = true;
		if ((GameCanvas.currentState != 54) && (GameCanvas.currentState != 55) && (GameCanvas.currentState != 77)) {
			GameCanvas.requestedState = 66;
		}

		if (GameCanvas.soundEnabled) {
			GameCanvas.updateMusic((byte) 2);
		}

		if (GameCanvas.gameRunning) {
			GameCanvas.pauseStartMillis = System.currentTimeMillis();
		}

	}
}
