/*
 * Stand-in for MicroEmulator 2.0.4's Sprite, loaded ahead of microemu-midp by the start command and
 * the tests and left out of the MIDlet JAR. The emulator's pixel-level collidesWith reads the wrong
 * part of the image and throws as soon as two sprites overlap, which stops the game thread.
 * Only the members the game calls; the reference pixel is always 0,0 and the transform is
 * TRANS_NONE or TRANS_MIRROR.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite only as the game uses it, without MIDP's argument checks. Unlike MIDP's Sprite, it
 * accepts without complaint frame sizes that do not divide the image, an empty or out-of-range
 * frame sequence, and a collision rectangle of negative size.
 */
public class Sprite
  extends Layer {
  public static final int TRANS_NONE = 0;
  public static final int TRANS_MIRROR = 2;

  private Image image;
  private int frameWidth;
  private int frameHeight;
  private int[] sequence;
  private int index;
  private int transform = TRANS_NONE;
  private int collX, collY, collWidth, collHeight;

  public Sprite(Image image) {
    this(image, image.getWidth(), image.getHeight());
  }

  public Sprite(Image image, int frameWidth, int frameHeight) {
    super(0, 0, frameWidth, frameHeight, true);
    this.image = image;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    defineCollisionRectangle(0, 0, frameWidth, frameHeight);
    setFrameSequence(null);
  }

  /**
   * A null sequence is every frame of the image in order; either way the sequence starts over.
   */
  public void setFrameSequence(int[] sequence) {
    if (sequence == null) {
      int count = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
      sequence = new int[count];
      for (int i = 0; i < count; i++) {
        sequence[i] = i;
      }
    }
    this.sequence = sequence;
    index = 0;
  }

  public void setFrame(int index) {
    if (index < 0 || index >= sequence.length) {
      throw new IndexOutOfBoundsException();
    }
    this.index = index;
  }

  public final int getFrame() {
    return index;
  }

  public void nextFrame() {
    index = (index + 1) % sequence.length;
  }

  public void defineCollisionRectangle(int x, int y, int width, int height) {
    collX = x;
    collY = y;
    collWidth = width;
    collHeight = height;
  }

  /**
   * The reference pixel (0,0) keeps its place on screen: mirrored, the image lies left of it.
   */
  public void setTransform(int transform) {
    int refX = getX() + (this.transform == TRANS_MIRROR ? frameWidth : 0);
    this.transform = transform;
    setPosition(refX - (transform == TRANS_MIRROR ? frameWidth : 0), getY());
  }

  public final boolean collidesWith(Sprite s, boolean pixelLevel) {
    if (!isVisible() || !s.isVisible()) {
      return false;
    }
    int left = Math.max(collLeft(), s.collLeft());
    int top = Math.max(getY() + collY, s.getY() + s.collY);
    int right = Math.min(collLeft() + collWidth, s.collLeft() + s.collWidth);
    int bottom = Math.min(getY() + collY + collHeight, s.getY() + s.collY + s.collHeight);
    if (left >= right || top >= bottom) {
      return false;
    }
    if (!pixelLevel) {
      return true;
    }
    int w = right - left;
    int h = bottom - top;
    int[] mine = pixels(left, top, w, h);
    int[] theirs = s.pixels(left, top, w, h);
    for (int i = 0; i < w * h; i++) {
      if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
        return true;
      }
    }
    return false;
  }

  public final void paint(Graphics g) {
    if (isVisible()) {
      g.drawRegion(image, frameX(), frameY(), frameWidth, frameHeight, transform, getX(), getY(),
                   Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Screen x of the collision rectangle's left edge, as transformed.
   */
  private int collLeft() {
    return getX() + (transform == TRANS_MIRROR ? frameWidth - collX - collWidth : collX);
  }

  private int frameX() {
    return (sequence[index] % (image.getWidth() / frameWidth)) * frameWidth;
  }

  private int frameY() {
    return (sequence[index] / (image.getWidth() / frameWidth)) * frameHeight;
  }

  /**
   * The ARGB pixels of the current frame that lie under a screen rectangle, row by row as on
   * screen.
   */
  private int[] pixels(int x, int y, int w, int h) {
    int localX = x - getX();
    int[] argb = new int[w * h];
    if (transform == TRANS_MIRROR) {
      localX = frameWidth - localX - w;
    }
    image.getRGB(argb, 0, w, frameX() + localX, frameY() + y - getY(), w, h);
    if (transform == TRANS_MIRROR) {
      for (int row = 0; row < h; row++) {
        for (int i = 0; i < w / 2; i++) {
          int t = argb[row * w + i];
          argb[row * w + i] = argb[row * w + w - 1 - i];
          argb[row * w + w - 1 - i] = t;
        }
      }
    }
    return argb;
  }
}
