/*
 * Wraps one MIDP media Player that plays a bundled MIDI resource: load builds and prefetches the
 * player and caches its volume control, then startLooped, stop, setVolume and rewind all act on
 * that same player. After a successful load the public state field holds 1, which makes later load
 * calls return false, so load must come first.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
  private InputStream midiStream;
  private Player player;
  private VolumeControl volumeControl;
  public int state = -1;

  // Always loads "/1.mid"; returns false if it is already loaded or loading fails.
  public final boolean load(int spare, int loadInfo) {
    if (1 == this.state)
      return false;
    try
    {
      // State 400 is Player.STARTED: a running player is stopped, freed and closed before a new
      // one replaces it.
      if ((this.player != null) &&
        (this.player.getState() == 400)) {
        this.player.stop();
        this.player.deallocate();
        MidiPlayer cls = this;

        if (cls.player != null) {
          if (cls.player.getState() == 300) {
            cls.player.deallocate();
          }

          if (cls.player.getState() == 100) {
            cls.player.deallocate();
          }

          cls.player.close();
          cls.player = null;
          cls.midiStream = null;
          System.gc();
        }
      }

      this.midiStream = getClass().getResourceAsStream("/" + 1 + ".mid");
      this.player = Manager.createPlayer(this.midiStream, "audio/midi");
      // Moves the player from UNREALIZED (100) to REALIZED (200) and then to PREFETCHED, so that
      // start has less work left to do.
      if (this.player.getState() == 100) {
        this.player.realize();
      }
      if (this.player.getState() == 200) {
        this.player.prefetch();
      }
      this.volumeControl = ((VolumeControl)((Controllable)this.player).getControl("VolumeControl"));

      this.state = 1;
      this.midiStream = null;
      System.gc();
      return true;
    }
    catch (Exception localException)
    {
      return false;
    }
  }

  public final void startLooped(int n) {
    if ((this.player == null) || (this.player.getState() == 400))
      return;
    try
    {
      if (this.player.getState() == 100) {
        this.player.realize();
      }
      if (this.player.getState() == 200) {
        this.player.prefetch();
      }
      // A count of 0 leaves the player's current loop count unchanged; in the Player API, -1 loops
      // forever.
      if (n != 0) this.player.setLoopCount(n);
      this.player.start();
    }
    catch (Exception localException)
    {
    }
  }

  public final void stop()
  {
    try {
      if (this.player == null) return;
      // Only a started player is stopped.
      if (this.player.getState() != 400) {
        return;
      }
      this.player.stop();
    } catch (Exception localException) {
    }
  }

  public final void setVolume(int lvl) {
    try {
      if (this.volumeControl == null) return;
      // Multiplies the level by 9, so level 11 gives 99 on VolumeControl's 0–100 scale.
      this.volumeControl.setLevel(lvl * 9);
    } catch (Exception localException) {
    }
  }

  public final void rewind(long spare) {
    try {
      this.player.setMediaTime(0L);
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }
}
