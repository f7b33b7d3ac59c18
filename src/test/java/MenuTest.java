/*
 * Checks the menu screens through Phone: the entries, Help, the volume setting, and what New Game
 * starts with. It also checks saving into the "Levels" record store on Yes, on No or when the
 * store runs out of room, loading from that store, and Exit. Each test has a fresh emulator with
 * no record store. records() reads the store back as strings, in the order they were added.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

public class MenuTest {
  private Phone phone = new Phone();

  @After
  public void leave() {
    phone.leave();
  }

  @Test
  public void startShowsTheMenu() {
    List menu = (List) phone.current();
    String[] entries = new String[menu.size()];
    for (int i = 0; i < entries.length; i++) {
      entries[i] = menu.getString(i);
    }
    // phone.menu counts DOWN presses from the top, so these entries are indexes 0 to 4.
    assertArrayEquals(new String[] {"New Game", "Load Game", "Settings", "Help", "Exit"}, entries);
  }

  @Test
  public void helpShowsTheControlsAndBackReturns() {
    phone.menu(3);
    KeystoneHelp help = (KeystoneHelp) phone.current();
    assertTrue(((StringItem) help.get(0)).getText().contains("Press 5 to jump"));
    phone.command("Back");
    assertTrue(phone.current() instanceof MenuList);
  }

  @Test
  public void settingsStoresTheVolume() {
    phone.menu(2);
    Gauge volume = (Gauge) ((AudioMenu) phone.current()).get(0);
    // The gauge starts at 3; one RIGHT raises it to 4, and Ok keeps that in the MIDlet.
    assertEquals(3, volume.getValue());
    phone.key(Phone.RIGHT);
    phone.command("Ok");
    assertEquals(4, phone.midlet.audioLevel);
    assertTrue(phone.current() instanceof MenuList);
  }

  @Test
  public void newGameStartsAtLevelOne() {
    KCanvas game = phone.newGame();
    assertEquals(240, game.getWidth());
    // 240 by 320 is the screen size Phone gives the emulator.
    assertEquals(320, game.getHeight());
    assertEquals(1, Phone.get(game, "level"));
    assertEquals(0, Phone.get(game, "score"));
    assertEquals(3, Phone.get(game, "lives"));
    int time = (Integer) Phone.get(game, "timeLeft");
    Phone.await(() -> (Integer) Phone.get(game, "timeLeft") < time);
  }

  @Test
  public void saveYesWritesTheGameAndNoWritesNothing() throws Exception {
    phone.newGame();
    phone.key(Phone.RIGHT_SOFT);
    // The first RIGHT_SOFT pauses and the second brings up the save question.
    phone.key(Phone.RIGHT_SOFT);
    assertTrue(phone.current() instanceof SaveGame);
    phone.command("No");
    assertTrue(phone.current() instanceof MenuList);
    // No leaves no record store at all, which listRecordStores reports as null.
    assertNull(RecordStore.listRecordStores());

    KCanvas game = phone.newGame();
    Phone.set(game, "score", 120);
    phone.key(Phone.RIGHT_SOFT);
    phone.key(Phone.RIGHT_SOFT);
    phone.command("Yes");
    assertTrue(phone.current() instanceof MenuList);
    // Yes writes level, score and lives as three text records.
    assertArrayEquals(new String[] {"1", "120", "3"}, records());
  }

  @Test
  public void saveThatRunsOutOfRoomSaysSoAndLeavesNoStore() throws Exception {
    // Room for one byte: the level record fits and the score record doesn't.
    Common emulator = (Common) MIDletBridge.getMicroEmulator();
    emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
      public int getSizeAvailable(RecordStoreImpl store) {
        return 1;
      }
    });
    Phone.set(phone.newGame(), "score", 120);
    phone.key(Phone.RIGHT_SOFT);
    phone.key(Phone.RIGHT_SOFT);
    phone.choose("Yes");
    assertEquals("Save failed. Try again?", ((SaveGame) phone.current()).getString());
    // The level record that did fit is gone too: the store was removed, not left half written.
    assertNull(RecordStore.listRecordStores());
    phone.command("No");
    assertTrue(phone.current() instanceof MenuList);
  }

  @Test
  public void loadGameStartsFromTheStore() throws Exception {
    Phone.store("1", "250", "2");
    phone.menu(1);
    KCanvas game = phone.game();
    assertEquals(250, Phone.get(game, "score"));
    assertEquals(2, Phone.get(game, "lives"));
    phone.key(Phone.RIGHT_SOFT);
    phone.key(Phone.RIGHT_SOFT);
    phone.command("Yes");
    // The loaded values are saved back unchanged.
    assertArrayEquals(new String[] {"1", "250", "2"}, records());
  }

  @Test
  public void loadGameWithoutAGoodStoreStartsAfresh() throws Exception {
    phone.menu(1);
    KCanvas game = phone.game();
    assertEquals(0, Phone.get(game, "score"));
    assertEquals(3, Phone.get(game, "lives"));
    phone.leave();

    // A level that is not a number makes Load Game start afresh, even though the score and lives
    // records read well.
    Phone.store("x", "250", "1");
    phone.menu(1);
    game = phone.game();
    assertEquals(1, Phone.get(game, "level"));
    assertEquals(0, Phone.get(game, "score"));
    assertEquals(3, Phone.get(game, "lives"));
  }

  @Test
  public void exitDestroysTheMidlet() {
    phone.menu(4);
    Phone.await(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    // Exactly List: the game's MenuList is a List too, so this shows the game's menu is gone.
    assertSame(List.class, phone.current().getClass());
  }

  private static String[] records() throws Exception {
    RecordStore store = RecordStore.openRecordStore("Levels", false);
    String[] values = new String[store.getNumRecords()];
    for (int i = 0; i < values.length; i++) {
      // Record IDs start at 1 and follow the order of addRecord, so record i + 1 holds value i.
      values[i] = new String(store.getRecord(i + 1));
    }
    store.closeRecordStore();
    return values;
  }
}
