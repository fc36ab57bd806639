/*
 * Runs a MIDlet screen as a state machine: update polls keys and moves between the splash,
 * loading-image, language-menu, menu, menu-loading, game-loading and game states, and render draws
 * whatever the current state shows. Concrete subclasses supply the abstract loading, drawing and
 * game hooks. Menus are driven by tables: loadLevelTables builds 9-byte level records and 4-byte
 * entry records, enterLevel copies one level's record into the static range, action and layout
 * fields, and updateMenu turns key presses into handleMenuAction or activateCurrentEntry calls.
 * Settings live in the saveData byte array, written and read big-endian through writeInt and
 * readUnsigned and stored with saveRecord. Footer soft-key labels, text wrapping and scrolling,
 * fixed-point sine and color blending are shared helpers.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class WheelGameScreen extends Loader {
    public static int languageIndex; // index of the selected language
    // text anchor: HCENTER | TOP
    public static int centerAnchor = Graphics.HCENTER | Graphics.TOP;
    // text anchor: LEFT | TOP
    public static int leftAnchor = Graphics.LEFT | Graphics.TOP;
    // text anchor: RIGHT | TOP
    public static int rightAnchor = Graphics.RIGHT | Graphics.TOP;
    /**
     * Length of saveData; the notice area read from offset 83 spans 32 bytes, so 83 + 32 = 115
     * reaches exactly the end.
     */
    public static int saveSize = 115;
    public static short[][] levelSettings;
    public static short[][] slotSettings;

    /**
     * Screen state read by update and render: 0 before start, 1 splash, 2 loading image, 3 menu, 4
     * game loading, 5 game, 6 menu loading, 7 language menu; changeState is the only method here
     * that assigns it.
     */
    public static int state = 0;
    public static int playMode;
    public static int mode;
    public static int difficulty = 0;
    public static int menuScreen;
    public static int elapsed; // time spent in the current level
    public static int idleTime; // time since the last direction step, for key repeat
    public static int loadProgress = 0;
    public static int gameLoadStep = 0;
    public static int menuLoadStep = 0;
    public static int progressSteps = 6;
    /**
     * Stored as record 0 by writeGameRecord.
     */
    public byte[] gameRecord = null;
    /**
     * Settings stored as record 1; offsets used here: 0 and 1 the player look (byte 1 below zero
     * means unset), 7 whether saving worked at reset, 8 the saved-game flag, 10, 14, 18 and 22
     * four-byte ints, 82 the language plus one, 83 onward a 32-byte notice.
     */
    public byte[] saveData = null;
    /**
     * Sticky: once a saveRecord call fails, writeSaveData and writeGameRecord stop calling
     * saveRecord, and no method here clears it.
     */
    public static boolean saveFailed; // set once saving has failed
    public static boolean pendingSave;
    public static boolean newGame;

    public static SoundManager sound;

    public static Image splashLeft;
    public static Image splashRight;
    public static Image loadingImage;
    public static Image bottomTile; // footer background tile

    public static Sprite[] mainFont;
    public static Sprite[] labelFont;
    public static Sprite[] boardSprites;
    public static Sprite[] frontLayers;
    public static Sprite[] boardFont;
    public static Sprite[] hudLayers;

    /**
     * Allocated as [3][getPlayerStatCount()] in onModeChange(0); columns 2 and 3 hold each slot's
     * look.
     */
    public static int[][] playerStats;
    public static int reservedC;
    public static int playerCount;

    public static int savedMode;
    public static boolean footerDirty = false; // footer needs redrawing

    public static int activeFlags = 0;
    /**
     * Bit 1 is set by closeGameMenu so the next render redraws the game fully; update reassigns
     * the whole value from savedFlags at the start of every game frame.
     */
    public static int pendingFlags;
    public static int savedFlags;
    public static boolean redrawNeeded;
    public static boolean forceRedraw;

    public static int frameTime; // frame delta time
    public static int reservedY;
    public static int screenTimer;
    public static int reservedA;
    public static int reservedB = 0;
    public static int rightLabelId = -1; // string id of the right footer label
    public static int leftLabelId = -1; // string id of the left footer label

    public static int savedLeftLabelId = 0; // saved by saveFooter
    public static int savedRightLabelId = 0; // saved by saveFooter
    public static String rightText; // cached label text
    public static String leftText; // cached label text

    public static Random random;
    public byte[] builtInPuzzles;
    public byte[] storedPuzzles;
    public byte[] spareBytesB;
    public boolean useBuiltInPuzzles;
    public int puzzleOffset;
    public static int mode2PuzzleOffset;
    public int bonus;
    public int nextGameOffset;
    public int gamesLeft;
    public static String infoHeader;
    public static String infoLine1;
    public static String infoLine2;
    public static String infoLine3;

    public static String[] menuTexts = new String[256];
    public static int lineCount;
    public static int scrollIndex = 0;
    public static boolean canScrollDown;
    public static String pageText;
    public static String[] secondaryTexts;

    /**
     * Record layout: byte 0 title text id (above zero makes room for a title), 1 level type, 2
     * first entry, 3 last entry, 4 footer labels as two nibbles, 5 primary, 6 secondary, 7
     * tertiary and 8 fire action.
     */
    public static byte[] levelData; // level definitions, 9 bytes per level
    /**
     * Entry layout: byte 0 text id, 1 entry type read by activateCurrentEntry, 2 target level, 3
     * flags, where bit 1 marks an entry that paintMenuList draws.
     */
    public static byte[] entryData; // menu entries, 4 bytes per entry
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static int titleX;
    public static int titleY;

    public static int titleTextId;
    public static int currentLevel;
    public static int cursorEntry; // pointer to the entry of the current level
    public static int levelType = -1; // type of the current level

    /**
     * first available entry
     */
    public static int firstEntry;

    /**
     * last available entry
     */
    public static int lastEntry;

    /**
     * primary action on key press
     */
    public static int primaryAction;

    /**
     * action on back
     */
    public static int secondaryAction;

    /**
     * action triggered by key code 4
     */
    public static int tertiaryAction;

    /**
     * action triggered by key codes 8 and 9
     */
    public static int fireAction;

    public static boolean isTextLevel = false;

    /**
     * Current notice text
     */
    public static String notice;
    public static int saveIndex;
    public static boolean hasNotice;

    public static int noticeStart = -1; // first notice index
    public static int noticeEnd = -1; // last notice index

    public static boolean inGameMenu; // the in-game menu is open
    public static int variant; // non-zero: an extra menu entry and confirmations
    public static boolean confirmShown; // the footer shows a confirmation
    public static boolean confirmRequested; // the current entry asks for confirmation
    public abstract boolean loadMenuStep(boolean reset);
    public abstract boolean loadGameStep(boolean reset);

    public abstract boolean isSplashDone();
    public abstract void resetGameRecord();
    public abstract int getPlayerStatCount();
    public abstract void refreshLayout();
    public abstract boolean handleDirectionInput(boolean up, boolean down, boolean left, boolean right);
    public abstract boolean isReadyForInput();
    public abstract boolean canAct();
    public abstract void prepareMenu();
    public abstract void toggleSound();
    public abstract void drawMenu(Graphics g);
    public abstract void drawListItem(Graphics g, int y, int textId, int action, int entryIndex);
    public abstract void drawProgressBar(Graphics g, int slot, int centerX, int y, int step, int lastStep);
    public abstract void drawIntro(Graphics g);
    public abstract void drawLoading(Graphics g);
    public abstract void updateGame();
    public abstract void startGame();
    public abstract void onMenuOpened();
    public abstract void openHelp();
    public abstract void finishGame(boolean abandon, boolean won);
    public abstract void drawGame(Graphics g);
    public WheelGameScreen(MIDlet midlet) {
        super(midlet);
    }
    public abstract void resetSavedPuzzleOffset();

  /**
   * Returns 0..range-1: the remainder of nextInt lies strictly between -range and range, so abs
   * never overflows. Needs random, which onModeChange(0) creates.
   */
  public static int random(int range) {
    return Math.abs(random.nextInt() % range);
  }

  /**
   * Runs the side effects of entering nextState first: 3 re-points the play entry and opens level
   * 0, 4 stores saveIndex at saveData offset 22 in mode 2 and blanks the soft keys, 5 starts the
   * game, 7 opens level 30. beforeStateChange then runs while state still holds the old value, and
   * keys are cleared after the switch.
   */
  public final void changeState(int nextState) {
    switch (nextState) {
      case 3:
        updatePlayEntry();
        this.enterLevel(0);
        prepareMenu();
      break;
      case 4:
        if (mode == 2) {
          writeInt(saveData, 22, saveIndex);
        }
        setSoftKeys(-1, -1);
      break;
      case 5:
        startGame();
        break;
      case 6:
        setSoftKeys(-1, -1);
        break;
      case 7: // language menu
        enterLevel(30);
        prepareMenu();
        break;
      default:
        break;
    }
    beforeStateChange();
    state = nextState;
    clearKeys();
  }

  /**
   * Wraps an index into the range {@code [0, count)}.
   * <p>
   * An index at or above count becomes 0, a negative one becomes count - 1.
   */
  public static int wrapIndex(int index, int count) {
    // Only one step is corrected: with count 5, 7 also becomes 0 and -3 becomes 4.
    if (index >= count) {
      index = 0;
    }
    if (index < 0) {
      index = count - 1;
    }

    return index;
  }

  public final void clearScreen(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, getWidth(), getHeight());
  }

  /**
   * Reuses yOffset on angle + 270, giving the sine of the shifted angle on the same 256 scale;
   * angle 0 becomes 270 and returns -257. The loop brings shifted values above 360 back into
   * range, while 360 itself stays and yields 0.
   */
  public static int xOffset(int angle) {
    int shifted = angle + 270;
    while (shifted > 360) {
      shifted -= 360;
    }

    return yOffset(shifted);
  }

  /**
   * Approximates the sine of a degree angle 0..360 scaled by 256: the angle is folded into 0..90,
   * fed to a three-term Taylor series, and the sign restored. Worked for 90: rad 402, cube 991,
   * result 402 - 165 + 20 = 257.
   */
  public static int yOffset(int i) {
    boolean positive = false;
    // The sign is decided before folding, because folding loses which half the angle was in;
    // 0..180 count as positive.
    if (i <= 180) {
      positive = true;
    }
    // Folding: 91..179 mirror around 180, 180..269 subtract 180, 270..360 mirror around 360.
    if (i > 90) {
      if (i < 270) {
        if (i < 180) {
          i = 180 - i;
        } else {
          i -= 180;
        }
      } else {
        i = 360 - i;
      }
    }

    // Taylor series in 8.8 fixed point; 804 / 180 turns degrees into radians * 256
    int rad = i * 804 / 180;
    // rad is 8.8 fixed point, so its cube carries 24 fraction bits; shifting by 16 brings it back
    // to 8.8.
    int cube = rad * rad * rad >> 16;
    // x - x^3/6 + x^5/120, with x^5 formed as the cube times x squared, each product renormalized
    // by shifting 8.
    i = rad + (-cube / 6 + (cube * (rad * rad >> 8) / 120 >> 8));

    if (positive) {
      return i;
    }
    return (-i);
  }

  /**
   * Same as interpolate2D with each point given as an {x, y} array.
   */
  public final int[] interpolatePoint(int point1[], int point2[],
                               int percent) {
    return interpolate2D(point1[0], point1[1], point2[0],
                         point2[1], percent);
  }

  /**
   * percent 0 gives the first point and 100 the second; multiplying before dividing by 100 keeps
   * precision, so (0,0) to (10,20) at 50 gives (5,10), truncated toward zero.
   */
  public static int[] interpolate2D(int x, int y, int x2, int y2, int percent) {
    int[] output = new int[2];
    output[0] = x + (percent * (x2 - x) / 100);
    output[1] = y + (percent * (y2 - y) / 100);
    return output;
  }

  /**
   * Interpolates between two colors.
   *
   * @param c1 first color
   * @param c2 second color
   * @param weight  a weight in the range {@code 0 <= weight <= 256}
   * @return combined color
   */
  public static int blendColor(int c1, int c2, int weight) {
    // Each channel is weight times c1 plus (256 - weight) times c2, at most 256 * 255, then scaled
    // back by 256 into its bit position: weight 128 between 0xFF0000 and 0x0000FF yields 0x7F007F.
    int r = weight * ((c1 & 0xff0000) >> 16) + (256 - weight)
            * ((c2 & 0xff0000) >> 16);
    // Shifting the red sum left 8 and masking equals (sum >> 8) << 16.
    r = r << 8 & 0xff0000;
    int g = weight * ((c1 & 0xff00) >> 8) + (256 - weight) * ((c2 & 0xff00) >> 8);
    // The green sum already sits at bits 8..15 after the factor 256, so masking alone divides it
    // by 256.
    g = g & 0xff00;
    int b = weight * (c1 & 0xff) + (256 - weight) * (c2 & 0xff);
    b = b >> 8;
    return (r + g + b);
  }

  /**
   * Interpolate between two colors with equal weight
   *
   * @param c  base color
   * @param c2 base color
   */
  public static int averageColor(int c, int c2) {
    // Halves all channels in one shift; the mask drops the low bit each channel would otherwise
    // pass into the top of the channel below.
    return ((c >> 1) & 0x7f7f7f) + ((c2 >> 1) & 0x7f7f7f);
  }

  /**
   * Formats a number with a comma between each group of three digits.
   */
  public static String formatMoney(int n) {
    // i advances by 4 per pass, three digits plus the comma just inserted, counted from the end:
    // 1234567 becomes 1234,567 and then 1,234,567.
    StringBuffer sb = new StringBuffer(Integer.toString(n));
    for (int i = 3; i < sb.length(); i++, i += 3) {
      sb.insert(sb.length() - i, ',');
    }
    return sb.toString();
  }

  /**
   * Render sprites within [start, end] range at given coordinates.
   *
   * @param start  start sprite index
   * @param end    end sprite index
   * @param sprite sprite array
   * @param x      screen x position
   * @param y      screen y position
   */
  public static void drawLayers(Graphics graphics, Sprite sprite[], int start, int end,
                         int x, int y, int transform) {
    // Both bounds are inclusive, so start == end draws one sprite.
    for (int i = start; i <= end; i++) {
      sprite[i].draw(graphics, x, y, transform);
    }
  }


  /**
   * Big-endian: the least significant byte goes to offset + 3, so writeInt(data, 10, 10) leaves 0,
   * 0, 0, 10 at offsets 10..13.
   */
  public static void writeInt(byte[] data, int offset, int value) {
    for (int i = 3; i >= 0; i--) {
      data[offset + i] = (byte)(value & 255);
      value >>= 8;
    }
  }

  /**
   * Reads n bytes big-endian, masking each to 0..255 so byte sign extension does not spill into
   * higher bits; with n = 4 the top bit becomes the int sign, matching writeInt.
   */
  public static int readUnsigned(byte[] data, int offset, int n) {
    int value = 0;
    for (int i = 0; i < n; i++) {
      value = value << 8 | data[offset + i] & 255;
    }
    return value;
  }

  public final int readInt(byte[] data, int offset) {
    return readUnsigned(data, offset, 4);
  }

  /**
   * The cast restores the sign, so bytes 0xFF 0xFE read as -2.
   */
  public final short readShort(byte[] data, int offset) {
    return (short)readUnsigned(data, offset, 2);
  }

  public static void playSound(int index) {
    sound.queue(index);
  }

  /**
   * Fills dest row by row with big-endian shorts, which needs rows by cols already allocated, and
   * returns the offset past the last one so reads can be chained over one buffer.
   */
  public final int readShortTable(short[][] dest, int rows, int cols, byte[] data,
                          int offset) {
    for (int j = 0; j < rows; j++) {
      for (int i = 0; i < cols; i++) {
        dest[j][i] = readShort(data, offset);
        offset += 2;
      }
    }
    return offset;
  }

  /**
   * Copies toData.length bytes from offset and returns the following offset.
   */
  public static int readBytes(byte[] fromData, byte[] toData, int offset) {
    for (int i = 0; i < toData.length; i++) {
      toData[i] = fromData[offset];
      offset++;
    }
    return offset;
  }

  public final int readShorts(byte[] data, short[] dest, int offset) {
    for (int i = 0; i < dest.length; i++) {
      dest[i] = readShort(data, offset);
      offset += 2;
    }
    return offset;
  }

  public final int readInts(byte[] data, int[] dest, int offset) {
    for (int i = 0; i < dest.length; i++) {
      dest[i] = readInt(data, offset);
      offset += 4;
    }
    return offset;
  }

  /**
   * Once saveFailed is set, this no longer writes; a failing saveRecord sets it.
   */
  public final void writeSaveData() {
    if (!saveFailed) {
      saveFailed = saveFailed | !saveRecord(1, saveData);
    }
  }

  /**
   * Stores the game record, then sets saveData[8] to 1 when secondary is false and 0 otherwise;
   * the settings record is rewritten only if that byte changed and force is true, so with force
   * false the change waits for the next writeSaveData.
   */
  public final void writeGameRecord(boolean secondary, boolean force) {
    if (!saveFailed) {
      saveFailed = saveFailed | !saveRecord(0, gameRecord);
    }
    if (saveData != null) {
      byte oldv = saveData[8];
      saveData[8] = (byte)(secondary ? 0 : 1);
      if (oldv != saveData[8] && force) {
        writeSaveData();
      }
    }
  }

  /**
   * writeGameRecord runs while the old saveData is still attached, so the old array only gets its
   * flag cleared without being written; the fresh default array is built afterwards.
   */
  public final void resetSaveData(boolean setupGrid) {
    resetGameRecord();

    writeGameRecord(true, false);
    saveData = new byte[saveSize];

    // Set the defaults
    for (int i = 0; i < saveData.length; i++) {
      saveData[i] = 0;
    }
    // -1 marks the look as unset so ensurePlayerLook rolls a new one.
    saveData[1] = -1;
    saveData[9] = 1;
    saveData[82] = 0; // selected language
    newGame = true;
    writeInt(saveData, 10, 10);
    // Byte 7 records whether saving still worked when these defaults were made.
    saveData[7] = (byte)(saveFailed ? 0 : 1);

    // Write the default values.
    if (!saveFailed) {
      writeSaveData();
    }
    // Rolls the player look and re-points the play entry, which needs playerStats and entryData
    // already loaded.
    if (setupGrid) {
      ensurePlayerLook();
      updatePlayEntry();
    }
  }

  public static void markSavePending() {
    pendingSave = true;
  }

  public final void ensurePlayerLook() {
    // A negative byte 1 is the unset marker written by resetSaveData.
    if (saveData[1] < 0) {
      randomizeLook(0);
    }
  }

  /**
   * Returns 0..range-1 not held in column statIndex by any slot before slotIndex; after a clash
   * the scan restarts with a fresh value. If earlier slots already hold every value in range, the
   * loop cannot end, so callers need a free value.
   */
  public static int pickUniqueRandom(int slotIndex, int statIndex, int range) {
    int value = random(range);

    // retries until no earlier slot holds the same value
    boolean retry = true;
    while (retry) {

      retry = false;

      for (int slot = 0; slot < slotIndex; slot++) {
          if (playerStats[slot][statIndex] == value) {
          retry = true;
          value = random(range);
        }
      }
    }
    return value;
  }

  /**
   * Rolls column 2 as 0 or 1 and column 3 as 0..2 distinct from earlier slots; slot 0 also mirrors
   * both into saveData bytes 0 and 1. Always returns null.
   */
  public final Sprite[] randomizeLook(int slotIndex) {
    int value1 = random(2);
    int value2 = pickUniqueRandom(slotIndex, 3, 3);
    if (slotIndex == 0) {
      saveData[0] = (byte)value1;
      saveData[1] = (byte)value2;
    }
    playerStats[slotIndex][2] = value1;
    playerStats[slotIndex][3] = value2;
    return null;
  }

  /**
   * Like randomizeLook, but column 2 keeps saveData byte 0 and only column 3 is rerolled.
   */
  public final Sprite[] rerollLook(int slotIndex) {
    byte value1 = saveData[0];
    int value2 = pickUniqueRandom(slotIndex, 3, 3);
    if (slotIndex == 0) {
      saveData[0] = value1;
      saveData[1] = (byte)value2;
    }
    playerStats[slotIndex][2] = value1;
    playerStats[slotIndex][3] = value2;
    return null;
  }

  /**
   * Loads the level and entry tables and inserts the language menu:
   * level 30 and an entry 3 that leads to it, followed by one entry per language.
   *
   * @param resourceId
   */
  public final void loadLevelTables(int resourceId) {

    try {

      byte[] raw = loadResource(resourceId);
      // raw[0] is the level count, its level bytes follow, and entry bytes follow those; levelData
      // gets spare room so level 30 at offset 270 fits.
      int levelBytes = raw[0] * 9;
      levelData = new byte[(levelBytes + 1) * 9];

      for (int i = 1; i < levelBytes + 1; i++) {
        levelData[i - 1] = raw[i];
      }

      // Shift the first entry of levels 1..29 past the inserted entry
      for (int i = 11; i < 270; i += 9) {
        // Starting at offsets 11 and 12, bytes 2 and 3 of level 1, leaves level 0 unshifted;
        // values 0 and from 34 up stay as they are.
        if (levelData[i] > 0 && levelData[i] < 34) {
          levelData[i]++;
        }
      }
      // Shift the last entry of levels 1..29 past the inserted entry
      for (int i = 12; i < 270; i += 9) {
        if (levelData[i] > 0 && levelData[i] < 34) {
          levelData[i]++;
        }
      }

      // Level 30: the language menu, entries 34 and up
      levelData[270] = -75;
      levelData[271] = 0x00; // Level Type
      levelData[272] = 34; // Start Index
      levelData[273] = (byte) (34 + WheelOfFortuneMIDlet.langLength - 1); // End Index
      levelData[274] = 35; // footer labels
      levelData[275] = 101;
      levelData[276] = 0x00;
      levelData[277] = 0x00;
      levelData[278] = 100;

      // Set after the shifting loops, so this value is final rather than shifted.
      levelData[12] = 8;

      int entriesStart = levelBytes + 1;
      entryData = new byte[raw.length - entriesStart];

      for (int i = entriesStart; i < raw.length; i++) {
        entryData[i - entriesStart] = raw[i];
      }

      // Room for the old entries, the inserted entry 3 and four bytes per language.
      byte[] entries = new byte[entryData.length + 4 + 4 * WheelOfFortuneMIDlet.langLength];

      // Bytes 0..11 are entries 0..2, kept in place.
      for (int i = 0; i < 12; i++) {
        entries[i] = entryData[i];
      }

      // Entry 3: leads to the language menu
      entries[12] = -84;
      entries[13] = 0;
      entries[14] = 30;
      entries[15] = 3;

      // Remaining entries, moved up by one
      for (int i = 16; i < entryData.length + 4; i++) {
        // Reading from i - 4 moves old entry 3 to entry 4, and so on.
        entries[i] = entryData[i - 4];
      }

      // One entry per language
      for (int i = 0; i < WheelOfFortuneMIDlet.langLength; i++) {
        // Each language entry gets type 0, target 31 and flags 3; choosing one is handled by the
        // level 30 branch of activateCurrentEntry, which maps cursorEntry - 34 back to langDigits.
        entries[(entryData.length + 4) + i * 4] = (byte) (163 + WheelOfFortuneMIDlet.instance.langDigits[i]);
        entries[(entryData.length + 4) + i * 4 + 1] = 0;
        entries[(entryData.length + 4) + i * 4 + 2] = 31;
        entries[(entryData.length + 4) + i * 4 + 3] = 3;
      }

      entryData = entries;

      // level 0 now ends at entry 6
      levelData[3] = 6;


    } catch (Exception ex) {
      // A failure is only printed, so levelData and entryData may be left partly built or null.
      ex.printStackTrace();
    }

  }

  /**
   * Sets panel and title positions for a 128-pixel-wide screen; it reads currentLevel, which
   * enterLevel assigns before calling. Other types keep the previous layout.
   */
  public static void applyLevelLayout(int levelType) {
    switch (levelType) {
      case 0:
      case 1:
      case 2:

      case 5:
      case 6:
      case 7:
      case 10:

       panelX = 9;
       panelY = 14 ;
       panelWidth = 109;
       panelHeight = 101;

       titleX = 64;
       titleY = 14;

        // A level with a title moves the panel down by 11 and shortens it by as much.
        if (levelData[currentLevel * 9 + 0] > 0) {
          panelY += 11;
          panelHeight -= 11;
        }

        // Type 7 then raises the panel by 10 again.
        if (levelType == 7) {
          panelWidth = 109;
          panelY -= 10;
        }
        break;
      case 3:
      case 4:
       panelX = 23;
       panelY = 60;
       panelWidth = 82;
       panelHeight = 42;

       titleX = 64;
       titleY = 63;
        break;
      default:
        break;

    }
  }

  /**
   * Copies level record levelIndex into the static menu fields, then applies layout, soft keys and
   * refreshLayout. For level 30 from loadLevelTables, labels 35 split into left 2 and right 3;
   * with no language chosen the right label is hidden and back becomes action 100, which matches
   * no case in handleMenuAction.
   */
  public final void enterLevel(int levelIndex) {
    clearKeys();
    elapsed = 0;
    int offset = levelIndex * 9;

    currentLevel = levelIndex;
    titleTextId = levelData[offset];
    // Non-zero variants shift the entry range by one, except for level 0's
    // first entry and for level types 1, 2 and 4.
    if (variant != 0 && levelData[offset + 1] != 2 && levelData[offset + 1] != 1 && levelData[offset + 1] != 4) {
      if (currentLevel == 0) {
        firstEntry = levelData[offset + 2];
      } else {
        firstEntry = levelData[offset + 2] + 1;
      }
    } else {
      firstEntry = levelData[offset + 2];
    }

    cursorEntry = firstEntry;
    // Level 6 starts on entry 33 and, below, is pinned to that single entry.
    if (levelIndex == 6) {
      cursorEntry = 33;
    }

    // For the same level types the last entry also moves up by one, so the window slides by one
    // entry.
    if (variant > 0 && levelData[offset + 1] != 2 && levelData[offset + 1] != 1 && levelData[offset + 1] != 4) {
      lastEntry = levelData[offset + 3] + 1;
    } else {
      lastEntry = levelData[offset + 3];
    }
    if (levelIndex == 6) {
      firstEntry = 33;
      lastEntry = 33;
    }

    levelType = levelData[offset + 1];
    primaryAction = levelData[offset + 5];
    secondaryAction = levelData[offset + 6];
    tertiaryAction = levelData[offset + 7];
    fireAction = levelData[offset + 8];
    applyLevelLayout(levelType);

    byte labels = levelData[offset + 4];
    // High nibble is the left label id and low nibble the right: 0x23 gives 2 and 3.
    int leftLabel = (labels & 0xf0) >> 4;
    int rightLabel = labels & 0x0f;

    // Language menu while no language above 0 is set: back does nothing.
    if (languageIndex <= 0 && currentLevel == 30) {
      rightLabel = 0;
      secondaryAction = 100;
    }
    // While a confirmation is on the footer, its labels are kept.
    if (!confirmShown) {
      setSoftKeys(leftLabel, rightLabel);
    }
    refreshLayout();
    if (levelType == 7) {
      playerCount = 1;
    }
    // Entering level 1 clears the saved-game flag and re-points the play entry to match.
    if (levelIndex == 1) {
      saveData[8] = 0;
      updatePlayEntry();
    }

    isTextLevel = levelType == 1 || levelType == 4 || levelType == 5
                  || levelType == 6 || levelType == 2;
  }

  /**
   * Builds the header from texts 9 and 8, the MIDlet-Version application property and info text 4,
   * then loads the main texts for languageIndex 1..8 (other values load none) and puzzles for
   * indexes above 0. Any exception is swallowed, keeping whatever had loaded.
   */
  public final void loadLanguageData() {
    try {
      loadInfoTexts();
      infoHeader = getText(9) + "\n" + getText(8) + " "
                   + midlet.getAppProperty("MIDlet-Version") + "\n"
                   + getInfoText(4);
      infoLine1 = getInfoText(5);
      infoLine2 = getInfoText(6);
      infoLine3 = getInfoText(7);

      switch (languageIndex) {
        case 1:
          loadTexts(0x1400);
          break;
        case 2:
          loadTexts(0x1800);
          break;
        case 3:
          loadTexts(0x1c00);
          break;
        case 4:
          loadTexts(0x2000);
          break;
        case 5:
          loadTexts(0x2400);
          break;
        case 6:
          loadTexts(0x2800);
          break;
        case 7:
          loadTexts(0x2c00);
          break;
        case 8:
          loadTexts(0x3000);
          break;
      }
      if (languageIndex > 0) {
        loadPuzzleData(languageIndex);
      }
    } catch (Exception ex) {

    }
  }

  /**
   * Picks the info text resource for languageIndex 1..8; other values load nothing.
   */
  public final void loadInfoTexts() {
    System.out.println("load help " + languageIndex);
    switch (languageIndex) {
      case 1:
        loadTexts(0x1401);
        break;
      case 2:
        loadTexts(0x1801);
        break;
      case 3:
        loadTexts(0x1c01);
        break;
      case 4:
        loadTexts(0x2001);
        break;
      case 5:
        loadTexts(0x2401);
        break;
      case 6:
        loadTexts(0x2801);
        break;
      case 7:
        loadTexts(0x2c01);
        break;
      case 8:
        loadTexts(0x3001);
        break;
    }
  }

  /**
   * Returns the next entry whose flags match, or the given index if there is none.
   */
  public static int nextEntryMatching(int index, int mask) {
    // Scans forward to lastEntry, testing flags byte 3 of each 4-byte entry; paintMenuList treats
    // an unchanged return value as the end of the list.
    int start = index;

    index++;
    while (index <= lastEntry) {
      int offset = index * 4;
      int flags = entryData[offset + 3];
      if ((flags & mask) != 0) {
        return index;
      }
      index++;
    }

    return start;
  }

  /**
   * Returns the previous entry whose flags match, or the given index if there is none.
   */
  public static int prevEntryMatching(int index, int mask) {
    // Mirror of nextEntryMatching, scanning down to firstEntry.
    int start = index;

    index--;
    while (index >= firstEntry) {
      int offset = index * 4;
      int flags = entryData[offset + 3];
      if ((flags & mask) != 0) {
        return index;
      }
      index--;

    }
    return start;
  }

  /**
   * Runs a menu action: values below 100 enter that level, larger ones are commands.
   *
   * @param action action code
   */
  public final void handleMenuAction(int action, boolean checkLoad, boolean force) {
    // Actions below 100 enter the level and then still pass the confirmation check and the switch,
    // where they match no case. A shown confirmation absorbs any action: labels return to 2 and 6
    // and nothing else runs. force, passed when back is held, skips 105 and 106 and sends 107 to
    // level 3 or 0, as checkLoad also does.
    if (action < 100) {
      enterLevel(action);
    }
    if (confirmShown) {
      setSoftKeys(2, 6);
      confirmShown = false;
      clearKeys();
      return;
    }
    switch (action) {

      case 101: // activate the selected entry
        activateCurrentEntry();
        break;
      case 102:
        // During a game the record is stored with the saved-game flag set first.
        if (state == 5) {
          writeGameRecord(false, true);
        }
        // With a variant and a pending confirmation, only variant 2 shows the prompt; either way
        // onModeChange is not reached.
        if (variant > 0 && confirmRequested) {
          if (variant == 2) {

            setSoftKeys(-1, 3);
            confirmShown = true;
            confirmRequested = false;
            break;
          }
          break;
        }
        onModeChange(3);
        break;
      case 103: // new game
        resetSaveData(true);
        enterLevel(3);
        break;
      case 104: // help
        openHelp();
        break;
      case 105: // audio on
      case 106: // audio off
        if (force) {
          return;
        }
        sound.setEnabled(action == 105);
        playSound(8);
        // After toggling audio, a failed save leads to level 20 instead of level 0.
        if (saveFailed) {
          enterLevel(20);
        } else {
          enterLevel(0);
        }
        break;
      case 107: // continue
        // Writes settings marked pending earlier, then continues to the level held in savedMode.
        if (pendingSave) {
          writeSaveData();
        }
        pendingSave = false;

        if (checkLoad || force) {
          if (savedMode == 3) {
            enterLevel(3);
          } else {
            enterLevel(0);
          }
          break;
        }
        newGame = false;
        enterLevel(savedMode);
        break;

      case 108:
        openLevelMenu();
        break;
      case 109: // show notices
        noticeStart = noticeEnd = 0;
        enterLevel(22);
        break;

      case 110: // back to the game
        closeGameMenu();
        break;
      case 111: // next notice
        noticeStart = noticeEnd;
        enterLevel(22);
        break;
      case 112:
        finishGame(true, false);
        break;
      // Resets the counters as language selection does, except offset 10 gets 20, writes them,
      // then falls through into 114 to start loading the game.
      case 113:
        saveData[9] = 1;

        writeInt(saveData, 10, 20);
        writeInt(saveData, 14, 0);
        writeInt(saveData, 18, 0);
        puzzleOffset = nextGameOffset = (saveData[18] = 0);
        gamesLeft = 10;
        saveData[8] = 0;
        writeSaveData();
      case 114:
        changeState(4);
        break;
      default:
        break;
    }
  }

  /**
   * Only types 20 and 21 (reroll) and 22 (full random) change the look, and only then is a save
   * marked pending.
   */
  public final void changeLookForEntry(int type) {
    boolean changed = true;
    switch (type) {
      case 20:
        rerollLook(0);
        break;
      case 21:
        rerollLook(0);
        break;
      case 22:
        randomizeLook(0);
        break;
      default:
        changed = false;
        break;
    }
    if (changed) {
      markSavePending();
    }
  }

  /**
   * Execute action of the selected entry.
   */
  public final void activateCurrentEntry() {
    if (!canAct()) {
      return;
    }

    // Entries are 4 bytes: type at +1, target level at +2.
    int offset = cursorEntry * 4;
    byte selectedEntryType = entryData[offset + 1];
    byte targetLevel = entryData[offset + 2];

    // Only level 0's entry 5 asks for confirmation, and only when a variant is set.
    if (currentLevel == 0 && cursorEntry == 5
      && variant > 0) {
      confirmRequested = true;
    } else {
      confirmRequested = false;
    }

    if (currentLevel == 0 && cursorEntry == 3) { // language entry
      enterLevel(30);
      return;
    }

    // An entry of the language menu was chosen
    if (currentLevel == 30) {
      // Below zero means no language was chosen yet; level 0 is then not entered here, and update
      // in state 7 sees the new index and moves to level 16.
      boolean noLanguageYet = languageIndex < 0;
      languageIndex = WheelOfFortuneMIDlet.instance.langDigits[cursorEntry - 34];

      // Stored plus one, so any chosen index 0 or above is stored as at least 1, unlike the reset
      // default 0.
      saveData[82] = (byte) (languageIndex + 1);

      loadLanguageData();
      resetSavedPuzzleOffset();
      // Switching language resets the puzzle counters to the same values resetSaveData uses at
      // offsets 9 and 10.
      saveData[9] = 1;
      writeInt(saveData, 10, 10);
      writeInt(saveData, 14, 0);
      writeInt(saveData, 18, 0);
      puzzleOffset = nextGameOffset = (saveData[18] = 0);
      gamesLeft = 10;
      writeSaveData();
      if (!noLanguageYet) {
        enterLevel(0);
      }
      return;
    }

    switch (selectedEntryType) {
      case 0: // go to level targetLevel

        // For variant 2 the confirmation labels are shown and the request cleared, so the code
        // goes on to enter the target level; other pending requests show the labels and stop. Once
        // a confirmation is shown, the next activation only dismisses it.
        if (!confirmShown) {
          if (variant > 0 && confirmRequested && variant == 2) {

            setSoftKeys(-1, 3);
            confirmShown = true;
            confirmRequested = false;
          }

          if (confirmRequested) {
            setSoftKeys(-1, 3);
            confirmShown = true;
            return;
          }

          enterLevel(targetLevel);

        } else {
          setSoftKeys(2, 6);
          confirmShown = false;
          clearKeys();
        }
        break;
      case 1: // activate entry
        toggleSound();
        break;
      // Routes by save state: a new game visits level 25 and remembers mode 1, a kept game
      // (saveData[8] above zero) goes to level 26, otherwise level 1.
      case 2:
        if (newGame) {
          enterLevel(25);
          savedMode = 1;
          pendingSave = true;
        } else if (saveData[8] > 0) {
          enterLevel(26);
        } else {

          enterLevel(1);
        }
        break;
      case 3:
        mode = 0;
        playerCount = 3;
        enterLevel(2);
        break;
      // Mode 2 opens the notice level with notice 1 already selected.
      case 4:
        saveData[8] = 0;
        mode = 2;
        playerCount = 1;
        enterLevel(22);
        noticeStart = noticeEnd = 1;
        break;
      case 5: // open level menu
        saveData[8] = 0;
        mode = 3;
        playerCount = 1;
        openLevelMenu();
        break;
      case 11:
        enterLevel(6);
        if (newGame) {
          markSavePending();
        }
        savedMode = 3;
        break;
      case 12:
        openHelp();
        break;
      // Type 10 sets one player and falls into 7..9; difficulty is the type minus 7, so 7..10 give
      // 0..3.
      case 10:
        playerCount = 1;
      case 7:
      case 8:
      case 9:
        saveData[8] = 0;
        difficulty = selectedEntryType - 7;
        openLevelMenu();
        break;
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
        changeLookForEntry(selectedEntryType);
        break;
      default:
        break;
    }

  }

  public final void openLevelMenu() {
    enterLevel(19);
  }


  public final void clearNotice() {

    notice = null;
    if (saveData[83] == 0) {
      return;
    }

    new String(saveData, 83, 32);

  }

  /**
   * Directions count on a fresh press or, when held, once idleTime passes the repeat time (150 on
   * text levels, 400 otherwise, in frameTime units), so a held key steps about once per repeat
   * time. handleDirectionInput may consume the frame; else tertiary, advance, back and fire are
   * checked, and text levels scroll.
   */
  public final void updateMenu() {

    int repeatTime = (isTextLevel ? 150 : 400);
    elapsed += frameTime;

    // A direction counts when pressed, or when held longer than the repeat time
    boolean up = isKeyPressed((byte) UP)
                         || isKeyHeld((byte) UP) && idleTime > repeatTime;
    boolean down = isKeyPressed((byte) DOWN)
                          || isKeyHeld((byte) DOWN) && idleTime > repeatTime;
    boolean left = isKeyPressed((byte) LEFT)
                           || isKeyHeld((byte) LEFT)
                           && idleTime > repeatTime;
    boolean right = isKeyPressed((byte) RIGHT)
                            || isKeyHeld((byte) RIGHT)
                            && idleTime > repeatTime;

    // Idle time grows after the checks and any step resets it, restarting the repeat delay.
    idleTime += frameTime;
    if (up || down || right || left) {
      idleTime = 0;
    }

    if (levelType == 9) {
      if (hasNotice && noticeStart >= 0) {
        clearNotice();
        noticeStart = -1;
      }
    }

    if (handleDirectionInput(up, down, left, right))
    {
      return;
    }

    if (!isReadyForInput())
    {
      return;
    }
    // Holding key 15 is passed as force to the back action.
    boolean back = isKeyHeld((byte) 15);

    // Key 4 is checked apart from the advance, back and fire chain, so both can act in one frame.
    if (isKeyPressed((byte) 4)) {
      handleMenuAction(tertiaryAction, true, false);
    }

    if (wantsAdvance(false)) {

      handleMenuAction(primaryAction, false, false);
    } else if (wantsBack()) {

      handleMenuAction(secondaryAction, false, back);
    } else {

      // fireAction 100 means activate the highlighted entry, which text levels skip.
      if (isKeyPressed((byte) FIRE) || isKeyPressed((byte) GAME_A)) {
        if (fireAction != 100) {
          handleMenuAction(fireAction, false, false);
        } else if (!isTextLevel) {
          activateCurrentEntry();
        }
      }

    }

    if(isTextLevel)
    { if (up) {
      scrollText(true);
    } else if (down) {
      scrollText(false);
    }}
  }

  /**
   * Entry 0 becomes type 0 leading to level 7 while a game is kept, and type 2 otherwise, which
   * activateCurrentEntry routes by save state.
   */
  public final void updatePlayEntry() {
    if (saveData[8] > 0) {
      entryData[1] = 0;
      entryData[2] = 7;
    } else {
      entryData[1] = 2;
    }
  }

  /**
   * Wraps texts into lines that fit the panel width.
   *
   * @param startIndex first text index
   * @param endIndex   last text index (incl)
   * @param maxLines   max text lines (row count)
   * @return wrapped lines
   * @see #drawTextLines(Graphics, String[])
   */
  public final String[] wrapText(int startIndex, int endIndex, int maxLines) {

    secondaryTexts = null;
    String[] result = new String[maxLines];
    String text = null;
    int rowIndex = 0;

    for (int textId = startIndex; textId <= endIndex; textId++) {
      // Negative ids pick the page text, the info header and info lines, 62 the current notice;
      // other ids come from getText.
      switch (textId) {
        case -1:
          text = pageText;
          break;
        case -2:
          text = infoHeader;
          break;
        case -3:
          text = infoLine1;
          break;
        case -4:
          text = infoLine2;
          break;
        case -5:
          text = infoLine3;
          break;
        case 62:
          text = notice;
          break;
        default:
          text = getText(textId);
          break;
      }
      int textLength = text.length();
      int lineBegin = 0;
      int pos = 0;
      // maximum line width in pixels
      int maxWidth = panelWidth - 1 - 4 - 3 - 3;

      // maxWidth leaves 11 pixels of a panel for margins and scroll bar: a 109-wide panel gives
      // 98.
      while (lineBegin < textLength) {
        int lineWidth = 0;
        boolean atNewline = false;
        // Width is tested before each char is added, so the scan can stop one character past
        // maxWidth; the break search below steps back.
        while (lineWidth <= maxWidth && pos < textLength) {
          char c;
          if ((c = text.charAt(pos)) == '\n') {
            atNewline = true;
            break;
          }
          lineWidth += charWidth(c);
          pos++;
        }

        // If the scan stopped on a space, pos moves back one, so the break search starts before
        // that space.
        if (pos < textLength) {
          if (text.charAt(pos) == ' ') {
            if (pos > 0) {
              pos--;
            }
          }
        }

        // lineEnd is inclusive: at a newline it is the newline itself (trimmed away), at the end
        // of text the last character, else the later of the last space and the last dot.
        int lineEnd; // line end
        if (atNewline) {
          lineEnd = pos;
        } else if (pos == textLength) {
          lineEnd = textLength - 1;
        } else {
          // wrapped word
          int dotIndex = text.lastIndexOf('.', pos - 1);
          int spaceIndex = text.lastIndexOf(' ', pos);
          lineEnd = Math.max(spaceIndex, dotIndex);
          // do not break after a dot followed by '0'
          if (lineEnd == dotIndex && dotIndex > 0 && spaceIndex > 0 && dotIndex < text.length() && text.charAt(dotIndex + 1) == '0') {
            lineEnd = spaceIndex;
          }
          // With no space or dot the line is cut where the scan stopped; a break before the line
          // start cuts one earlier.
          if (lineEnd == -1) {
            lineEnd = Math.min(pos, textLength - 1);
          } else if (lineEnd < lineBegin) {
            lineEnd = pos - 1;
          }
        }

        result[rowIndex] = text.substring(lineBegin, lineEnd + 1).trim();
        // The next line starts right after lineEnd, so a line with no break point still advances.
        lineBegin = (pos = lineEnd + 1);
        rowIndex++;
      }
    }

    // New text resets scrolling; drawTextLines recomputes canScrollDown.
    lineCount = rowIndex;
    scrollIndex = 0;
    canScrollDown = false;
    return result;
  }

  /**
   * true scrolls up; down moves only while the last draw reported lines below.
   */
  public static void scrollText(boolean direction) {

    if (direction) {
      if (scrollIndex > 0) {
        scrollIndex--;
      }
    } else if (scrollIndex < lineCount - 1 && canScrollDown) {
      scrollIndex++;
    }
  }

  public final void paintTextPanel(Graphics graphics) {
    drawTextLines(graphics, menuTexts);
  }

  /**
   * Draw wrapped text in the text panel, with a scroll bar when it does not fit.
   * <p>
   * Rows of the text are read from the lines array.
   *
   * @param lines wrapped lines
   * @see #wrapText(int, int, int)
   */
  public final void drawTextLines(Graphics graphics, String[] lines) {
    graphics.setClip(0, panelY, 128, panelHeight);
    setFont(mainFont);
    int lineHeight = 1 + (fontHeight());
    // Text that fits is centered vertically; text that does not starts at panelY, shifted left by
    // 2, and gets a scroll bar.
    int heightDiff = panelHeight - lineCount * lineHeight;
    int xOffset = 0;
    int y = panelY;
    if (heightDiff >= 0) {
      y = panelY + (heightDiff >> 1);
    } else {
      xOffset = -2;
    }

    int i = scrollIndex;
    while (i < lineCount && y < panelY + panelHeight - lineHeight) {
      if (lines[i] != null) {
        // Rows are centered unless secondaryTexts is set, which turns them into left-aligned
        // labels with right-aligned values.
        int color = centerAnchor;
        if (secondaryTexts != null) {
          color = leftAnchor;
        }

        int rowX = panelX + xOffset;

        int indent = secondaryTexts == null ? (panelWidth - 4) / 2 + 1 : 2;

        drawString(graphics, lines[i], rowX + indent, y, color);

        if (secondaryTexts != null && secondaryTexts[i] != null) {
          drawString(graphics, secondaryTexts[i], panelX + xOffset + xOffset + panelWidth - 2, y, rightAnchor);
        }
      }
      y += lineHeight;
      i++;
    }

    // Set after drawing: lines remain below when the rest from scrollIndex is taller than the
    // panel, and i is pulled back to the last drawn row for the thumb.
    canScrollDown = (lineCount - scrollIndex) * lineHeight > panelHeight;
    if (canScrollDown) {
      i--;
    }
    finishText(graphics);

    if (heightDiff >= 0) {
      return;
    }

    // The thumb spans scrollIndex to i scaled to the track: 20 lines, scrollIndex 5 and a track of
    // 100 put its top 25 below panelY.
    int trackHeight = panelHeight - 1;
    int thumbTop = panelY + scrollIndex * trackHeight
             / lineCount;
    int thumbBottom = panelY + i * trackHeight
             / lineCount;
    graphics.setColor(4474111);
    graphics.fillRect(panelX + panelWidth - 4, thumbTop, 3,
                      thumbBottom - thumbTop);
    graphics.setColor(11184810);
    graphics.drawRect(panelX + panelWidth - 4 - 1, panelY,
                      4, trackHeight);
  }




  public static boolean hasPendingFlag(int mask) {

    if ((pendingFlags & mask) != 0) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean hasActiveFlag(int mask) {
    if ((activeFlags & mask) != 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Pauses into level 5: stops sound, saves the footer labels for closeGameMenu and forces a
   * redraw; a second call while open does nothing.
   */
  public final void openGameMenu() {
    if (inGameMenu) {
      return;
    }
    sound.stopCurrent();
    inGameMenu = true;
    redrawNeeded = true;
    saveFooter();

    enterLevel(5);
    onMenuOpened();

  }

  /**
   * Restores the labels saved by openGameMenu and sets pending bit 1, so the next game render
   * redraws fully.
   */
  public final void closeGameMenu() {
    if (!inGameMenu) {
      return;
    }
    inGameMenu = false;
    restoreFooter();
    pendingFlags |= 1;

  }

  /**
   * Player 0 uses text 131; others get text 132 followed by the 1-based number, so player 2 reads
   * as text 132 then 3.
   */
  public final String playerName(int player) {
    if (player == 0) {
      return getText(131);
    }
    return new StringBuffer().append(getText(132)).append(player + 1).toString();
  }

  /**
   * Draw key-selectable entries in level. Assumes a constant row height of
   * {@link #fontHeight()}.
   */
  public final void paintMenuList(Graphics graphics) {
    // Centers the list when all entries firstEntry..lastEntry fit, counting unflagged ones too;
    // draws only entries with flag bit 1 and stops when nextEntryMatching returns the same index.
    int y = panelY;
    setFont(mainFont);
    int fontHeight = fontHeight();

    int contentHeight = (lastEntry - firstEntry + 1) * (fontHeight);
    if (contentHeight < panelHeight) {
      y += (panelHeight - contentHeight) >> 1;
    }

    int prev = firstEntry;
    int entry = firstEntry;
    do {
      prev = entry;

      int offset = entry * 4;

      byte action = entryData[offset + 1];
      byte flags = entryData[offset + 3];
      byte textId = entryData[offset];

      if ((flags & 1) != 0) {
        drawListItem(graphics, y, textId, action, entry);
        y += fontHeight;
      }

      entry = nextEntryMatching(entry, 1);
    } while (prev != entry);

  }

  /**
   * Leaves the rows from y 150 down to the footer.
   */
  public static void resetClip(Graphics graphics) {
    graphics.setClip(0, 0, 128, 150);
  }

  /**
   * Draws the footer with both labels.
   *
   * @param graphics target graphics
   */
  public final void drawFooter(Graphics graphics) {
    // Tiles bottomTile across 128 pixels at y 150 and clears footerDirty, so render skips the
    // footer until labels change or a full redraw happens.
    graphics.setClip(0, 0, 128, 160);
    int tileSize = bottomTile.getWidth();
    for (int x = 0; x < 128; x += tileSize) {
      graphics.drawImage(bottomTile, x, 150, leftAnchor);
    }

    setFont(labelFont);

    String lTitle = leftText;
    String rTitle = rightText;

    drawString(graphics, lTitle, 1, 151, leftAnchor);
    drawString(graphics, rTitle, 127, 151, rightAnchor);
    footerDirty = false;

  }

  /**
   * A label id below zero shows an empty label; ids are kept so saveFooter can restore them.
   */
  public final void setSoftKeys(int left, int right) {

    footerDirty = true;
    rightLabelId = right;
    leftLabelId = left;
    if (leftLabelId >= 0) {
      leftText = getText(leftLabelId);
    } else {
      leftText = "";
    }
    if (rightLabelId >= 0) {
      rightText = getText(rightLabelId);
    } else {
      rightText = "";
    }
  }

  public static void saveFooter() {
    savedLeftLabelId = leftLabelId;
    savedRightLabelId = rightLabelId;
  }

  public final void restoreFooter() {
    setSoftKeys(savedLeftLabelId, savedRightLabelId);
  }

  /**
   * Key 27 always advances; FIRE and GAME_A count only when includeLeft2 is set.
   */
  public final boolean wantsAdvance(boolean includeLeft2) {
    boolean pressed = isKeyPressed((byte) 27)
                || (includeLeft2 && isKeyPressed((byte) FIRE));
    return pressed |= includeLeft2 && isKeyPressed((byte) GAME_A);
  }

  /**
   * Key 29 or key 15 counts as back.
   */
  public final boolean wantsBack() {
    return isKeyPressed((byte) 29) || isKeyPressed((byte) 15);
  }

  /**
   * Whether the key was pressed, or is held when alt is set.
   */
  public final boolean keyHeld(byte action, boolean alt) {
    return isKeyPressed(action) || alt && isKeyHeld(action);
  }

  /**
   * Runs one frame after polling keys. States 0, 1, 4 and 6 return after their step; state 2 falls
   * through to 7 once screenTimer reaches 2000, and 7 falls through to 3 once a language exists,
   * so one frame can pass several states.
   */
  public final void update() {
    frameTime = super.frameDelta;
    pollKeys();

    if (state <= 0) {
      changeState(1);
      return;
    }
    if (state == 1) {
      if (isSplashDone()) {
        changeState(2);
        splashLeft = null;
        splashRight = null;
      }
      return;
    }
    if (state == 4) {
      // loadGameStep returns true while work remains; false switches to the game.
      boolean stillLoading = loadGameStep(true);
      if (!stillLoading) {
        changeState(5);
      }
      return;
    }
    if (state == 6) {
      // After menu loading the menu reopens at the level in savedMode.
      boolean stillLoading = loadMenuStep(true);
      if (!stillLoading) {
        changeState(3);
        enterLevel(savedMode);
      }
      return;
    }
    if (state == 2) {
      screenTimer += frameTime;
      if (screenTimer >= 2000) { // time out
        changeState(7);
        loadingImage = null;
      }
    }
    if (state == 7) {
      if (languageIndex == -1) {
        updateMenu();
        return;
      } else {

        changeState(3);
        enterLevel(16);
      }
    }
    if (state == 3) {
      updateMenu();
      return;
    }
    if (state == 5) {

      // Each game frame starts from savedFlags, dropping bits set during the previous frame.
      pendingFlags = savedFlags;
      if (inGameMenu) {
        updateMenu();
        return;
      }

      // Only while the right label id is 8 can back or key 4 pause into the in-game menu.
      if (rightLabelId == 8) {
        if (wantsBack() || isKeyPressed((byte) 4)) {
          openGameMenu();
          return;
        }
      }
      updateGame();
    }
  }

  /**
   * Loader's fullRepaint flag seeds redrawNeeded; the footer is drawn last when its labels changed
   * or a full redraw happened.
   */
  public final void render(Graphics graphics) {
    redrawNeeded = super.fullRepaint;

    if (state <= 0) {
      return;
    }

    if (state == 1) {
      // Nothing draws until the first load step reports progress.
      if (loadProgress <= 0) {
        return;
      }

      // The left splash half is placed from its own size and the right half follows it, with the
      // progress bar underneath.
      graphics.setClip(0, 0, getWidth(), getHeight());
      clearScreen(graphics);
      // splash
      int x = (128 - splashLeft.getWidth()) >> 1;
      int y = (160 - splashLeft.getHeight()) >> 1;

      graphics.drawImage(splashLeft, x, y, leftAnchor);
      graphics.drawImage(splashRight, x
                                      + splashLeft.getWidth(), y, leftAnchor);

      drawProgressBar(graphics, 64 - 64
                                     + 3, 64, y
                                              + splashLeft.getHeight(), loadProgress - 1,
                         progressSteps - 1);

      return;
    }
    if (state == 2) {
      try {
        // State 2 sleeps 500 ms on every render.
        Thread.sleep(500);
      } catch (Exception ex) {

      }

      graphics.setClip(0, 0, getWidth(), getHeight());
      clearScreen(graphics);
      graphics.drawImage(loadingImage, 80 - 16, 160 / 2, Graphics.HCENTER | Graphics.VCENTER);
      return;
    }

    resetClip(graphics);
    if (state == 4) {
      drawIntro(graphics);
    } else if (state == 6) {
      drawLoading(graphics);
    } else if (state == 3 || state == 7) {
      drawMenu(graphics);
    } else if (state == 5) {
      {

        // Bit 1 from closeGameMenu forces a full redraw once the menu is gone; while the menu is
        // open the game is redrawn under it every frame.
        pendingFlags |= savedFlags;
        if (hasPendingFlag(1) && !inGameMenu) {
          redrawNeeded = true;
        }

        if (inGameMenu || forceRedraw) {
          redrawNeeded = true;
        }
        drawGame(graphics);

        if (inGameMenu) {
          drawMenu(graphics);
        }
      }
    }

    // forceRedraw lasts one render.
    forceRedraw = false;
    if (footerDirty || redrawNeeded) {
      drawFooter(graphics);
    }

  }

  /**
   * 0 creates the sound manager, three player stat slots, frame timing and the random source that
   * random() needs; 1 forces a redraw and pauses a game whose right label is 8; 2 winds
   * screenTimer back by 500 when above 500; 5 replays the current sound on level 0 in play mode 0
   * when sound was playing.
   */
  public final void onModeChange(int nextState) {
    beforeModeChange();
    if (nextState == 0) {
      sound = new SoundManager(this, 10);

      playerStats = new int[3][getPlayerStatCount()];

      super.frameDelay = 15;
      super.keyRepeatDelay = 200;

      random = new Random();
    } else if (nextState == 1) {
      forceRedraw = true;
      redrawNeeded = true;
      if (state == 5 && rightLabelId == 8) {
        openGameMenu();
      }
    } else if (nextState == 2) {
      if (screenTimer > 500) {
        screenTimer -= 500;
      }
    } else if (nextState == 5) {
      if (playMode == 0
          && currentLevel == 0
          && SoundManager.playing) {
        sound.queue(sound.currentSound);
      }
    }
    super.onModeChange(nextState);

  }

  /**
   * The old puzzle data is dropped and collection requested before the new set is read, so the old
   * set can be freed first; languages outside 1..8 leave builtInPuzzles null.
   */
  public final void loadPuzzleData(int language) {
    setLanguage(language);
    if (builtInPuzzles != null) {
      // free old help data
      builtInPuzzles = null;
      try {
        System.gc();
      } catch (Exception ex) {

      }
    }
    switch (language) {
      case 1:
        builtInPuzzles = loadResource(0x1402);
        break;
      case 2:
        builtInPuzzles = loadResource(0x1802);
        break;
      case 3:
        builtInPuzzles = loadResource(0x1c02);
        break;
      case 4:
        builtInPuzzles = loadResource(0x2002);
        break;

      case 5:
        builtInPuzzles = loadResource(0x2402);
        break;
      case 6:
        builtInPuzzles = loadResource(0x2802);
        break;
      case 7:
       builtInPuzzles = loadResource(0x2c02);

        break;
      case 8:
        builtInPuzzles = loadResource(0x3002);
        break;
    }
  }
}
