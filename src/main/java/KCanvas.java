/*
 * Runs a timed chase game on a full-screen GameCanvas: the player's sprite (cop) walks through
 * nine screen-wide columns, rides a lift or escalators between three levels, dodges obstacles and
 * collects bonuses while trying to touch the automatically moving thief sprite. The first
 * showNotify builds everything in init() and starts a thread whose run() loop calls update() and
 * then render() each frame. update() reports outcomes through shared flags: respawn makes run()
 * call resetRound(), menuOpen stops updates until keyPressed resumes, and finished ends the loop
 * so hideNotify can release resources. Sounds share one midiPlaying flag that playSound sets and
 * playerUpdate clears.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements Runnable for the game thread that init() starts last, and PlayerListener so that
 * playerUpdate can allow a new sound once the current clip stops.
 */
public class KCanvas extends GameCanvas implements Runnable, PlayerListener
{
  //game engine
  private MallPatrol game;
  /**
   * Milliseconds run() sleeps each frame before rendering, whether or not the game is paused.
   */
  private long frameDelay;
  private boolean finished, started;      //exit fl, init fl
  /**
   * These three flags are public, and init() passes this canvas to the PoliceSprite constructor.
   */
  public boolean jumpTracker,            //is cop jumping 
          insideLift, onEscalator;
  /**
   * levelChanged is raised by moveCop when the cop crosses into another column and is consumed
   * once by update(), which then places that column's obstacle; fromLeft decides which screen edge
   * that obstacle starts from.
   */
  private boolean levelChanged, fromLeft,      //column changed fl, column entered from left fl
          respawn,                     //round restart pending fl
          midiSupported, midiPlaying;  //midi support fl, sound playing fl
  /**
   * menuOpen skips update() in run() while rendering goes on and draws the status overlay; ouch is
   * set by checkObstacleHit only for the wanted obstacle and makes update() end the round.
   */
  private boolean menuOpen, ouch;      //paused fl, hit by wanted obstacle fl
  private LayerManager layers;
  private String endMessage;           //game over msg
  private String rightKeyText;
  private String statusText;
  
  private Image tileImage, 
                copImage,       //cop anim
                liftImage,      //lift door
                escalatorImage, //moving
                escalatorBaseImage,
                thiefImage,     //thief anim
                obstacleImage,
                mapImage,
                coinImage,
                bagImage;
  /**
   * Five players indexed 0 positive, 1 jump, 2 catch, 3 fail, 4 beep; they are created only when
   * MIDI is supported and the sound level is not zero.
   */
  private Player[] players;
  //level
  private TiledLayer currentFloor;
  /**
   * One tiled layout per floors index; floorOrder maps each of the nine columns to one of these
   * five layouts.
   */
  private TiledLayer[] floors = new TiledLayer[HEIGHT_LEVELS];
  public int testing;
  /**
   * canvasHeight is read in showNotify after switching to full screen and before init() lays
   * anything out; liftMarkerY is the y of the lift marker on the minimap and moves 10 px per lift
   * step.
   */
  private int canvasHeight,
              score,          //p score
              thiefDir,
              thiefX, thiefY, verticalDir, 
              liftMarkerY;
  /**
   * Minimap position of the cop: X changes by one pixel per moveCop step, Y by a third of the map
   * height each time the lift carries the cop.
   */
  public int policeDotX, policeDotY;
  /**
   * level selects both the obstacle table and the bonusMap row (level-1); nextLifeScore is the
   * score at which the next extra life is given.
   */
  private int level, lives,
              timeLeft, //for draw time
              soundLevel,
              nextLifeScore;
  private PoliceSprite cop;
  /**
   * escalators and escalatorBases are indexed by level: 0 upper, 1 middle, 2 lower.
   */
  private Sprite[] escalators = new Sprite[NUM_ESCALATORS],
                    escalatorBases = new Sprite[NUM_ESCALATORS];
  private Sprite lift, thief;
  private Sprite[] bonuses = new Sprite[NUM_BONUSES];
  /**
   * obstacles is indexed by the PLAN_ constants; activeObstacle is the one placed in the current
   * column and secondObstacle is the extra barrel used only for PLAN_OIL.
   */
  private Obstacle[] obstacles = new Obstacle[NUM_PLANS];
  private Obstacle activeObstacle, secondObstacle;

  /**
   * Column indexes: a round starts in COL_L2R (0), COL_R2L (8) is the last reachable column and
   * the lift is shown only in COL_LIFT (4).
   */
  private final static byte COL_L2R = 0, COL_R2L = 8, COL_LIFT = 4;
  private final static int HEIGHT_LEVELS = 5;
  private final static int NUM_ESCALATORS = 3;      
  private final static int NUM_BONUSES = 2;
  private final static int NUM_PLANS = 4;
  /**
   * PLAN values index the obstacles array and also pick the frame of obstacleImage; obstacleMap
   * uses NUM_PLANS+1 (5) for "no obstacle".
   */
  private final static byte PLAN_BOX = 0, 
                            PLAN_WANT = 1,   //Wanted
                            PLAN_AL = 2,     //Action Limit
                            PLAN_OIL = 3;
  /**
   * Counts shown frames; run() calls System.gc() and resets it every 11th frame, so the byte never
   * overflows.
   */
  private byte frameCounter;
  /**
   * Maps column 0..8 to a floors index, mirrored around the lift column: columns 1 and 5 both use
   * floors[1], column 4 uses floors[4].
   */
  private byte[] floorOrder = { 0,1,2,3,4,1,2,3,0 };
  /**
   * Indexed [column][currentLevel]: nine columns by three levels.
   */
  private byte[][] obstacleMap = new byte[COL_R2L+1][NUM_PLANS-1];//1ST COLUMN IS NOT USED
  /**
   * Indexed [level-1][column]; filled only in init() and zeroed entry by entry as bonuses are
   * collected.
   */
  private byte[][] bonusMap = new byte[6][COL_R2L+1];
  private byte column;
  private byte animTick;
  private byte timeTick;
  /**
   * liftPos is 0, 1 or 2; updateLift reverses liftDir when it is 0 or 2, so the lift bounces
   * between the levels.
   */
  private byte liftPos, liftTick, thiefTick;
  private byte liftDir;  //can be 1 or -1, for going up or down
  /**
   * 0 is the top level, 1 the middle and 2 the bottom; resetRound sets 2, and in this class only
   * updateLift changes it afterwards.
   */
  public byte currentLevel; //level index

