/*
 * Shows a form of fixed help text covering the goal, the number-key controls and the map. Its
 * single Back command returns to the main menu through displayMenu, which also drops the MIDlet's
 * reference to this form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class KeystoneHelp
  extends Form
  implements CommandListener {
  private MallPatrol midlet;
  private Command backCommand = new Command("Back", Command.BACK, 1);

  /**
   * Help screen.
   *
   * @param _midlet MallPatrol
   */
  public KeystoneHelp(MallPatrol _midlet) {
    super("Help");
    midlet = _midlet;
    String s =
        "Your aim is to catch the thief within the given time." +
        " Use 4,6 to move left and right. " +
        "Press 5 to jump. To enter the elevator press" +
        " 2 when the elevator door is open. " +
        "To exit elevator press 8 when the door is open." +
        " Press 8 to duck when a plane comes your way. " +
        "Jump over all other obstacles." +
        " The map at the bottom shows the position of the thief, the cop and the lift at all times. ";
    // A null label shows the help text with no heading above it.
    StringItem stringItem = new StringItem(null, s);
    append(stringItem);
    addCommand(backCommand);
    setCommandListener(this);
  }

  /**
   * Go to menulist.
   *
   * @param c Command
   * @param d Displayable
   */
  public void commandAction(Command c, Displayable d) {
    // Back is the only command added, so this test matches every command the form can send.
    if (c.getCommandType() == Command.BACK) {
      midlet.displayMenu();
    }
  }
}
