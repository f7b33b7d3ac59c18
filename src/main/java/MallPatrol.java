import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet manager
 *
 */
public class MallPatrol
  extends MIDlet {
  /**
   * startApp runs again when the app resumes from pause, so this flag stops a resume from
   * resetting to the menu.
   */
  private boolean started = false;
  public Display display;
  public int audioLevel;

  private MenuList menuList;
  private KeystoneHelp helpScreen;
  private KCanvas gameCanvas;
  private AudioMenu audioMenu;
  private SaveGame saveScreen;

  private Image mallImage;
  private Image policeImage;
  private Image liftImage;
  private Image escalatorImage;
  private Image railingImage;
  private Image thiefImage;
  private Image masterImage;
  private Image moneyImage;
  private Image briefcaseImage;

  public MallPatrol() {
    try {
      mallImage = Image.createImage("/mall.png");
      policeImage = Image.createImage("/police.png");
      liftImage = Image.createImage("/lift.png");
      escalatorImage = Image.createImage("/escalator.png");
      railingImage = Image.createImage("/railing.png");
      thiefImage = Image.createImage("/thief.png");
      masterImage = Image.createImage("/master.png");
      moneyImage = Image.createImage("/money.png");
      briefcaseImage = Image.createImage("/briefcase.png");
    }
    catch (Exception ioe) {
      System.out.println("Failed loading images");
    }
    // The default volume is the middle of the gauge's 0 to 5 range.
    audioLevel = 3;
  }

  /**
   * Initialize the MIDlet.
   */
  public void startApp() {
    if (!started) {
      display = Display.getDisplay(this);
      started = true;
      displayMenu();
    }
  }

  /**
   * Pause the MIDlet.
   */
  public void pauseApp() {}

  /**
   * Destroy the MIDlet.
   *
   * @param unconditional boolean
   */
  public void destroyApp(boolean unconditional) {}

  /**
   * Display the main menulist.
   */
  public void displayMenu() {
    // Drops the other screens before System.gc so their memory can be reclaimed before a new menu
    // is built.
    if (helpScreen != null) {
      helpScreen = null;
    }
    audioMenu = null;
    if (gameCanvas != null) {
      gameCanvas = null;
    }
    System.gc();
    menuList = new MenuList(this);
    display.setCurrent(menuList);
  }

  /**
   * Display the game screen.
   *
   * @param level Game level number
   * @param score Score so far
   * @param lives Lives left number
   */
  public void displayGame(int level, int score, int lives) {
    menuList = null;
    if (saveScreen != null) {
      saveScreen = null;
    }
    // The images are loaded once and shared by every game canvas, while the volume is copied in at
    // creation.
    gameCanvas = new KCanvas(this, mallImage, policeImage, liftImage, escalatorImage,
                             railingImage, thiefImage, masterImage,
                             moneyImage, briefcaseImage,
                             audioLevel, level, score, lives);
    display.setCurrent(gameCanvas);
  }

  /**
   * Display the help form.
   */
  public void displayHelp() {
    menuList = null;
    helpScreen = new KeystoneHelp(this);
    display.setCurrent(helpScreen);
  }

  /**
   * Display the settings form.
   */
  public void displaySettings() {
    menuList = null;
    audioMenu = new AudioMenu(this);
    display.setCurrent(audioMenu);
  }

  /**
   * Display the save screen.
   * @param level Current level number
   * @param score Current score
   * @param lives Current lives left number
   */
  public void displaySave(int level, int score, int lives) {
    // Waits 33 ms before showing the save alert, and an interrupted sleep is ignored.
    saveScreen = new SaveGame(level, score, lives, this);
    try {
      Thread.sleep(33);
    }
    catch (Exception e) {
    }
    display.setCurrent(saveScreen);
  }

  /**
   * Destroy the MIDlet.
   * Dereference variables before exiting.
   */
  public void exitApp() {
    // Clears image references before exiting, and destroyApp is called here because
    // notifyDestroyed does not call it.
    menuList = null;
    briefcaseImage = null;
    moneyImage = null;
    mallImage = null;
    policeImage = null;
    liftImage = null;
    escalatorImage = null;
    railingImage = null;
    thiefImage = null;
    masterImage = null;

    destroyApp(true);
    notifyDestroyed();
  }
}