  /**
   * Only stores the arguments and defaults; building is left to init(), which showNotify runs on
   * the first show once full-screen mode and canvasHeight are set.
   */
  public KCanvas(MallPatrol game, Image tileImage, Image copImage,
    Image liftImage, Image escalatorImage, Image escalatorBaseImage, Image thiefImage, 
    Image obstacleImage, Image coinImage, Image bagImage, int soundLevel, int level, int score, int lives)
  {
    // GameCanvas(true) suppresses key events for the game action keys, so movement is read through
    // getKeyStates in update(), while the soft keys still reach keyPressed.
    super(true);
    started = false;

    this.game = game;

    this.tileImage = tileImage;
    this.copImage = copImage;
    this.liftImage = liftImage;
    this.escalatorImage = escalatorImage;
    this.escalatorBaseImage = escalatorBaseImage;
    this.thiefImage = thiefImage;
    this.obstacleImage = obstacleImage;
    this.coinImage = coinImage;
    this.bagImage = bagImage;

    frameDelay = 33; /** 33 = 1000 / 30fps **/

    this.level = level;
    this.score = score;
    this.lives = lives;
    this.soundLevel = soundLevel;

    respawn = false;
    midiPlaying = false;
    endMessage = "Game Over";          //game over msg
    nextLifeScore = 0;             //score for the next extra life

    statusText = " ";           //message shown while the menu is open
    menuOpen = false;             //menu closed
  }
  private void init()
  {
    try
    {
      mapImage = Image.createImage("/map.png");
    }
    catch(IOException e){}
    // Floors are built first because the currentFloor position is read by the bonus and round
    // setup below.
    buildFloors();
    currentFloor = floors[COL_L2R];

    System.gc();
    cop = new PoliceSprite(copImage, 18, 36, this);

    thief = new Sprite(thiefImage, 16, 32);
    int[] thiefSeq = { 0,1 };
    thief.setFrameSequence(thiefSeq);

    lift = new Sprite(liftImage, 48, 72);
    lift.setFrame(2); //door closed
    // Narrows the lift's collision box by 6 px on each side, so the cop must overlap the central
    // 36 px of its 48 px width to enter.
    lift.defineCollisionRectangle(6, 0, lift.getWidth()-2*6, lift.getHeight());

    for(int i=0; i < NUM_ESCALATORS; i++)
    {
      escalators[i] = new Sprite(escalatorImage, 142, 62);
      int[] escSeq = { 0,1 };
      escalators[i].setFrameSequence(escSeq);
      // All three escalators start centred at y 134, which is the middle level's position.
      escalators[i].setPosition((getWidth() - escalators[i].getWidth()) / 2, 134);
    }
    //upper escalator
    escalators[0].setTransform(Sprite.TRANS_MIRROR);
    // The mirror transform flips a sprite around its reference pixel (here the top-left corner),
    // so moving it right by its own width puts the image back over the same area; -72 raises it
    // one level, three 24 px cells.
    escalators[0].move(escalators[0].getWidth(), -72);
    //lower escalator
    escalators[2].setTransform(Sprite.TRANS_MIRROR);
    escalators[2].move(escalators[2].getWidth(), 72);
    
    //escalator bases
    for(int i=0; i < NUM_ESCALATORS; i++)
    {
      escalatorBases[i] = new Sprite(escalatorBaseImage);
      // Bases are aligned with the bottom of the middle escalator, then the upper and lower ones
      // get the same mirror and ±72 shift as their escalators.
      escalatorBases[i].setPosition((getWidth() - escalatorBases[i].getWidth()) / 2,
                        escalators[1].getY()+ escalators[1].getHeight()-escalatorBases[i].getHeight());
    }

    //upper escalator base
    escalatorBases[0].setTransform(Sprite.TRANS_MIRROR);
    escalatorBases[0].move(escalatorBases[0].getWidth(), -72);
    //lower escalator base
    escalatorBases[2].setTransform(Sprite.TRANS_MIRROR);
    escalatorBases[2].move(escalatorBases[2].getWidth(), 72);

    obstacles[PLAN_BOX] = new Obstacle(obstacleImage, true, 3);
    obstacles[PLAN_BOX].setFrame(PLAN_BOX);   //crates
    obstacles[PLAN_BOX].setVisible(false);

    obstacles[PLAN_WANT] = new Obstacle(obstacleImage, false, 8);
    obstacles[PLAN_WANT].setFrame(PLAN_WANT); //wanted
    obstacles[PLAN_WANT].setVisible(false);

    obstacles[PLAN_AL] = new Obstacle(obstacleImage, false, 8);
    obstacles[PLAN_AL].setFrame(PLAN_AL);     //action limit
    obstacles[PLAN_AL].setVisible(false);

    obstacles[PLAN_OIL] = new Obstacle(obstacleImage, false, 0);
    obstacles[PLAN_OIL].setFrame(PLAN_OIL);   //oil barrel
    obstacles[PLAN_OIL].setVisible(false);

    secondObstacle = new Obstacle(obstacleImage, false, 0);
    secondObstacle.setFrame(PLAN_OIL);
    secondObstacle.setVisible(false);

    // LayerManager.append puts each new layer behind the ones already added, so the escalator
    // bases are drawn over the cop while obstacles, the lift and the bonuses are drawn behind him.
    layers = new LayerManager();
    layers.setViewWindow(0, 0, getWidth(), canvasHeight);
    //layers - inserted at front first
    for(int i = 0; i < NUM_ESCALATORS; i++)
    {
      layers.append(escalatorBases[i]);
    }

    layers.append(cop);
    layers.append(thief);
    layers.append(secondObstacle);

    for( int i = 0; i < NUM_ESCALATORS; i++)
    {
      layers.append(escalators[i]);
      layers.append(obstacles[i]);
    }

    layers.append(obstacles[PLAN_OIL]);
    layers.append(lift);

    // Only the middle escalator shows in the starting column; update() switches them per column on
    // every frame.
    escalators[0].setVisible(false);
    escalators[2].setVisible(false);

    escalatorBases[0].setVisible(false);
    escalatorBases[2].setVisible(false);

    bonuses[0] = new Sprite(coinImage);
    bonuses[1] = new Sprite(bagImage);
    for(int i=0; i < NUM_BONUSES; i++)
    {
      layers.append(bonuses[i]);
      bonuses[i].setPosition((getWidth()-bonuses[i].getWidth())/2, currentFloor.getY());
      bonuses[i].setVisible(false);
    }
    bonuses[0].move(0, 4 * currentFloor.getCellHeight()-bonuses[0].getHeight()-8);
    bonuses[1].move(0, 7 * currentFloor.getCellHeight()-bonuses[1].getHeight()-8);
    //bonus per level and column: 0 none, 1 coin, 2 bag
    byte[][] map = {{0,0,1,0,0,0,1,0,0},{0,2,0,1,0,1,0,2,0},
                    {0,1,2,0,0,0,2,1,0},{0,0,2,1,0,1,2,0,0},
                    {0,1,0,2,0,2,0,1,0},{0,2,1,0,0,0,1,2,0}};
    for(int i=0; i < 6; i++)
    {
      for(int j=0; j <= COL_R2L; j++)
      {
        bonusMap[i][j] = map[i][j];
      }
    }

    // Raises the target past the current score in 1000 steps: score 2350 gives 3000, score 0 gives
    // 1000 and score 1000 gives 2000, because of the <=.
    while(nextLifeScore <= score)
    {
      nextLifeScore += 1000;//score needed for the next extra life
    }
    // resetRound needs the cop, lift, thief, floors and mapImage created above.
    resetRound();
    initSound();
    //start the thread
    // The thread starts last, so run() never sees unbuilt layers or sounds.
    new Thread(this).start();
  }

