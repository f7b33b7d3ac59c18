import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

/**
 * Alert asking whether to store level, score and lives for Load Game.
 */
public class SaveGame
  extends Alert
  implements CommandListener {
  private Command yesCommand = new Command("Yes", Command.OK, 0);
  private Command noCommand = new Command("No", Command.CANCEL, 1);
  private MallPatrol midlet;
  private int level;
  private int score;
  private int lives;

  /**
   * Save game alert
   * @param level Current level number
   * @param score Current score
   * @param lives Current lives left number
   * @param _midlet MallPatrol
   */
  public SaveGame(int level, int score, int lives, MallPatrol _midlet) {
    super("Save");
    this.setString("Save Game?");
    this.addCommand(yesCommand);
    this.addCommand(noCommand);
    this.setCommandListener(this);
    this.level = level;
    this.score = score;
    this.lives = lives;
    midlet = _midlet;
  }

  /**
   * Perform command action
   * @param c Command
   * @param d Displayable
   */
  public void commandAction(Command c, Displayable d) {
    // No returns to the menu without saving.
    if (c.getCommandType() == Command.CANCEL) {
      midlet.displayMenu();
    }
    if (c.getCommandType() == Command.OK) {
      saveRecords();
    }
  }

  /**
   * Save level records.
   */
  private void saveRecords() {
    try {
      // Deleting first means the new store's records get IDs 1 to 3, and a failure when no store
      // exists is ignored.
      RecordStore.deleteRecordStore("Levels");
    } catch (Exception e) {
    }

    RecordStore rs = null;
    try {
      // Passing true creates the store, and passing false keeps other suites from writing to it.
      rs = RecordStore.openRecordStore("Levels", true, RecordStore.AUTHMODE_PRIVATE,
                                       false);
    } catch (Exception e) {
    }

    byte[] l, s, li;
    // Values are stored as decimal text, which loadGame reads back with Integer.parseInt.
    l = Integer.toString(level).getBytes();
    s = Integer.toString(score).getBytes();
    li = Integer.toString(lives).getBytes();

    boolean saved = false;
    try {
      // The add order sets the record IDs as level 1, score 2 and lives 3.
      rs.addRecord(l, 0, l.length);
      rs.addRecord(s, 0, s.length);
      rs.addRecord(li, 0, li.length);
      saved = true;
    }
    catch (Exception e) {
    }

    try {
      rs.closeRecordStore();
    }
    catch (Exception e) {
    }
    if (!saved) {
      // A store that failed to open or fill is dropped, so Load Game reads no part of a save, and
      // the alert stays to say so: Yes tries again and No returns to the menu.
      try {
        RecordStore.deleteRecordStore("Levels");
      }
      catch (Exception e) {
      }
      setString("Save failed. Try again?");
      return;
    }
    // The menu is shown once the game is saved.
    midlet.displayMenu();
  }

}
