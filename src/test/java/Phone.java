/*
 * Runs the game in MicroEmulator's headless mode inside the test JVM and stands between the tests
 * and it. The constructor starts a fresh MIDlet and waits for its menu. current() refreshes
 * display, which key, hold, choose and command then use, so current() must run before display is
 * read. get and set reach private fields by reflection, and await polls a condition. Any thread's
 * uncaught failure is kept in crash and thrown by leave, which each test calls last.
 */
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts MallPatrol in MicroEmulator's Headless, in this JVM, and drives it as a user does: keys,
 * the commands the current screen offers, and what it shows.
 */
class Phone {
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
                   RIGHT = -4;

  MallPatrol midlet;
  DisplayAccess display;
  Throwable crash;

  /**
   * A new emulator, with an empty record store, showing the menu.
   */
  Phone() {
    // This is set before the emulator starts, so a game thread that throws on its first frame is
    // still caught.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
    Object before = MIDletBridge.getCurrentMIDlet();
    Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                                "MallPatrol"});
    // An earlier MIDlet may still be current, so this waits for a different one that shows the
    // menu.
    await(() -> MIDletBridge.getCurrentMIDlet() != before && current() instanceof MenuList);
    midlet = (MallPatrol) MIDletBridge.getCurrentMIDlet();
  }

  Displayable current() {
    display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    return display == null ? null : display.getCurrent();
  }

  void key(int code) {
    hold(code, 0);
  }

  void hold(int code, long millis) {
    current();
    display.keyPressed(code);
    sleep(millis);
    display.keyReleased(code);
    // The pause after release gives the game time to see the key before the next step.
    sleep(100);
  }

  /**
   * Picks a menu entry with DOWN presses and the select key.
   */
  void menu(int entry) {
    // The DOWN presses count from the top entry, so entry 0 is a plain FIRE.
    for (int i = 0; i < entry; i++) {
      key(DOWN);
    }
    key(FIRE);
  }

  /**
   * Every command of the game but a Yes whose save failed leaves its screen, so this waits for the
   * next one.
   */
  void command(String label) {
    Displayable before = current();
    choose(label);
    await(() -> current() != before);
  }

  void choose(String label) {
    // display is the one the last current() call found.
    Vector commands = display.getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command c = ((CommandUI) commands.elementAt(i)).getCommand();
      if (c.getLabel().equals(label)) {
        display.commandAction(c, current());
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + current());
  }

  /**
   * Writes the "Levels" record store that Load Game reads.
   */
  static void store(String... records) throws Exception {
    RecordStore store = RecordStore.openRecordStore("Levels", true);
    for (int i = 0; i < records.length; i++) {
      // The byte count is the string's char length, which matches when every character encodes to
      // one byte, as the tests' digits do.
      store.addRecord(records[i].getBytes(), 0, records[i].length());
    }
    store.closeRecordStore();
  }

  KCanvas newGame() {
    menu(0);
    return game();
  }

  KCanvas game() {
    // The canvas counts as ready only once its layers field is set.
    await(() -> current() instanceof KCanvas && get(current(), "layers") != null);
    return (KCanvas) current();
  }

  /**
   * Fails when a game thread died, then leaves the game through pause and the Save alert's No, so
   * its thread ends. A frame that the ending thread draws after the game has let go of its layers
   * may throw there, and is not counted.
   */
  void leave() {
    if (crash != null) {
      throw new AssertionError(crash);
    }
    // At most two presses: one to pause, one for the save question; it stops early once the canvas
    // is gone.
    for (int i = 0; i < 2 && current() instanceof KCanvas; i++) {
      key(RIGHT_SOFT);
    }
    if (current() instanceof SaveGame) {
      command("No");
    }
    crash = null;
  }

  static Object get(Object o, String name) {
    try {
      return field(o, name).get(o);
    }
    catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  static void set(Object o, String name, Object value) {
    try {
      field(o, name).set(o, value);
    }
    catch (IllegalAccessException e) {
      throw new AssertionError(e);
    }
  }

  private static Field field(Object o, String name) {
    // getDeclaredField sees only one class's own fields, so the search climbs the superclasses.
    for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      }
      catch (NoSuchFieldException e) {
      }
    }
    throw new AssertionError("no field " + name);
  }

  static void await(BooleanSupplier condition) {
    // Polls every 20 ms for up to 20 seconds; a condition that is already true returns at once.
    for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); sleep(20)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
    }
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
    }
  }
}