  /**
   * Puts the sprites and counters back for a new round in column 0 with 60 time units; score,
   * lives and level are kept. Called by init() and by run() whenever respawn is set.
   */
  private void resetRound()
  {
    timeLeft = 60;
    if(activeObstacle != null)
    {
      activeObstacle.setVisible(false);
      secondObstacle.setVisible(false);
    }
    currentFloor = floors[COL_L2R];
    // The minimap's top is the floor's bottom plus half of the space left below it after the map
    // height, the same formula render() uses to draw the map; the marker sits a third of the map
    // lower. Example: canvas 320, floor bottom 280, map 30 px gives map top 285, marker 295,
    // thiefY 300 and policeDotY 310.
    liftMarkerY = currentFloor.getY()+currentFloor.getHeight()+
                                ((canvasHeight-currentFloor.getY()-currentFloor.getHeight())-
                                mapImage.getHeight())/2+
                                mapImage.getHeight()/3;
    thiefY = liftMarkerY + mapImage.getHeight()/6;
    policeDotY = liftMarkerY + (mapImage.getHeight()/3)+ mapImage.getHeight()/6;
    cop.setVisible(true);
    cop.reset(false);
    // Horizontally centred, with the feet 8 px above the floor layer's bottom edge, which is the
    // bottom level (currentLevel 2).
    cop.setPosition((getWidth()/2),
            currentFloor.getY()+currentFloor.getHeight()-8-cop.getHeight());
    // The lift starts in column 4's cell x, with its top one cell plus 72 px below the floor top,
    // so its 72 px height ends 7 cells down on the middle level, matching liftPos 1.
    lift.setPosition(COL_LIFT * currentFloor.getCellWidth(), currentFloor.getY()+currentFloor.getCellHeight()+72);
    // The thief sprite starts far to the left on the middle-level line; moveCop shifts it by one
    // screen width whenever the column changes, so it appears only when the cop reaches its
    // column.
    thief.setPosition(-840, currentFloor.getY() + 7*currentFloor.getCellHeight()-8-thief.getHeight());
    thief.setTransform(Sprite.TRANS_NONE);

    rightKeyText = "Pause";

    jumpTracker = false;
    insideLift = false;
    onEscalator = false;
    levelChanged = false;
    fromLeft = true;

    column = COL_L2R;
    liftPos = 1;
    liftTick = 0;
    liftDir = 1;
    animTick = 0;
    currentLevel = 2;
    timeTick = 0;
    thiefTick = 0;
    thiefDir = 1;
    verticalDir = -1;
    thiefX = 95;
    policeDotX = 175;
    // Reloads the obstacle table because level may have changed after a catch.
    loadObstacleMap(level);

    ouch = false;
  }

  private void initSound()
  {
    //check for sound capabilities
    String contTypes[];
    // getSupportedContentTypes(null) lists the content types for every protocol, so any
    // "audio/midi" entry enables sound.
    contTypes=Manager.getSupportedContentTypes(null);//any protocol
    midiSupported = false;
    for(int i= 0; i < contTypes.length; i++)
    {
      if(contTypes[i].equalsIgnoreCase("audio/midi"))
      {
        //at least our player is midi sound capable
        midiSupported = true;
        break;
      }
    }
    //now check if sound is on
    if(soundLevel == 0)
    {
      midiSupported = false;
    }
    //test sound capabilities
    if(midiSupported)
    {
      // Any IOException or MediaException while preparing a player turns all sound off, and
      // playSound then returns at once.
      try //prepare sounds
      {
        // The level is scaled twice before use: soundLevel 1 becomes 20, and each VolumeControl
        // gets 3 * 20 = 60.
        soundLevel *= 20;
        players = new Player[5];//positive, jump, catch, fail, beep
        InputStream midiInput;
        //player 1: positive
        midiInput = getClass().getResourceAsStream("/positive.mid");
        players[0] = Manager.createPlayer(midiInput, "audio/midi");
        players[0].realize();
        VolumeControl volumeControl;
        volumeControl = (VolumeControl) players[0].getControl("VolumeControl");
        // set volume up
        if (volumeControl != null)
        {
          volumeControl.setLevel(3 * soundLevel);
        }

        //player 2: jump
        midiInput = getClass().getResourceAsStream("/jump.mid");
        players[1] = Manager.createPlayer(midiInput, "audio/midi");
        players[1].realize();
        volumeControl = (VolumeControl) players[1].getControl("VolumeControl");
        // set volume up
        if (volumeControl != null)
        {
          volumeControl.setLevel(3 * soundLevel);
        }

        //player 3: catch
        midiInput = getClass().getResourceAsStream("/catch.mid");
        players[2] = Manager.createPlayer(midiInput, "audio/midi");
        players[2].realize();
        volumeControl = (VolumeControl) players[2].getControl("VolumeControl");
        // set volume up
        if (volumeControl != null)
        {
          volumeControl.setLevel(3 * soundLevel);
        }

        //player 4: fail
        midiInput = getClass().getResourceAsStream("/fail.mid");
        players[3] = Manager.createPlayer(midiInput, "audio/midi");
        players[3].realize();
        volumeControl = (VolumeControl) players[3].getControl("VolumeControl");
        // set volume up
        if (volumeControl != null)
        {
          volumeControl.setLevel(3 * soundLevel);
        }
      
        //player 5: beep
        byte[] tone = {ToneControl.VERSION, 1,
                       ToneControl.TEMPO, 30, 
                       ToneControl.BLOCK_START, 0,
                       ToneControl.C4, 32,
                       ToneControl.BLOCK_END, 0,
                       ToneControl.PLAY_BLOCK, 0};

        players[4] = Manager.createPlayer("device://tone");
        players[4].realize();
        ToneControl tc = (ToneControl) players[4].getControl("ToneControl");
        tc.setSequence(tone);
        volumeControl = (VolumeControl) players[4].getControl("VolumeControl");

        // set volume up
        if (volumeControl != null)
        {
          volumeControl.setLevel(3 * soundLevel);
        }

        // Every player reports to playerUpdate, which clears midiPlaying when a clip stops or
        // ends.
        for( int i = 0; i < 5; i++)
        {
          players[i].addPlayerListener(this);
        }
      }catch(IOException e){ midiSupported = false; }
      catch(MediaException e){ midiSupported = false; }
    }
  }

  /**
   * Starts one clip by index; a request is dropped while sound is off or while another clip is
   * still marked as playing.
   */
  private void playSound(int which)// index in player [] array
  {
    if(!midiSupported || midiPlaying)
    {
      return;
    }

    // Players below PREFETCHED are realized and prefetched first; failures here are ignored and
    // start() is tried anyway.
    if(players[which].getState() < Player.PREFETCHED)
    {
      try
      {
        players[which].realize();
        players[which].prefetch();
      }catch(MediaException e){}
    }

    try
    {
      players[which].start();
      // Stays true until playerUpdate sees STOPPED or END_OF_MEDIA; if start() fails the flag
      // stays false.
      midiPlaying = true;
    }
    catch(MediaException e){ midiPlaying = false; }
  }

