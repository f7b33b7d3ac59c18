import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * Main menulist form
 *
 */
public class MenuList
  extends List
  implements CommandListener {
  private MallPatrol midlet;
  private Command selectCommand = new Command("Select", Command.OK, 0);

  /**
   * Constructs main menulist with all the items.
   *
   * @param _midlet MallPatrol
   */
  public MenuList(MallPatrol _midlet) {
    // In an IMPLICIT list the selected index picks the action, so the switch in commandAction
    // depends on this append order.
    super("Menu", List.IMPLICIT);
    append("New Game", null);
    append("Load Game", null);
    append("Settings", null);
    append("Help", null);
    append("Exit", null);
    // Selection arrives as this OK-type command instead of the default select command.
    setSelectCommand(selectCommand);
    setCommandListener(this);
    midlet = _midlet;
  }

  /**
   * Perform an action if a menu item is selected,
   * or exit the game.
   *
   * @param c Command
   * @param d Displayable
   */
  public void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.OK) {
      switch (getSelectedIndex()) {
        case 0:
          // A new game starts at level 1, score 0 with 3 lives, which are the same defaults
          // loadGame uses.
          midlet.displayGame(1, 0, 3);
          break;
        case 1:
          loadGame();
      break;
        case 2:
          midlet.displaySettings();
          break;
        case 3:
          midlet.displayHelp();
          break;
        case 4:
          midlet.exitApp();
          break;
      }
    }
    if (c.getCommandType() == Command.EXIT) {
      midlet.exitApp();
    }
  }

  /**
   * Load saved game record store
   */
  private void loadGame() {
    // These defaults are kept when there is no save or a record fails to read or parse.
    int level = 1;
    int score = 0;
    int lives = 3;
    RecordStore rs = null;

    try {
      // Passing false means a missing store throws, leaving rs null and starting a default game.
      rs = RecordStore.openRecordStore("Levels", false);
    }
    catch (Exception e) {
    }

    if (rs != null) {
      try {
        // Records 1, 2 and 3 hold level, score and lives as decimal text, in the order SaveGame
        // adds them.
        byte[] d = new byte[rs.getRecordSize(1)];
        int len = rs.getRecord(1, d, 0);
        String str = new String(d, 0, len);
        level = Integer.parseInt(str);

        d = new byte[rs.getRecordSize(2)];
        len = rs.getRecord(2, d, 0);
        str = new String(d, 0, len);
        score = Integer.parseInt(str);

        d = new byte[rs.getRecordSize(3)];
        len = rs.getRecord(3, d, 0);
        str = new String(d, 0, len);
        lives = Integer.parseInt(str);
      }
      catch (Exception e) {
      }

      // The store is closed even when reading failed partway through.
      try {
        rs.closeRecordStore();
      }
      catch (Exception e) {
      }
    }
    midlet.displayGame(level, score, lives);
  }
}
