/*
 * Shows a form with an interactive volume gauge that edits the MIDlet's shared audioLevel field.
 * The constructor seeds the gauge from audioLevel, and Ok copies the gauge value back before
 * returning to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

public class AudioMenu
  extends Form
  implements CommandListener {
  private MallPatrol midlet;
  private Command okCommand = new Command("Ok", Command.OK, 1);
  private Gauge volumeGauge;

  /**
   * Audio controller form, which controls the audio level.
   *
   * @param _midlet MallPatrol
   */
  public AudioMenu(MallPatrol _midlet) {
    super("Volume Level");
    midlet = _midlet;
    // Interactive gauge ranging 0 to 5 whose value starts at 0, so setValue below is what shows
    // the current level (3 by default).
    volumeGauge = new Gauge("Volume", true, 5, 0);
    volumeGauge.setValue(midlet.audioLevel);
    volumeGauge.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER);
    append(volumeGauge);
    addCommand(okCommand);
    setCommandListener(this);
  }

  /**
   * Set audio level.
   *
   * @param c Command
   * @param d Displayable
   */
  public void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.OK) {
      // The new level takes effect only for game screens created after this point.
      midlet.audioLevel = volumeGauge.getValue();
      midlet.displayMenu();
    }
  }
}