  /**
   * Only STOPPED and END_OF_MEDIA matter; any other player event leaves midiPlaying as it is.
   */
  public void playerUpdate(Player player, String event, Object eventData)
  {
    if(event.equalsIgnoreCase(PlayerListener.STOPPED) ||
       event.equalsIgnoreCase(PlayerListener.END_OF_MEDIA))
    {
      midiPlaying = false;
    }
  }

//obstacle per column and floor; 5 means no obstacle
private void loadObstacleMap(int level)
{
  // Copies the level's 9 x 3 table into obstacleMap[column][level]; values are PLAN_ indexes.
  // Example for level 1, column 1 {0,5,0}: crates on levels 0 and 2, nothing on level 1. Levels
  // outside 1..6 leave obstacleMap as it was.
  switch(level)
  {
    case 0: break;
    case 1:
    {
      byte[][] map = {{5,5,5},{0,5,0},{5,5,5},{5,2,5},{5,5,5},{5,2,5},{0,5,0},{5,2,5},{5,5,5}};
      for(int i = 0; i <= COL_R2L; i++)
      {
        for(int j = 0; j < NUM_PLANS-1; j++)
        {
          obstacleMap[i][j] = map[i][j];
        }
      }
      break;
    }

    case 2:
    {
      byte[][] map = {{5,5,5},{0,5,0},{2,5,2},{5,2,5},{5,5,5},{5,2,5},{2,5,2},{0,2,0},{5,5,5}};
      for(int i = 0; i <= COL_R2L; i++)
      {
        for(int j = 0; j < NUM_PLANS-1; j++)
        {
          obstacleMap[i][j] = map[i][j];
        }
      }
      break;
    }
    case 3:
    {
      byte[][] map = {{5,5,5},{0,3,0},{1,2,1},{5,3,5},{2,2,2},{5,3,5},{1,2,1},{0,3,0},{5,5,5}};
      for(int i = 0; i <= COL_R2L; i++)
      {
        for(int j = 0; j < NUM_PLANS-1; j++)
        {
          obstacleMap[i][j] = map[i][j];
        }
      }
      break;
    }
    case 4:
    {
      byte[][] map = {{5,5,5},{2,5,2},{1,3,1},{5,2,5},{1,1,1},{5,2,5},{1,3,1},{2,5,2},{5,5,5}};
      for(int i=0; i <= COL_R2L; i++)
      {
        for(int j = 0; j < NUM_PLANS-1; j++)
        {
          obstacleMap[i][j] = map[i][j];
        }
      }
      break;
    }
    case 5:
    {
      byte[][] map = {{5,5,5},{1,3,1},{0,2,0},{2,1,2},{1,1,1},{2,1,2},{0,2,0},{1,3,1},{5,5,5}};
      for(int i=0; i <= COL_R2L; i++)
      {
        for(int j = 0; j < NUM_PLANS-1; j++)
        {
          obstacleMap[i][j] = map[i][j];
        }
      }
      break;
    }
    case 6: 
    {
      byte[][] map = {{5,5,5},{1,3,1},{0,2,0},{2,1,2},{1,1,1},{2,1,2},{0,2,0},{1,3,1},{5,5,5}};
      for(int i=0; i <= COL_R2L; i++)
      {
        for(int j = 0; j < NUM_PLANS-1; j++)
        {
          obstacleMap[i][j] = map[i][j];
        }
      }
      break;
    }

  }
}

  /**
   * Builds five 10 x 10 tiled layers of 24 px cells (240 x 240 px), each centred on the canvas; it
   * uses canvasHeight, so it must run after showNotify has set it.
   */
  private void buildFloors()
    {
      final byte[] floor0 = {9,9,9,9,9,9,9,9,9,9,
          7,7,7,7,7,7,7,7,7,7,
          7,7,7,7,7,7,7,7,7,7,
          5,5,5,5,5,5,5,5,5,5,
          7,7,7,7,7,7,7,7,7,7,
          7,7,7,7,7,7,7,7,7,7,
          5,5,5,5,5,5,5,5,5,5,
          7,7,7,7,7,7,7,7,7,7,
          7,7,7,7,7,7,7,7,7,7,
          5,5,5,5,5,5,5,5,5,5};

      final byte[] floor1 = {9,9,9,9,9,9,9,9,9,9,
          7,10,7,10,7,7,10,7,10,7,
          7,8,7,8,7,7,8,7,8,7,
          5,6,5,6,5,5,6,5,6,5,
          7,7,7,7,7,7,7,7,7,7,
          7,13,13,13,7,7,13,13,13,7,
          5,1,1,1,5,5,1,1,1,5,
          7,10,7,10,7,7,10,7,10,7,
          7,8,7,8,7,7,8,7,8,7,
          5,6,5,6,5,5,6,5,6,5};

      final byte[] floor2 = {9,9,9,9,9,9,9,9,9,9,
          7,7,7,7,7,7,7,7,7,7,
          7,13,13,7,7,7,7,13,13,7,
          5,1,1,5,5,5,5,1,1,5,
          7,7,7,7,7,7,7,7,7,7,
          7,13,13,7,13,13,7,13,13,7,
          5,1,1,5,1,1,5,1,1,5,
          7,7,7,7,7,7,7,7,7,7,
          7,13,13,7,7,7,7,13,13,7,
          5,1,1,5,5,5,5,1,1,5};

      final byte[] floor3 = {9,9,9,9,9,9,9,9,9,9,
          7,7,7,7,7,7,7,7,7,7,
          7,13,13,7,7,7,7,13,13,7,
          5,1,1,5,5,5,5,1,1,5,
          7,10,7,10,7,7,10,7,10,7,
          7,8,7,8,7,7,8,7,8,7,
          5,6,5,6,5,5,6,5,6,5,
          7,7,7,7,7,7,7,7,7,7,
          7,13,13,7,7,7,7,13,13,7,
          5,1,1,5,5,5,5,1,1,5};

      final byte[] floor4 = {9,9,9,9,9,9,9,9,9,9,
          7,7,7,7,4,4,7,7,7,7,
          7,7,7,7,4,4,7,7,7,7,
          5,5,5,5,11,11,5,5,5,5,
          7,7,7,7,4,4,7,7,7,7,
          7,7,7,7,4,4,7,7,7,7,
          5,5,5,5,11,11,5,5,5,5,
          7,7,7,7,4,4,7,7,7,7,
          7,7,7,7,4,4,7,7,7,7,
          5,5,5,5,11,11,5,5,5,5};

      for(int i = 0; i < HEIGHT_LEVELS; i++)
      {
        floors[i] = new TiledLayer(10, 10, tileImage, 24, 24);
        floors[i].setPosition((getWidth()-floors[i].getWidth()) /2,
          (canvasHeight-floors[i].getHeight())/2);
      }

      // The arrays are row-major: n runs 0..99 with j as row and i as column, so cell (i, j) takes
      // entry j*10+i.
      byte n = 0;
      for(byte j = 0; j < 10; j++)
      {
        for(byte i = 0; i < 10; i++)
        {
          floors[0].setCell(i, j, floor0[n]);
          n++;
        }
      }
      n = 0;
      for(byte j = 0; j < 10; j++)
      {
        for(byte i = 0; i < 10; i++)
        {
          floors[1].setCell(i, j, floor1[n]);
          n++;
        }
      }
      n = 0;
      for(byte j = 0; j < 10; j++)
      {
        for(byte i = 0; i < 10; i++)
        {
          floors[2].setCell(i, j, floor2[n]);
          n++;
        }
      }
      n = 0;              
      for(byte j = 0; j < 10; j++)
      {
        for(byte i = 0; i < 10; i++)
        {
          floors[3].setCell(i, j, floor3[n]);
          n++;
        }
      }
      n = 0;
      for(byte j = 0; j < 10; j++)
      {
        for(byte i = 0; i < 10; i++)
        {
          floors[4].setCell(i, j, floor4[n]);
          n++;
        }
      }

      return;
    }

