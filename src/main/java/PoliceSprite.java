import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Policeman sprite slot
 *
 */
public class PoliceSprite
  extends Sprite {
  private KCanvas canvas;
  /**
   * Frames 0, 1 and 2 are used for standing, ducking and jumping, and frames 3 to 5 for walking.
   */
  private int[] walk = {
      3, 4, 5, 3
  };

  public boolean isJumping;
  private byte animating;
  private byte vertSpeedMod;
  private byte jumpTimer;
  private byte onEsc; //frames counted between escalator steps

  /**
   * Policeman sprite
   *
   * @param i Image
   * @param w int
   * @param h int
   * @param _canvas KCanvas
   */
  public PoliceSprite(Image i, int w, int h, KCanvas _canvas) {
    super(i, w, h);
    canvas = _canvas;
    isJumping = false;
    this.setFrameSequence(walk);
    animating = 0;
    vertSpeedMod = -5;
    jumpTimer = 0;
    onEsc = 0;
  }

  /**
   * Perform a jump for the policeman.
   */
  public void jumpCop() {
    if (!isJumping) {
      isJumping = true;
      setFrameSequence(null);
      setFrame(2);
    }
    // Each call is one tick, with moves of -12, -9 and so on up to +12, summing to 0, so on tick
    // 10 the cop lands where he started.
    jumpTimer++;
    if (jumpTimer < 10) {
      vertSpeedMod++;
      move(0, 3 * vertSpeedMod);
    }
    else {
      finishJump();
    }
  }

  /**
   * Finish the jump.
   */
  public void finishJump() {
    jumpTimer = 0;
    vertSpeedMod = -5;
    isJumping = false;
    animating = 0;
    // Clears the canvas's jump flag as well, so a jump ended early still leaves both sides
    // consistent.
    canvas.jumpTracker = false;
  }

  /**
   * Have the policeman duck.
   */
  public void duckCop() {
    setFrameSequence(null);
    setFrame(1);
  }

  /**
   * Reset the cop to walk and stand animations
   * @param walking boolean
   */
  public void reset(boolean walking) {
    if (!walking) {
      this.setFrameSequence(null);
      setFrame(0);
      animating = 0;
    }
    else {
      // setFrameSequence restarts at its first frame, so the flag stops repeated calls from
      // freezing the walk.
      if (animating == 0) {
        animating = 1;
        setFrameSequence(walk);
      }
    }
  }

  /**
   * Have the cop ride the escalator and move him to the side.
   * @param dir horizontal direction of the escalator
   * @param depth escalator depth
   */
  public void escalatorCop(int dir, int depth) {
    setFrameSequence(null);
    setFrame(0);
    // Every third call he steps 13 px sideways and 6 px up until his top reaches depth minus
    // height.
    if (this.getY() > depth - this.getHeight()) {
      onEsc++;
      if (onEsc > 2) {
        move(dir * 13, -6);
        onEsc = 0;
      }
    }
    else {
      // On arrival he is snapped to stand 8 px above depth, and the map dot and current level are
      // updated once.
      setPosition(this.getX(), depth - 8 - getHeight());
      canvas.policeDotY -= 10;
      canvas.policeDotX += 11 * dir;
      canvas.onEscalator = false;
      canvas.currentLevel--;
    }
  }

}
