/*
 * Plays rounds of the game through Phone and checks its rules: walking, jumping, ducking, lift and
 * escalator, crates, bonuses, the thief, the clock and pause. A round starts from New Game or from
 * a store written for Load Game. The canvas's private fields are then read, set and awaited by
 * reflection. Fields change only between a RIGHT_SOFT press, which pauses, and a LEFT_SOFT press,
 * which resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.After;
import org.junit.Test;

public class GameplayTest {
  /**
   * JUnit makes a new instance for each test, so every test gets its own emulator and menu.
   */
  private Phone phone = new Phone();
  private KCanvas game;
  private Sprite cop;

  @After
  public void leave() {
    phone.leave();
  }

  @Test
  public void walkChangesColumnsUpToTheStoreEnds() {
    start();
    phone.display.keyPressed(Phone.LEFT);
    Phone.await(() -> column() == 1);
    phone.display.keyReleased(Phone.LEFT);
    assertTrue(game.policeDotX < 175);
    phone.display.keyPressed(Phone.RIGHT);
    Phone.await(() -> column() == 0);
    // RIGHT stays held a second after column 0 is reached; the column stays 0 and the cop's right
    // edge stays inside the 240-pixel screen.
    Phone.sleep(1000);
    phone.display.keyReleased(Phone.RIGHT);
    assertEquals(0, column());
    assertTrue(cop.getX() + cop.getWidth() <= 240);

    // Column 8 is the other end: holding LEFT there for a second neither changes the column nor
    // takes the cop past x 0.
    place(8, 1, 30);
    phone.hold(Phone.LEFT, 1000);
    assertEquals(8, column());
    assertTrue(cop.getX() >= 0);
  }

  @Test
  public void jumpLandsAndDuckStopsWalking() {
    start();
    phone.key(Phone.FIRE);
    Phone.await(() -> cop.getY() < 236);
    Phone.await(() -> !game.jumpTracker);
    // 236 is the bottom floor's y, 72 * 2 + 92, so the jump came back down where it began.
    assertEquals(236, cop.getY());

    phone.display.keyPressed(Phone.DOWN);
    phone.display.keyPressed(Phone.LEFT);
    // The first wait lets the duck take hold before x is sampled; the second shows that LEFT,
    // still held, no longer moves the cop.
    Phone.sleep(300);
    int x = cop.getX();
    Phone.sleep(300);
    assertEquals(1, cop.getFrame());
    assertEquals(x, cop.getX());
    phone.display.keyReleased(Phone.LEFT);
    phone.display.keyReleased(Phone.DOWN);
  }

  @Test
  public void liftCarriesTheCopAFloor() {
    start();
    place(4, 2, 111);
    Sprite lift = (Sprite) Phone.get(game, "lift");
    Phone.await(() -> (Byte) Phone.get(game, "liftPos") == 2 && lift.getFrame() == 0);
    phone.display.keyPressed(Phone.UP);
    Phone.await(() -> game.insideLift);
    phone.display.keyReleased(Phone.UP);
    Phone.await(() -> game.currentLevel == 1 && lift.getFrame() == 0);
    phone.display.keyPressed(Phone.DOWN);
    Phone.await(() -> !game.insideLift);
    phone.display.keyReleased(Phone.DOWN);
    // 164 is 72 * 1 + 92, the middle floor.
    assertEquals(164, cop.getY());
  }

  @Test
  public void escalatorCarriesTheCopUp() {
    start();
    place(8, 2, 200);
    phone.display.keyPressed(Phone.LEFT);
    Phone.await(() -> game.onEscalator);
    phone.display.keyReleased(Phone.LEFT);
    Phone.await(() -> !game.onEscalator);
    assertEquals(1, game.currentLevel);
    assertEquals(164, cop.getY());
  }

  @Test
  public void crateCostsFiveSecondsAndWantedRestartsTheRound() throws Exception {
    start();
    phone.display.keyPressed(Phone.LEFT);
    Phone.await(() -> column() == 1);
    phone.display.keyReleased(Phone.LEFT);
    int[] last = {time()};
    // Java reads last[0] before the assignment replaces it, so each poll compares the previous
    // time with the current one: 58 then 53 gives 5. Polls are 20 ms apart, so an ordinary
    // one-second tick never passes.
    Phone.await(() -> last[0] - (last[0] = time()) >= 5);
    phone.leave();

    load("3", "0", "3");
    place(1, 2, 10);
    phone.display.keyPressed(Phone.LEFT);
    Phone.await(() -> column() == 2);
    phone.display.keyReleased(Phone.LEFT);
    Phone.await(() -> "Ouch!!!".equals(Phone.get(game, "statusText")));
    // The round started over: the column is back to 0 and the clock back to 60.
    assertEquals(0, column());
    assertEquals(60, time());
  }

  @Test
  public void bonusesScoreOnceAndAThousandGivesALife() throws Exception {
    // A score of 950 plus the bag's 50 reaches 1000, which raises lives from 3 to 4.
    load("2", "950", "3");
    place(1, 1, 150);
    Sprite bag = ((Sprite[]) Phone.get(game, "bonuses"))[1];
    phone.display.keyPressed(Phone.LEFT);
    Phone.await(() -> score() == 1000);
    phone.display.keyReleased(Phone.LEFT);
    assertEquals(4, Phone.get(game, "lives"));
    // After another 300 ms the bag is hidden and the score has not grown, so it scored once.
    Phone.sleep(300);
    assertFalse(bag.isVisible());
    assertEquals(1000, score());

    place(3, 0, 150);
    phone.display.keyPressed(Phone.LEFT);
    Phone.await(() -> score() == 1100);
    phone.display.keyReleased(Phone.LEFT);
    // The second bonus adds 100; its bonusMap entry is cleared, and going further past 1000 gives
    // no further life.
    assertEquals(0, ((byte[][]) Phone.get(game, "bonusMap"))[1][3]);
    assertEquals(4, Phone.get(game, "lives"));
  }

  @Test
  public void catchingTheThiefEndsTheDemo() {
    start();
    place(0, 1, 0);
    Phone.await(() -> (Boolean) Phone.get(game, "finished"));
    assertEquals("End of Demo!!!", Phone.get(game, "endMessage"));
    // The score started at 0, so it now holds ten points per second left: 45 seconds give 450.
    assertEquals(time() * 10, score());
  }

  @Test
  public void timeOverCostsALifeAndTheLastEndsTheGame() throws Exception {
    start();
    // With the clock set to 0, one of three lives goes and the clock starts again at 60.
    setTime(0);
    Phone.await(() -> "Time Over".equals(Phone.get(game, "statusText")));
    assertEquals(2, Phone.get(game, "lives"));
    assertEquals(60, time());
    phone.leave();

    load("1", "0", "1");
    setTime(0);
    Phone.await(() -> (Boolean) Phone.get(game, "finished"));
    assertEquals("Game Over", Phone.get(game, "endMessage"));
  }

  @Test
  public void pauseStopsTheClock() {
    start();
    phone.key(Phone.RIGHT_SOFT);
    int time = time();
    Phone.sleep(1500);
    assertEquals(time, time());
    phone.key(Phone.LEFT_SOFT);
    Phone.await(() -> time() < time);
  }

  private void start() {
    started(phone.newGame());
  }

  private void load(String level, String score, String lives) throws Exception {
    Phone.store(level, score, lives);
    phone.menu(1);
    started(phone.game());
  }

  private void started(KCanvas canvas) {
    game = canvas;
    cop = (Sprite) Phone.get(game, "cop");
  }

  /**
   * Puts the cop on a floor (0 top, 2 bottom) of a column while the game is paused.
   */
  private void place(int column, int level, int x) {
    phone.key(Phone.RIGHT_SOFT);
    Phone.set(game, "column", (byte) column);
    Phone.set(game, "currentFloor", ((TiledLayer[]) Phone.get(game, "floors"))[
              ((byte[]) Phone.get(game, "floorOrder"))[column]]);
    game.currentLevel = (byte) level;
    // Floor 0 gives y 92, floor 1 gives 164 and floor 2 gives 236.
    cop.setPosition(x, 72 * level + 92);
    phone.key(Phone.LEFT_SOFT);
  }

  private void setTime(int time) {
    phone.key(Phone.RIGHT_SOFT);
    Phone.set(game, "timeLeft", time);
    phone.key(Phone.LEFT_SOFT);
  }

  private int column() {
    return (Byte) Phone.get(game, "column");
  }

  private int time() {
    return (Integer) Phone.get(game, "timeLeft");
  }

  private int score() {
    return (Integer) Phone.get(game, "score");
  }
}