  /**
   * Runs on every show: after going full screen canvasHeight is read again; the first show builds
   * the game, later shows realize the existing players again.
   */
  public void showNotify()
  {
    setFullScreenMode(true);
    canvasHeight = getHeight();
    if(!started) //first show: build the game
    {
      started = true;
      init();
    }
    else if(midiSupported)
    {
      for(int i = 0; i < 5; i++)
      {
        try
        {
          players[i].realize();
        }catch(Exception e){}
      }
    }
  }

  /**
   * Leaves full screen on every hide; only once finished does it close the players and drop
   * references to sprites, layers and floors. Without finished, all state stays for resuming.
   */
  public void hideNotify()
  {
    setFullScreenMode(false);
    if(finished)
    {
      if(midiSupported)
      {
        for(int i = 0; i < 5; i++)
        {
          players[i].close();
        }
      }

      currentFloor = null;
      cop = null;
      lift = null;
      thief = null;

      for(int i = 0; i < HEIGHT_LEVELS; i++)
      {
        floors[i] = null;
      }
      for(int i = 0; i < NUM_ESCALATORS; i++)
      {
        escalators[i] = null;
        escalatorBases[i] = null;
        obstacles[i] = null;
      }
      secondObstacle = null;
      layers = null;
    }
  }
  
  /**
   * The game loop: stops only when finished becomes true, and does game work only while the canvas
   * is shown.
   */
  public void run()
  {
    // Graphics of the GameCanvas off-screen buffer is taken once; render() draws into it and shows
    // it with flushGraphics.
    Graphics g = getGraphics();

    while(!finished)
    {
      if(isShown())
      {
        if(++frameCounter > 10)
        {
          frameCounter = 0;
          System.gc();
        }

        //if the menu is closed call update() otherwise do nothing
        if(menuOpen == false)
        {
          // timeLeft drops by one every 14 unpaused frames; with the 33 ms sleep plus rendering,
          // each unit lasts at least about 0.46 s.
          if(++timeTick > 13)
          {
            timeLeft--;
            timeTick = 0;
          }

          // timeLeft reaches -1 one unit after showing 0; the round is lost with the fail sound,
          // one life less and a "Time Over" overlay.
          if(timeLeft < 0)
          {
            playSound(3);
            respawn = true;
            menuOpen = true;
            statusText = "Time Over";
            lives--;

            if(lives <= 0)
            {
              finished = true;
            }
          }
          else
          {
            update();
          }
          // A respawn set in this frame is handled at once although menuOpen has just become true,
          // so the round is reset before render() draws the overlay; nothing moves again until the
          // left soft key resumes.
          if(respawn && !finished)
          {
            respawn = false;

            // Ends any jump before resetRound repositions the cop.
            cop.finishJump();
            resetRound();
          }
        }
        
        // Sleeping and rendering also happen while paused, so the overlay stays on screen.
        try {
          Thread.sleep(frameDelay);
        } catch (InterruptedException ie) {}
        render(g);
      } 
      else
      {
        // A canvas not shown yet (showNotify runs before the display makes it current) or hidden
        // waits a frame too, so this loop doesn't spin on stale reads of isShown() and finished.
        try {
          Thread.sleep(frameDelay);
        } catch (InterruptedException ie) {}
      }
    }
  }

