import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Obstacle
  extends Sprite {
  private boolean bobbing;
  private byte bobTimer;
  private byte verticalSpeed;
  private int startX;
  private int speed;
  private int direction; //-1 = left, 1 = right

  /**
   * Blueprint for making new obstacles
   *
   * @param _image Image
   * @param _bobbing boolean
   * @param _speed int
   */
  public Obstacle(Image _image, boolean _bobbing, int _speed) {
    // The sprite image is split into frames 38 wide and 24 high.
    super(_image, 38, 24);
    bobbing = _bobbing;
    speed = _speed;
  }

  /**
   * Initialize this obstacle so it starts moving to the side.
   *
   * @param depth int
   * @param x int
   * @param movingRight boolean
   */
  public void resetObstacle(int depth, int x, boolean movingRight) {
    verticalSpeed = -5;
    bobTimer = 0;
    startX = x;
    if (movingRight) {
      direction = 1;
      setTransform(Sprite.TRANS_NONE);
    }
    else {
      direction = -1;
      setTransform(Sprite.TRANS_MIRROR);
    }
    // The bottom sits 8 px above depth, and frame 1 is raised a further 5/4 height, which is 30 px
    // for a height of 24.
    setPosition(startX, depth - 8 - getHeight());
    if (getFrame() == 1) {
      move(0, -5 * getHeight() / 4);
    }
  }

  /**
   * Update the position of the obstacle, wrapping it around
   * when it leaves the screen.
   */
  public void updateObstacle() {
    // Over one 10-tick cycle the vertical steps go from -4 to +4 and sum to 0, so bobbing returns
    // to the start height.
    if (bobbing) {
      bobTimer++;
      if (bobTimer < 10) {
        verticalSpeed++;
        move(0, verticalSpeed);
      }
      else {
        bobTimer = 0;
        verticalSpeed = -5;
      }
    }
    move(speed * direction, 0);
    switch (direction) {
      case -1:
        // Assumes a screen 240 px wide, so a sprite fully off one side reappears beyond the other.
        if (getX() < -getWidth()) {
          setPosition(240 + getWidth(), getY());
        }
        break;
      case 1:
        if (getX() > 240 + getWidth()) {
          setPosition(-getWidth(), getY());
        }
        break;
    }
  }

}
