/*
 * Stand-in for one of the phone's sound players (see Manager): it goes through the Player states,
 * keeps a volume and a tone sequence, and when started stays silent for the media's length, then
 * tells its listeners END_OF_MEDIA from another thread. No sound device is opened.
 */
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Moves through the Player states, stays silent for the media's length, then reports END_OF_MEDIA
 * from its own thread. Unlike a MIDP player, it sends no STARTED or CLOSED event and reports a
 * STOPPED time of 0. It also ignores the loop count and setMediaTime, and it takes any tone
 * sequence without a check.
 */
class SilentPlayer
  implements Player, VolumeControl, ToneControl {
  private String contentType;
  private long duration; // microseconds
  private int state = UNREALIZED;
  private int level = 100;
  private boolean muted;
  private byte[] sequence;
  private Thread playing;
  private Vector listeners = new Vector();

  SilentPlayer(String contentType, long duration) {
    this.contentType = contentType;
    this.duration = duration;
  }

  public synchronized void realize() throws MediaException {
    checkOpen();
    if (state == UNREALIZED) {
      state = REALIZED;
    }
  }

  public synchronized void prefetch() throws MediaException {
    realize();
    if (state == REALIZED) {
      state = PREFETCHED;
    }
  }

  public synchronized void start() throws MediaException {
    prefetch();
    if (state == STARTED) {
      return;
    }
    state = STARTED;
    playing = new Thread() {
      public void run() {
        try {
          Thread.sleep(duration / 1000);
        }
        catch (InterruptedException e) {
          return;
        }
        if (ended(this)) {
          notifyListeners(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
        }
      }
    };
    playing.start();
  }

  /**
   * The playing thread asks this once its time is up: true when it still plays.
   */
  private synchronized boolean ended(Thread thread) {
    if (playing != thread) {
      return false;
    }
    playing = null;
    state = PREFETCHED;
    return true;
  }

  public synchronized void stop() throws MediaException {
    checkOpen();
    if (state == STARTED) {
      playing.interrupt();
      playing = null;
      state = PREFETCHED;
      notifyListeners(PlayerListener.STOPPED, Long.valueOf(0));
    }
  }

  public synchronized void deallocate() {
    if (state == STARTED || state == PREFETCHED) {
      if (playing != null) {
        playing.interrupt();
        playing = null;
      }
      state = REALIZED;
    }
  }

  public synchronized void close() {
    deallocate();
    state = CLOSED;
  }

  private void checkOpen() {
    if (state == CLOSED) {
      throw new IllegalStateException("closed");
    }
  }

  private void notifyListeners(String event, Object data) {
    for (int i = 0; i < listeners.size(); i++) {
      ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
    }
  }

  public long setMediaTime(long now) throws MediaException {
    return 0;
  }

  public long getMediaTime() {
    return TIME_UNKNOWN;
  }

  public synchronized int getState() {
    return state;
  }

  public long getDuration() {
    return duration;
  }

  public String getContentType() {
    return contentType;
  }

  public void setLoopCount(int count) {
  }

  public void addPlayerListener(PlayerListener listener) {
    listeners.addElement(listener);
  }

  public void removePlayerListener(PlayerListener listener) {
    listeners.removeElement(listener);
  }

  public Control[] getControls() {
    return new Control[] {this};
  }

  /**
   * getControl answers in any state here, whereas MIDP throws IllegalStateException before realize
   * or after close.
   */
  public Control getControl(String type) {
    if (type.endsWith("VolumeControl")) {
      return this;
    }
    if (type.endsWith("ToneControl") && contentType.equals("audio/x-tone-seq")) {
      return this;
    }
    return null;
  }

  public int setLevel(int level) {
    this.level = Math.max(0, Math.min(100, level));
    return this.level;
  }

  public int getLevel() {
    return level;
  }

  public void setMute(boolean muted) {
    this.muted = muted;
  }

  public boolean isMuted() {
    return muted;
  }

  /**
   * Keeps the sequence and takes its length: a note of d units lasts d * 60000 / (resolution *
   * tempo byte) ms, a block counts where it is played, REPEAT multiplies the next note.
   */
  public void setSequence(byte[] sequence) {
    long[] blocks = new long[128];
    int tempo = 30;
    int resolution = 64;
    int repeat = 1;
    int block = -1;
    long total = 0;
    for (int i = 2; i + 1 < sequence.length; i += 2) {
      int event = sequence[i];
      int value = sequence[i + 1];
      long ms = 0;
      if (event == TEMPO) {
        tempo = value;
      }
      else if (event == RESOLUTION) {
        resolution = value;
      }
      else if (event == BLOCK_START) {
        block = value;
        continue;
      }
      else if (event == BLOCK_END) {
        block = -1;
      }
      else if (event == PLAY_BLOCK) {
        ms = blocks[value];
      }
      else if (event == REPEAT) {
        repeat = value;
      }
      else if (event >= SILENCE) {
        ms = repeat * value * 60000L / (resolution * tempo);
        repeat = 1;
      }
      if (block >= 0) {
        blocks[block] += ms;
      }
      else {
        total += ms;
      }
    }
    this.sequence = sequence;
    duration = total * 1000;
  }

}