  /**
   * One game frame: escalator visibility, thief movement, then either an escalator ride or key
   * handling and obstacle placement, followed by the lift cycle, hit checks, escape, catch and
   * bonus handling.
   */
  private void update()
  {
    // Escalator visibility depends only on the column: column 8 shows the upper and lower
    // escalators, column 0 the middle one, other columns none.
    int keys = getKeyStates();    
    //toggle escalators' visibility according to player's column
    if(column == COL_R2L)
    {
      escalators[0].setVisible(true);
      escalators[2].setVisible(true);
      escalatorBases[0].setVisible(true);
      escalatorBases[2].setVisible(true);
    }
    else
    {
      escalators[0].setVisible(false);
      escalators[2].setVisible(false);
      escalatorBases[0].setVisible(false);
      escalatorBases[2].setVisible(false);
    }
    
    if(column == COL_L2R)
    {
      escalators[1].setVisible(true);
      escalatorBases[1].setVisible(true);
    }                       
    else
    {
      escalators[1].setVisible(false);
      escalatorBases[1].setVisible(false);
    }
    boolean ducking = false;
    boolean input = false;

    // update animations, once each 3 turns
    if(++animTick > 2)
    {
      for(int i = 0; i < NUM_ESCALATORS; i++)
      {
        escalators[i].nextFrame();
      }

      animTick = 0;
    }
    updateThief();

    // While riding, escalatorCop gets a direction and a target y each frame (1, 4 or 7 cells below
    // the floor top for levels 0, 1, 2); the returns skip input, obstacles, the lift and the catch
    // check for that frame, while the thief has already moved.
    if(onEscalator)
    {
      switch(currentLevel)
      {
        case 0:
        {
          cop.escalatorCop(-1, currentFloor.getY() + currentFloor.getCellHeight());
          return;
        }
        case 1:
        {
          cop.escalatorCop(1, currentFloor.getY() + 4*currentFloor.getCellHeight());
          return;
        }
        case 2:
        {
          cop.escalatorCop(-1, currentFloor.getY() + 7*currentFloor.getCellHeight());
          return;
        }
      }
      return;
    }
    else if(!onEscalator && cop.collidesWith(escalators[Math.max(0,currentLevel)], true))
    {
      // Touching escalators[currentLevel] (Math.max guards a negative level) sets its animation to
      // frame 0, ends the jump and places the cop at its foot: the right end minus 7 px for the
      // mirrored upper and lower ones, the left end plus 7 px for the middle one, feet 8 px above
      // its bottom.
      if(escalators[Math.max(0,currentLevel)].getFrame() == 1)
      {
        escalators[Math.max(0,currentLevel)].nextFrame();
      }
      cop.finishJump();
      onEscalator = true;

      if ( currentLevel == 0) {
        cop.setPosition(escalators[0].getX()+escalators[0].getWidth()-7, escalators[0].getY() + escalators[0].getHeight() - 8 - cop.getHeight());
      }
      
      if ( currentLevel == 1) {
        cop.setPosition(escalators[1].getX() + 7, escalators[1].getY() + escalators[1].getHeight() - 8 - cop.getHeight());
      }

      if ( currentLevel == 2) {
        cop.setPosition(escalators[2].getX() + escalators[2].getWidth() - 7, escalators[2].getY() + escalators[2].getHeight() - 8 - cop.getHeight());
      }
      return;
    }
    else
    {
      // Down ducks unless jumping; inside the lift with its door open (frame 0) it also lowers the
      // cop 5 px and leaves the lift, undoing the 5 px raise done on entry.
      if((keys & GameCanvas.DOWN_PRESSED) != 0 && !jumpTracker)
      {
        ducking = true;

        if(insideLift & lift.getFrame() == 0)
        {
          cop.move(0, 5);
          insideLift = false;
        }

        cop.duckCop();
      }

      // Inside the lift, fire, left and right are ignored, so the cop can only ride or duck out.
      // Fire sets jumpTracker, and jumpCop then runs each frame while it stays set.
      if(!insideLift)
      {
        if((keys & GameCanvas.FIRE_PRESSED) != 0)
        {
          jumpTracker = true;
          playSound(1);
        }
        // A move key shifts the cop by his width, scaled by moveCop; neither direction works while
        // ducking.
        if((keys & GameCanvas.LEFT_PRESSED) != 0 && ducking == false)
        {
          input = true;
          moveCop(-cop.getWidth());
        }

        if((keys & GameCanvas.RIGHT_PRESSED) != 0 && ducking == false)
        {
          input = true;
          moveCop(cop.getWidth());
        }
      }

      // Entering needs up, no ducking or jumping, overlap with the lift's narrowed box, not being
      // inside yet, and an open door; the cop is then centred in the lift and raised 5 px.
      if((keys & GameCanvas.UP_PRESSED) != 0
        && (ducking == false & jumpTracker == false & cop.collidesWith(lift, false) & insideLift == false & lift.getFrame() == 0))
      {
        insideLift = true;
        cop.reset(false);
        cop.setPosition(lift.getX() + (lift.getWidth()-cop.getWidth())/2, cop.getY()-5);
      }

      // Runs once after moveCop changes column: the previous column's obstacles are hidden before
      // the new one is looked up.
      if(levelChanged && currentLevel >= 0)
      {
        int y = 0;
        levelChanged = false;
        secondObstacle.setVisible(false);

        if(activeObstacle != null)
        {
          activeObstacle.setVisible(false);
          activeObstacle = null;
        }

        byte i;
        // i is the PLAN index for this column and level; 5 leaves the column without an obstacle.
        if((i = obstacleMap[column][currentLevel]) != NUM_PLANS+1) //5 = no obstacle
        {
          int x;
          // The obstacle starts at the edge away from the cop: moveCop sets fromLeft true when it
          // places the cop at the right edge, giving x 0, and false when it places him at x 0,
          // giving the screen width.
          if(fromLeft)
          {
            x = 0;
          }
          else
          {
            x = getWidth();
          }

        // y is the line of the cop's level: 4, 7 or 10 cells below the floor top for levels 0, 1,
        // 2.
        switch(currentLevel)
        {
          case 0:
          {
            y = currentFloor.getY() + 4*currentFloor.getCellHeight();
            break;
          }
          case 1:
          {
            y = currentFloor.getY() + 7*currentFloor.getCellHeight();
            break;
          }
          case 2:
          {
            y = currentFloor.getY() + 10*currentFloor.getCellHeight();
            break;
          }
        }
        // Oil places two barrels at a quarter and three quarters of the width, for example 60 and
        // 180 on a 240 px screen, ignoring x.
        if(i == PLAN_OIL)//two oil barrels
        {
          obstacles[i].resetObstacle(y, getWidth()/4, fromLeft);
          activeObstacle = obstacles[i];
          activeObstacle.setVisible(true);

          secondObstacle.resetObstacle(y, getWidth()*3/4, fromLeft);
          secondObstacle.setVisible(true);
        }
        else
        {
          obstacles[i].resetObstacle(y, x, fromLeft);
          activeObstacle = obstacles[i];
          activeObstacle.setVisible(true);
        }
      }
    }

    // The placed obstacle advances once per frame.
    if(activeObstacle != null)
    {
      activeObstacle.updateObstacle();
    }

    if(jumpTracker)
    {
      cop.jumpCop();
    }

    // With neither ducking nor jumping, the cop is reset, passing whether a move key was handled
    // this frame.
    if(!ducking & !jumpTracker)
    {
      cop.reset(input);
    }

    // The lift is drawn only in column 4, while its cycle keeps running in every column.
    if(column != COL_LIFT)
    {
      lift.setVisible(false);
    }
    else
    {
      lift.setVisible(true);
    }
  }

    // The lift cycle advances on every frame that is not spent on an escalator.
    updateLift();

    // Hits are checked only with the cop outside the lift; a wanted-obstacle hit ends the round
    // with an "Ouch!!!" overlay.
    if( null != activeObstacle && !insideLift )
    {
      checkObstacleHit();

      if(ouch)
      {
        statusText = "Ouch!!!";
        respawn = true;//tell run() to respawn
        menuOpen = true;
        return;
      }
    }

    // thiefX at 180 or more counts as an escape: one life and the fail sound; with no lives left
    // the game ends without a respawn, otherwise the round restarts.
    if(thiefX >= 180)//thief got away
    {
      lives--;
      playSound(3);

      if(lives == 0)
      {
        rightKeyText = "Exit";
        finished = true;
        return;
      }

      respawn = true;
      secondObstacle.setVisible(false);

      if( null != activeObstacle )
      {
        activeObstacle.setVisible(false);
      }
    }
    else
    {
      // Catching the thief advances the level and adds 10 points per remaining time unit, for
      // example 42 left gives 420.
      if(cop.collidesWith(thief, true))
      {
        level++;
        playSound(2);
        score += timeLeft * 10;

        // Passing level 1 ends the game with the demo message instead of starting another level.
        if (level > 1)
        {
          endMessage = "End of Demo!!!";
          menuOpen = true;
          finished = true;
          return;
        }

        // One extra life per threshold reached; the threshold then moves up by 1000.
        if(score >= nextLifeScore)
        {
          lives++;
          nextLifeScore += 1000;
        }

        if(activeObstacle != null)
        {
          activeObstacle.setVisible(false);
          secondObstacle.setVisible(false);
        }

        respawn = true;     
        menuOpen = true;
        statusText = "Level: " + level;
        return;
      }
      else
      {
        // The bonusMap value minus one picks the sprite (1 coin is bonuses[0], 2 bag is
        // bonuses[1]); 0 hides both.
        if (bonusMap[level-1][column] != 0 )
        {
          bonuses[bonusMap[level-1][column]-1].setVisible(true);
        }
        else
        {
          bonuses[0].setVisible(false);
          bonuses[1].setVisible(false);
        }

        // Coin gives 100 points and the bag 50; the bonusMap entry is zeroed, and since only
        // init() fills bonusMap, that bonus stays gone in this column and level.
        if (cop.collidesWith(bonuses[0], false))
        {
          playSound(0);
          score += 100;

          if (score >= nextLifeScore)
          {
            lives++;
            nextLifeScore += 1000;
          }

          bonuses[0].setVisible(false);
          bonusMap[level-1][column] = 0;
        }

        if (cop.collidesWith(bonuses[1], false))
        {playSound(0);
          score += 50;

          if (score >= nextLifeScore)
          {
            lives++;
            nextLifeScore += 1000;
          }

          bonuses[1].setVisible(false);
          bonusMap[level-1][column] = 0;
        }
      }
    }
  }

  /**
   * Handles a touch of either placed obstacle; a hidden secondObstacle never counts, because
   * Sprite.collidesWith finds no collision with an invisible sprite.
   */
  private void checkObstacleHit()
  {
    if(cop.collidesWith(activeObstacle, true)||cop.collidesWith(secondObstacle, true))
    {
      activeObstacle.setVisible(false);
      secondObstacle.setVisible(false);
          if(activeObstacle != obstacles[PLAN_WANT]) //no beep for the wanted obstacle
          {
            playSound(4);
          }

      // Ends the jump and puts the feet 8 px above the current level's line, (3 * (currentLevel+1)
      // + 1) cells below the floor top: level 1 gives 7 cells, 168 px.
      cop.finishJump();
      //put the cop back on the floor of the current level
      cop.setPosition(cop.getX(), currentFloor.getY()+(3*(currentLevel+1)+1)*currentFloor.getCellHeight()-cop.getHeight()-8);

      // The wanted obstacle ends the round through ouch; the others only cost 5 time units.
      if(activeObstacle == obstacles[PLAN_WANT])
      {
        ouch = true;
      }
      else
      {
        // Clamped at zero: 30 becomes 25, 3 becomes 0.
        timeLeft = Math.max(0, timeLeft-5);
      }
    }
  }

  /**
   * Moves the thief sprite and its minimap dot on separate clocks, turning at the minimap ends and
   * when it meets the cop's dot row.
   */
  private void updateThief()
  {
    thiefTick++;

    // Every second call the sprite steps 8 px (half its 16 px frame) and shows the next frame.
    if(thiefTick % 2 == 0)
    {
      thief.move(thiefDir*thief.getWidth()/2,0);
      thief.nextFrame();
    }

    // Every third call the minimap dot moves one pixel.
    if(thiefTick % 3 == 0)
    {
      thiefX += thiefDir;
    }

    // At 165 or 20 the thief turns, moves one map row (a third of the map height) and one level
    // (72 px) in verticalDir, and faces the new direction.
    if( thiefX == 165 || thiefX == 20)
    {
      thiefDir *= -1;
      thiefY += verticalDir * mapImage.getHeight()/3;

      if(thiefDir == 1)
      {
        thief.setTransform(Sprite.TRANS_NONE);
      }
      else
      {
        thief.setTransform(Sprite.TRANS_MIRROR);
      }
      thief.move(0, verticalDir*72);
      // One extra step away from the turning point, so the same x doesn't trigger a turn again on
      // the next call.
      thiefX += thiefDir;
    }

    // On the cop's minimap row, on levels 0 or 1, a thief heading left with the cop's dot to its
    // left turns right and reverses verticalDir.
    if(thiefY == policeDotY)
    {
      if(currentLevel == 0)
      {
        if(policeDotX < thiefX && thiefDir == -1)
        {
          thiefDir *= -1;
          verticalDir *= -1;

          if(thiefDir == 1)
          {
            thief.setTransform(Sprite.TRANS_NONE);
          }
          else
          {
            thief.setTransform(Sprite.TRANS_MIRROR);
          }
        }

      }
      else if(currentLevel == 1)
      {
        if(policeDotX < thiefX && thiefDir == -1)
        {
          thiefDir *= -1;
          verticalDir *= -1;

          if(thiefDir == 1)
          {
            thief.setTransform(Sprite.TRANS_NONE);
          }
          else
          {
            thief.setTransform(Sprite.TRANS_MIRROR);
          }
        }
      }
    }
  }

  /**
   * Public; callers pass ±cop width. The step is two thirds of it in integers: 18 px gives 12. A
   * negative step uses TRANS_NONE and a positive one TRANS_MIRROR, and Math.abs(nDir)/nDir moves
   * the minimap dot one pixel in the step's direction.
   */
  public void moveCop(int pixels)
  {
    //just move cop in a given direction by a given number of pixels
    int nDir = 2*pixels/3;

    if (nDir < 0)
    {
      cop.setTransform(Sprite.TRANS_NONE);
    }
    else if (nDir > 0)
    {
      cop.setTransform(Sprite.TRANS_MIRROR);
    }

    cop.move(nDir, 0);
    policeDotX += Math.abs(nDir)/nDir;

    // isJumping belongs to PoliceSprite; walking frames advance only on the ground.
    if (!cop.isJumping)
    {
      cop.nextFrame();
    }

    // Leaving at the left edge enters the next column: the cop reappears at the right edge and the
    // thief sprite shifts right by a screen width to keep its place in the mall.
    if(cop.getX() < 0)
    {
      if(column >= COL_R2L) //last column reached, push the cop back
      {
        // In the last column the cop is pushed back twice the step, so from a 12 px step left he
        // ends 12 px right of where he was.
        cop.move(-2*nDir, 0);
        policeDotX -= Math.abs(nDir)/nDir;
        return;
      }
      //next column
      column++;
      levelChanged = true;
      fromLeft = true;
      currentFloor = floors[floorOrder[column]];
      thief.move(getWidth(),0);
      cop.setPosition(getWidth()-cop.getWidth(), cop.getY());
    }
    //left the screen on the right: previous column
    if(cop.getX()+cop.getWidth() > getWidth()) 
    {
      // Leaving at the right edge goes back one column with the cop placed at x 0; in column 0 the
      // step is just undone.
      if(column > 0)
      {
        column--;
        fromLeft = false;
        levelChanged = true;
        currentFloor = floors[floorOrder[column]];
        thief.move(-getWidth(),0);
        cop.setPosition(0, cop.getY());
      }
      else
      {
        cop.move(-nDir, 0);
        policeDotX -= Math.abs(nDir)/nDir;
      }
    }
  }

  /**
   * Runs a 45-call cycle: call 1 closing frame, 2 to 29 door open, 30 and 31 closing, 32 moves one
   * level, 33 to 44 closed, 45 back to zero. The cop inside is hidden while the closing frame
   * shows.
   */
  private void updateLift()
  {
    liftTick++;

    // door closing frame before opening
    if(liftTick < 2)
    {
      lift.setFrame(1);

      if(insideLift)
      {
        cop.setVisible(false);
      }
    }

    // lift door open
    else if(liftTick >= 2 & liftTick < 30)
    {
      lift.setFrame(0); // state0 -> open door

      if(insideLift)
      {
        cop.setVisible(true);
      }
    }

    // door closing frame before moving
    else if(liftTick >= 30 & liftTick < 32)
    {
      lift.setFrame(1);

      if(insideLift)
      {
        cop.setVisible(false);
      }
    }

    else if(liftTick == 32)
    {
      lift.setFrame(2); //state2 -> moving lift

      // Bounce trace from liftPos 1, liftDir 1: 1 to 2, then 2 reverses to 1, 1 to 0, then 0
      // reverses to 1.
      if(liftPos == 0 || liftPos == 2)
      {
        liftDir *= -1;
      }

      lift.move(0, 72*liftDir);
      // The minimap marker moves 10 px per level; a cop inside moves 72 px with the lift, his dot
      // a map row, and currentLevel follows liftDir, so moving down raises it.
      liftMarkerY += 10*liftDir;
      liftPos += liftDir;

      if(insideLift)
      {
        cop.move(0, 72*liftDir);
        policeDotY += mapImage.getHeight()/3 * liftDir;
        currentLevel += liftDir;
      }


    }
    // delay before next cycle
    else if(liftTick >= 45)
    {
      liftTick = 0;
    }
  }

  /**
   * Paints background, current floor, HUD text, all layers and the right-key label, then either
   * the end overlay, the pause overlay or the minimap.
   */
  private void render(Graphics g)
  {
    g.setClip(0,0,getWidth(),canvasHeight);
    //sky
    g.setColor(0, 120, 200); //r, g, b
    g.fillRect(0,0,getWidth(),canvasHeight/2);

    //ground
    g.setColor(148, 0, 0); //r, g, b
    g.fillRect(0,canvasHeight/2,getWidth(),canvasHeight/2);

    // Painted before the layers so that the sprites appear over the floor tiles.
    currentFloor.paint(g);//paint the floor first

    g.setColor(255, 255, 255);
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    g.setFont(smallFont);

    g.drawString("Score: " + score, 0, 0, Graphics.LEFT|Graphics.TOP);
    g.drawString("Lives: " + lives, 0, smallFont.getHeight(), Graphics.LEFT|Graphics.TOP);
    g.drawString("Level: " + level, getWidth(), smallFont.getHeight(), Graphics.RIGHT|Graphics.TOP);

    // Pads to two digits and shows negative values as zero: 7 becomes "Time: 07", -1 becomes
    // "Time: 00".
    if(timeLeft < 10)
    {
      g.drawString("Time: 0" + Math.max(0,timeLeft), getWidth(), 0, Graphics.RIGHT|Graphics.TOP); 
    }
    else
    {
      g.drawString("Time: " + timeLeft, getWidth(), 0, Graphics.RIGHT|Graphics.TOP);
    }

    layers.paint(g, 0, 0); //g, x, y
    g.setColor(255, 255, 255);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    g.drawString(rightKeyText, getWidth(), canvasHeight, Graphics.RIGHT|Graphics.BOTTOM);

    // Once finished, only the end message and "Exit" are drawn, with a full flushGraphics(), and
    // the method returns before the minimap or menu.
    if(finished)
    {
      g.setColor(148, 0, 0);
      g.fillRoundRect(10, 2*canvasHeight/5, getWidth()-20, canvasHeight/5, 15, 15);
      g.fillRect(0, currentFloor.getY()+currentFloor.getHeight(), getWidth(), canvasHeight-(currentFloor.getY()+currentFloor.getHeight()));

      g.setColor(255, 255, 255);
      Font statusFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
      g.setFont(statusFont);
      g.drawString(endMessage, getWidth()/2, canvasHeight/2, Graphics.BOTTOM | Graphics.HCENTER);

      if(endMessage.equalsIgnoreCase("End!!!"))
      {
        g.drawString("All levels completed", getWidth()/2,canvasHeight/2+3, Graphics.TOP | Graphics.HCENTER);
      }

      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.drawString("Exit", getWidth(), canvasHeight, Graphics.RIGHT|Graphics.BOTTOM);
      flushGraphics();
      return;
    }

    // The minimap uses the same top-y formula as liftMarkerY in resetRound; the green lift marker
    // stays at x 95, the blue dot is the cop and the white dot the thief.
    if(!menuOpen)
    {
      g.drawImage(mapImage, 5, currentFloor.getY() + currentFloor.getHeight()+
                                ((canvasHeight-currentFloor.getY()-currentFloor.getHeight()) - mapImage.getHeight())/2,
                                Graphics.LEFT|Graphics.TOP);

      g.setColor(101, 248, 12);//r, g, b
      g.fillRect(95, liftMarkerY, 5, 9);

      g.setColor(22, 91, 206);
      g.fillRect(policeDotX, policeDotY, 5, 5);

      g.setColor(255, 255, 255);
      g.fillRect(thiefX, thiefY, 5, 5);
    }
    else
    { //pause menu
      // The overlay also fills the area below the floor, covering the minimap; statusText gives
      // the reason, such as a pause, "Ouch!!!", "Time Over" or the new level.
      g.setColor(148, 0, 0);
      g.fillRoundRect(10, 2*canvasHeight/5, getWidth()-20, canvasHeight/5, 15, 15);
      g.fillRect(0, currentFloor.getY()+currentFloor.getHeight(), getWidth(), canvasHeight-(currentFloor.getY()+currentFloor.getHeight()));

      g.setColor(255, 255, 255);
      Font statusFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
      g.setFont(statusFont);
      g.drawString(statusText, getWidth()/2, canvasHeight/2, Graphics.BOTTOM | Graphics.HCENTER);

      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.drawString("Resume", 0, canvasHeight, Graphics.LEFT|Graphics.BOTTOM);
      g.drawString("Exit", getWidth(), canvasHeight, Graphics.RIGHT|Graphics.BOTTOM);
    }

    flushGraphics(0, 0, getWidth(), canvasHeight);
  }

  /**
   * Handles the soft keys by raw negative key codes, which depend on the device.
   */
  public void keyPressed(int keyCode)
  {
    //right soft key / clear key codes
    if(keyCode == -7 || keyCode == -22 || keyCode == -8)
    {
      // The right key first pauses; pressed again with the menu open, it ends the game and hands
      // the score and at least one life to game.displaySave.
      if(menuOpen == false)
      {
        menuOpen = true;             //paused game
        statusText = "Game Paused";
        rightKeyText = "Exit";
      }
        else
          if(finished || menuOpen)
          {
            finished=true;
            // Math.max keeps the handed-over life count at 1 or more, even after the last life is
            // lost.
            game.displaySave(1,score, Math.max(1,lives));
          }
    }

    //left soft key codes
    if((keyCode == -6 || keyCode == -21) && menuOpen)
    {
      //resume
      menuOpen = false;
      rightKeyText = "Pause";
    }
  }
}
