/*
 * Runs a letter-guessing puzzle game around a spinning prize wheel, with its menus, loading
 * screens, computer opponents and saved progress. Loading happens in resumable steps:
 * isSplashDone, loadGameStep and loadMenuStep each do one step per call and advance a counter, so
 * the caller can repaint a progress bar between steps. During play, updateGame runs once per frame
 * and switches on playMode, and within this class playMode changes only through setPlayMode, which
 * also resets timers, cursors and the activeFlags and savedFlags that tell drawGame which layers
 * to paint. Nearly all state lives in static fields shared by the update, opponent and drawing
 * code, with the 52-cell boardState array driving both letter reveals and board painting.
 * saveGameState and loadGameState copy round progress to and from the 214-byte gameRecord.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Concrete screen for one game: it fills in the loading, menu, update and drawing hooks of
 * WheelGameScreen, and its static fields mean every instance works on the same game.
 */
public final class WordGameCanvas extends WheelGameScreen
{
    /**
     * Image drawn on the wild-card slot by drawWildCard; it stays null if the constructor could
     * not load it.
     */
    private Image wildImage = null;
    /**
     * Wheel slot index (0 to 23) whose third label digit becomes freeSpinSprites[0] while
     * wildAvailable is set; calling a consonant after landing there leads through mode 35 to
     * finishWildSelection, which sets bit 1 of the player's stat 13.
     */
    public static int freeSpinSlot = 6;
    /**
     * Wheel slot index that shows the wild card while bonusAvailable is set; calling a consonant
     * after landing there leads to finishWildSelection, which sets bit 2 of the player's stat 13.
     */
    public static int wildCardSlot = 20;
    /**
     * Wheel colours read from resource 1027 in isSplashDone; paintBigWheel indexes it by
     * wheelTypes, and paintSmallWheel adds 14 to any type below 28 so the small wheel uses a
     * second band of colours.
     */
    public static final int[] palette = new int[35];
    /**
     * Slot colour types for the four wheel profiles, 24 per profile; they are filled in place
     * through slotTypeRows and copied into wheelTypes by chooseWheelSlots.
     */
    public static final byte[] round1SlotTypes = new byte[24];
    public static final byte[] round2SlotTypes = new byte[24];
    public static final byte[] round3SlotTypes = new byte[24];
    public static final byte[] bonusSlotTypes = new byte[24];
    /**
     * Slot values for the four wheel profiles, 24 per profile; positive numbers are cash and -1 to
     * -5 are special slots that paintBigWheel and the payout code handle one by one.
     */
    public static final short[] round1SlotValues = new short[24];
    public static final short[] round2SlotValues = new short[24];
    public static final short[] round3SlotValues = new short[24];
    public static final short[] bonusSlotValues = new short[24];
    /**
     * Row count of probabilityTable; row n holds n + 1 entries, so word lengths and revealed
     * counts are both capped at probabilityTableSize - 1 before indexing it.
     */
    public static int probabilityTableSize = 10;
    /**
     * Capacity of the per-word arrays; recordLetterUse and pickRandomAvailable clamp a word index
     * to maxWords - 1 before using it.
     */
    public static int maxWords = 12;
    /**
     * Half-heights of the popup panel for each 30 ms step of its open animation; the last entry is
     * the fully open size, so drawLoading uses 21 and fills a band 43 pixels tall around y 80.
     */
    public static final int[] popupHalfHeights = {0, 1, 3, 6, 9, 12, 15, 18, 21};
    /**
     * X positions of the three player figures, indexed by player number and drawn at y 94 by
     * drawPlayerAt.
     */
    public static final int[] playerXs = {26, 64, 102};
    /**
     * X centres of the three score labels, indexed by player number.
     */
    public static final int[] scoreXs = {27, 64, 101};
    /**
     * X position of the called-letter bubble for each player, indexed by bubblePlayer in
     * paintCalledLetter.
     */
    public static final int[] letterXs;
    /**
     * Radial gaps between the eight letter sprites drawn on a slot whose value is -1; entry k is
     * added after sprite k is drawn, walking from the last sprite inward.
     */
    public static final int[] bankruptSpacing;
    /**
     * Radial gaps between the letter sprites drawn on a slot whose value is -2, used the same way
     * as bankruptSpacing for six positions.
     */
    public static final int[] loseTurnSpacing;
    /**
     * Corners of the full-size card as top-left, top-right, bottom-right, bottom-left; paintCard
     * moves toward or away from these points.
     */
    public static final int[][] bigCardCorners;
    /**
     * Corners of the small card in the same order as bigCardCorners, used when the card rests
     * after shrinking.
     */
    public static final int[][] smallCardCorners;
    /**
     * Flap path for mode 31: entries 0 and 1 are where the flap's left and right edges reach
     * halfway through, entries 2 and 3 where they end.
     */
    public static final int[][] cardFlapPoints;
    /**
     * Weight of each letter, indexed 0 for A to 25 for Z; opponents pick letters in proportion to
     * it, and checkCalledLetter removes a letter's weight from the running totals once it is
     * called.
     */
    public static byte[] letterWeights;
    /**
     * Seven letter indices forming the first weighted pool that opponents draw from; setPlayMode
     * mode 22 also marks entries 1 to 6 as used in the last round.
     */
    public static byte[] commonLetters;
    /**
     * Seven letter indices forming the second weighted pool, tried by opponents after
     * commonLetters.
     */
    public static byte[] lessCommonLetters;
    /**
     * Eleven solve thresholds indexed by 10 * knownWords / groupCount, so 0 known words reads
     * entry 0 and all words known reads entry 10.
     */
    public static byte[] solveThresholds;
    /**
     * Triangular table of percentages indexed [word length][revealed letters in that word];
     * countKnownWords compares an opponent's roll against it to decide whether a word counts as
     * known.
     */
    public static byte[][] probabilityTable;
    /**
     * References to the four slot value arrays, so reading into slotValueRows[row] fills
     * round1SlotValues and the others in place.
     */
    public static short[][] slotValueRows;
    /**
     * References to the four slot type arrays, matching slotValueRows row for row.
     */
    public static byte[][] slotTypeRows;
    /**
     * Sprite sets for the game screen; loadGameStep fills them one or two per step and
     * unloadGameResources sets them back to null.
     */
    public static Sprite[] wheelLabelSprites;
    public static Sprite[] jackpotMysterySprites;
    public static Sprite[] bgSprites;
    public static Sprite[] freeSpinSprites;
    public static Sprite[] badgeSprites;
    public static Sprite[] payoutSprites;
    public static Sprite[] statusBarSprites;
    public static Sprite[] cursorSprites;
    public static Sprite[] wheelCenterSprites;
    public static Sprite[] dimLetterSprites;
    public static Sprite[] scoreSprites;
    public static Sprite[] centerSprites;
    public static Sprite[] selectorSprites;
    /**
     * Sprite set loaded once in isSplashDone and kept for both menus and game.
     */
    public static Sprite[] iconSprites;
    /**
     * Puzzle character for each of the 52 board cells as written by parseWordData, with '\0' for
     * an empty cell.
     */
    public static char[] letterChars;
    /**
     * Letters typed by the player while solving, one per board cell; a cell in state 10 shows this
     * instead of its letterChars entry.
     */
    public static char[] guessChars;
    /**
     * Category text looked up from categoryList by the number before ';' in the puzzle line.
     */
    public static String categoryName;
    /**
     * Per letter, how many cells of the puzzle still hold it while it has not been called; -1 once
     * called or used, and 0 for a letter that is absent but can still be called.
     */
    public static byte[] letterRemaining;
    /**
     * Score kept for each of the six stages, shown by buildScoreMenu and saved at bytes 10 to 33
     * of gameRecord.
     */
    public static int[] roundScores;
    /**
     * Wheel slot index of the current spin; -1 when there is none, and -999 marks a turn taken
     * through action 3, which checkCalledLetter pays at lastPayout and then resets to -1.
     */
    public int landedSlot;
    /**
     * Value of the last spin: -1 and -2 are the two turn-ending slots, anything else is cash per
     * letter; action 3 sets it from lastTurnValue.
     */
    public int lastPayout;
    /**
     * Prize pool: -1 means no pool this round, startNewRound sets 5000 in stage 3, and mode 3
     * recomputes it as letters are revealed.
     */
    public int jackpot = 5000;
    /**
     * Bonus card prize rolled in startNewRound for the final round and paid by awardBonusPrize.
     */
    public int prizeAmount;
    /**
     * State of each board cell: 0 empty, 1 unrevealed before the intro sweep, 2 to 4 sweep stages,
     * 5 hidden, 6 to 8 reveal stages, 9 shown, 10 guessed; adding 0x10 marks the cell for repaint,
     * so 21, 25 and 26 are 5, 9 and 10 waiting to be drawn.
     */
    public static byte[] boardState;
    /**
     * Player whose score is drawn as animation 48 instead of digits; -1 draws every score as text.
     */
    public int animatedScorePlayer = -1;
    public static String messageText;
    public static String roundTitle;
    /**
     * Lives in single-player rounds, set to 5 by startNewRound; loseLife ends the game at 0.
     */
    public static int triesLeft;
    /**
     * Letter index 0 to 25 being called, set by the letter picker or by the opponent logic.
     */
    public static int calledLetter;
    /**
     * Board cell in reveal states 7 or 8 in modes 7 and 27, or -1 before the first one is picked.
     */
    public static int revealingCell;
    public static int roundStarter;
    public static int nextStarter;
    /**
     * Current stage 0 to 5; startNewRound treats 6 as the end of the game.
     */
    public static int stageIndex;
    /**
     * While set, updateGame plays board animation 15 and paintBoard draws it; mode 19 keeps it set
     * so it repeats.
     */
    public static boolean boardEffectOn;
    /**
     * Second board animation that starts when the first one ends and runs until both are done.
     */
    public static boolean boardEffectEchoOn;
    /**
     * Set when the player chooses to solve for the pool; settleRound then adds jackpot to the
     * round money.
     */
    public static boolean solvingForJackpot;
    /**
     * Direction of the spin-strength meter: true while meterLevel climbs to 100, false while it
     * falls to 0.
     */
    public static boolean rising;
    /**
     * Cash value of the last consonant that scored, so action 3 can replay it; finishLetterTurn
     * and startNewRound set it back to -1.
     */
    public static int lastTurnValue;
    /**
     * 1 once the last vowel has been called, 2 once the last consonant has; mode 37 shows the
     * matching notice and clears it.
     */
    public static int noMoreLettersNotice;
    /**
     * Set by setPlayMode to currentPlayer > 0, so player 0 is the only one driven by keys.
     */
    public static boolean isOpponent;
    public static int localPlayer;
    /**
     * Distinct consonants still present in the puzzle and not yet called; vowelsLeft counts vowels
     * the same way.
     */
    public static int consonantsLeft;
    public static int vowelsLeft;
    /**
     * Consonants and vowels found this round, counted in checkCalledLetter and zeroed by
     * startNewRound.
     */
    public static int consonantsFound;
    public static int vowelsFound;
    /**
     * Letter cells not yet revealed; useLetter subtracts all occurrences of a called letter at
     * once.
     */
    public static int unknownLetters;
    public static int totalLetters;
    /**
     * Board cell the solve cursor is on, or the intro sweep column in mode 0; findNextBlank sets
     * 100 when no blank cell is left.
     */
    public static int cursorCell;
    /**
     * Screen position of the letter picker cursor: x is 4 + 10 * column and y is 130 for A to M or
     * 139 for N to Z.
     */
    public int cursorX = 0;
    public int cursorY = 0;
    /**
     * Milliseconds not yet spent by the wheel; the spin loop uses it up 50 ms at a time.
     */
    public static int spinTime;
    public static int statusIcon;
    /**
     * messageActive asks for the box to be shown; messageOpen is true once it has slid fully open;
     * messageHeight runs 0 to 23 pixels during the slide.
     */
    public static boolean messageActive;
    public static boolean messageOpen;
    public static boolean messageHasBar;
    /**
     * Time within the slide, and once open, time since the text started typing, capped at 500 ms.
     */
    public static int messageTime;
    /**
     * Height the message box had when last painted, so paintTopHalf can repaint the strip it
     * uncovers when it shrinks.
     */
    public static int drawnMessageHeight;
    public static int messageHeight;
    /**
     * Cells that held the called letter; the mystery card and message texts use it.
     */
    public static int lastLetterCount;
    /**
     * Stays true in mode 3 until a wrong solve or the pool reaching zero ends the run.
     */
    public static boolean challengeAlive;
    /**
     * Alternates 0 and 1 so animation 17 switches between frames 14 and 13 each time it ends.
     */
    public static int cursorBlink;
    /**
     * Spin meter 0 to 100; meterTicks keeps the milliseconds under 15 left over from the last
     * meter step.
     */
    public static int meterLevel;
    public static int meterTicks;
    /**
     * Wheel rotation in degrees, kept in 0 to 359 by the spin loop.
     */
    public static int wheelAngle;
    /**
     * Y of the big wheel's hub, which lies below the screen so only the lower part of the wheel's
     * upper arc shows.
     */
    public static int wheelBaseY;
    /**
     * Spin speed in degrees per 50 ms step with 8 fractional bits, so 10240 is 40 degrees per
     * step; wheelFrac holds the carried fraction.
     */
    public static int wheelSpeed;
    public static int wheelFrac;
    /**
     * 14 random rolls per player, refreshed every round: [0] drives solving, [1] satisfaction with
     * money, and [2 + k] word k, set to -1 once that word counts as known.
     */
    public static byte[][] aiRolls;
    /**
     * Values of the wheel for this round, copied from one profile by chooseWheelSlots; a mystery
     * slot becomes 500 once flipped.
     */
    public static short[] wheelSlots;
    public static byte[] wheelTypes;
    /**
     * wildAvailable and bonusAvailable are true until someone wins the free-spin or wild-card
     * prize, and are saved at gameRecord bytes 5 and 4.
     */
    public static boolean wildAvailable;
    public static boolean bonusAvailable;
    /**
     * Whether the player who just lost the turn holds a free spin and is offered it in mode 11.
     */
    public static boolean canContinue;
    /**
     * True until the mystery card has been flipped this round.
     */
    public static boolean mysteryAvailable;
    /**
     * Bonus letter picks with -1 for empty; the last entry is reserved for the vowel and the
     * others hold consonants in order.
     */
    public int[] pickedLetters;
    public int pickCount;
    /**
     * One flag per wheel slot, zeroed whenever the round intro mode 34 starts.
     */
    public int[] slotFlags = new int[24];
    /**
     * Word data built by buildWordGroups: letters per word, letters revealed per word, the word of
     * each cell (-1 for an empty cell) and the word count.
     */
    public static byte[] letterGroupSize;
    public static byte[] groupRevealed;
    public static byte[] cellGroup;
    public static int groupCount;
    /**
     * Remaining letter weight of all uncalled letters, of consonants, and of the two letter pools;
     * startNewRound sets fixed starting totals and checkCalledLetter subtracts each called letter.
     */
    public static int weightLeft;
    public static int consonantWeightLeft;
    public static int commonWeightLeft;
    public static int lessCommonWeightLeft;
    public static Image bgImage;
    public static Sprite[] rimSprites;
    /**
     * Called-letter bubble: 0 opening, 1 open with the letter drawn, 2 closing, 3 hidden.
     */
    public static int bubbleState;
    public static int bubblePlayer;
    public static Sprite[] progressSprites;
    public static Sprite[] playerSprites;
    public static Object loadedSlotsA;
    public static Object loadedSlotsB;
    public static Object loadedSlotsC;
    public static Object loadedSlotsD;
    /**
     * Player whose turn it is; 0 is the local player and higher numbers are computer opponents.
     */
    public static int currentPlayer;
    /**
     * Letter index 0 to 25 while a picker is shown, or action 0 to 3 in the action choice.
     */
    public int cursorIndex;
    /**
     * Milliseconds spent in the current solve or bonus mode; paintClock counts down from 90
     * seconds using it.
     */
    public int solveTimer;
    /**
     * Time a direction key has been held; over 300 ms the cursor moves again without a fresh
     * press.
     */
    public int cursorRepeat;
    public int lineStart; // offset of the current puzzle line
    public int renderPass;
    public int menuTimer;
    public byte[] mode2Puzzles; // puzzles of mode 2 (record 3)

    /**
     * Builds the tables that refer to other static arrays, so slotValueRows and slotTypeRows hold
     * the same array objects that isSplashDone later fills.
     */
    static
    {
        letterXs = new int[]{45, 46, 83};
        bankruptSpacing = new int[]{0, 8, 7, 6, 7, 6, 5, 6};
        loseTurnSpacing = new int[]{0, 9, 10, 10, 8, 8};
        bigCardCorners = new int[][]{{26, 64}, {102, 64}, {102, 96}, {26, 96}};
        smallCardCorners = new int[][]{{58, 104}, {69, 104}, {69, 108}, {58, 108}};
        cardFlapPoints = new int[][]{{21, 64}, {107, 64}, {23, 51}, {105, 51}};
        letterWeights = new byte[26];
        commonLetters = new byte[7];
        lessCommonLetters = new byte[7];
        solveThresholds = new byte[11];
        // Only the outer array is made here; isSplashDone allocates row n with n + 1 entries while
        // reading them.
        probabilityTable = new byte[probabilityTableSize][];
        slotValueRows = new short[][]{round1SlotValues, round2SlotValues, round3SlotValues, bonusSlotValues};
        slotTypeRows = new byte[][]{round1SlotTypes, round2SlotTypes, round3SlotTypes, bonusSlotTypes};
        letterChars = new char[52];
        letterRemaining = new byte[26];
        roundScores = new int[6];
        boardState = new byte[52];
        stageIndex = 0;
        solvingForJackpot = false;
        rising = true;
        lastTurnValue = -1;
        noMoreLettersNotice = 0;
        isOpponent = false;
        localPlayer = 0;
        consonantsLeft = 0;
        vowelsLeft = 0;
        consonantsFound = 0;
        vowelsFound = 0;
        spinTime = 0;
        messageTime = 0;
        meterLevel = 0;
        meterTicks = 0;
        wheelAngle = 0;
        wheelSpeed = 0;
        wheelFrac = 0;
        // Three players by 14 rolls: two general rolls plus up to 12 word rolls.
        aiRolls = new byte[3][14];
        wheelSlots = new short[24];
        wheelTypes = new byte[24];
        bubbleState = 3;
    }

    /**
     * Loads the wild-card picture once; a failure is reported on the console and leaves wildImage
     * null.
     */
    public WordGameCanvas(MIDlet mid)
    {
        super(mid);
        try
        {
            wildImage = Image.createImage("/Wild.png");
        }
        catch (Exception e)
        {
            System.out.println("Cannot create Wild Image");
        }
    }

    /**
     * Binds the animation slots both menus and game rely on; it runs after every resetAnimations
     * so these slots are never left unbound.
     */
    private void setCommonAnimations()
    {
        setAnimation(7, 0x401, 0);
        setAnimationParam(7, 5);
        setAnimation(36, 0x400, 0);
        setAnimation(29, 0x400, 3);
        setAnimation(3, 1026, 1);
        setAnimation(31, 0x800, 0);
    }

    /**
     * Does one loading step per call and returns false until all are done; loadProgress 0 to 5
     * picks the step, and any higher value returns true at once.
     */
    public final boolean isSplashDone()
    {
        switch (loadProgress)
        {
            case 0:
                splashLeft = loadImage(1045);
                splashRight = loadImage(1044);
                // The group must be loaded and prepared before animation slot 3 can be bound to
                // it.
                loadAnimationGroup(1026);
                prepareGroup(1026, true);
                setAnimation(3, 1026, 1);
                progressSprites = loadSprites(1036);
                break;

            case 1:
            {
                // Resource 1027 is read in a fixed order and each reader returns the next offset,
                // so the reads must stay in the order the resource was written.
                loadTexts(5120);
                loadLevelTables(1028);
                byte[] data = loadResource(1027);
                levelSettings = new short[5][3];
                slotSettings = new short[24][5];
                int offset = readShortTable(levelSettings, 5, 3, data, 0);
                offset = readShortTable(slotSettings, 24, 5, data, offset);
                offset = readInts(data, palette, offset);
                // For each of the four wheel profiles, 24 shorts of values followed by 24 bytes of
                // types.
                for (int row = 0; row < slotValueRows.length; row++)
                {
                    offset = readShorts(data, slotValueRows[row], offset);
                    offset = readBytes(data, slotTypeRows[row], offset);
                }
                offset = readBytes(data, letterWeights, offset);
                offset = readBytes(data, commonLetters, offset);
                offset = readBytes(data, lessCommonLetters, offset);
                offset = readBytes(data, solveThresholds, offset);
                // Row n has n + 1 entries, so ten rows use 1 + 2 + ... + 10 = 55 bytes.
                for (int level = 0; level < probabilityTableSize; level++)
                {
                    probabilityTable[level] = new byte[level + 1];
                    offset = readBytes(data, probabilityTable[level], offset);
                }
                break;
            }

            case 2:
                gameRecord = loadRecord(0);
                saveData = loadRecord(1);
                // A missing save record is replaced with defaults before any field is read from
                // it.
                if (saveData == null)
                    resetSaveData(false);
                // Save layout read here: byte 1 of -1 marks a new player, byte 9 chooses built-in
                // puzzles, ints at 14, 10 and 18 hold puzzle offset, games left and next game
                // offset, and byte 82 holds the language number plus one.
                if (saveData[1] == -1)
                    newGame = true;
                useBuiltInPuzzles = saveData[9] == 1;
                puzzleOffset = readInt(saveData, 14);
                gamesLeft = readInt(saveData, 10);
                nextGameOffset = readInt(saveData, 18);
                languageIndex = saveData[82] - 1;
                if (useBuiltInPuzzles)
                {
                    loadLanguageData();
                    break;
                }
                // Without the stored puzzle record there are no games left to play.
                storedPuzzles = loadRecord(2);
                if (storedPuzzles == null)
                    gamesLeft = 0;
                break;

            case 3:
                playerSprites = loadSprites(1029);
                loadingImage = loadImage(1042);
                mainFont = loadSprites(1031);
                labelFont = loadSprites(1033);
                bottomTile = loadImage(1046);
                iconSprites = loadSprites(1030);
                boardSprites = loadSprites(1034);
                boardFont = loadSprites(1032);
                loadAnimationGroup(0x400);
                loadAnimationGroup(0x401);
                prepareGroup(0x400, true);
                prepareGroup(0x401, true);
                rimSprites = loadSprites(0x801);
                loadAnimationGroup(0x800);
                prepareGroup(0x800, true);
                setCommonAnimations();
                break;

            case 4:
                // Menu loading is nested here: while loadMenuStep still has steps it returns true
                // and this step repeats without advancing loadProgress.
                if (loadMenuStep(false))
                    return false;
                break;

            case 5:
                finishLoading();
                break;

            default:
                return true;
        }
        loadProgress++;
        return false;
    }

    /**
     * Loads the game screen one step per call and returns true while steps remain; the 13 steps 0
     * to 12 match the 13 used by drawIntro's progress bar.
     */
    public final boolean loadGameStep(boolean reset)
    {
        switch (gameLoadStep)
        {
            case 0:
                // When coming from the menu, the menu's resources are released and the common
                // animations bound again before game resources load.
                if (reset)
                {
                    unloadMenuResources();
                    resetAnimations();
                    setCommonAnimations();
                }
                if (saveData[8] == 0)
                    reloadResources();
                break;

            case 1:
                wheelLabelSprites = loadSprites(0xc11);
                break;

            case 2:
                jackpotMysterySprites = loadSprites(0xc12);
                break;

            case 3:
                bgSprites = loadSprites(0xc10);
                break;

            case 4:
                scoreSprites = loadSprites(0xc0c);
                dimLetterSprites = loadSprites(0xc0b);
                break;

            case 5:
            case 8:
                break;

            case 6:
                freeSpinSprites = loadSprites(0xc0d);
                badgeSprites = loadSprites(0xc0e);
                payoutSprites = loadSprites(0xc0a);
                statusBarSprites = loadSprites(0xc09);
                break;

            case 7:
                cursorSprites = loadSprites(0xc08);
                centerSprites = loadSprites(0xc13);
                break;

            case 9:
                wheelCenterSprites = loadSprites(0xc0f);
                break;

            case 10:
                selectorSprites = loadSprites(0xc14);
                break;

            case 11:
                loadAnimationGroup(0xc00);
                loadAnimationGroup(0xc01);
                loadAnimationGroup(0xc03);
                loadAnimationGroup(0xc06);
                loadAnimationGroup(0xc07);
                loadAnimationGroup(0xc02);
                // Binds animation slots the game code relies on, such as 17 for the solve cursor,
                // which updateGame later switches between frames 13 and 14.
                setAnimation(8, 0x401, 0);
                setAnimation(9, 0x401, 2);
                setAnimation(13, 0x401, 2);
                setAnimation(14, 0x401, 4);
                setAnimation(17, 0x401, 14);
                // Starts at 0 to match frame 14 bound just above.
                cursorBlink = 0;
                setAnimation(38, 1026, 0);
                setAnimation(40, 0xc06, 0);
                setAnimation(52, 0x400, 5);
                setAnimation(54, 0xc02, 0);
                break;

            case 12:
                // Sound slots 1 to 7 are the ones playSound uses during play.
                sound.loadSound(1, 3106, 1, 0);
                sound.loadSound(2, 3107, 1, 0);
                sound.loadSound(3, 3108, 1, 0);
                sound.loadSound(4, 3109, 1, 0);
                sound.loadSound(5, 3110, 1, 0);
                sound.loadSound(6, 3111, 1, 0);
                sound.loadSound(7, 3112, 1, 0);
                break;

            default:
                return false;
        }
        gameLoadStep++;
        return true;
    }

    /**
     * Releases the game's sounds and sprite sets and sets gameLoadStep back to 0 so the next
     * loadGameStep sequence starts from the first step.
     */
    private static void unloadGameResources()
    {
        for (int i = 0; i <= 4; i++)
            sound.unload(i);

        wheelLabelSprites = null;
        jackpotMysterySprites = null;
        bgSprites = null;
        scoreSprites = null;
        wheelCenterSprites = null;
        freeSpinSprites = null;
        badgeSprites = null;
        payoutSprites = null;
        statusBarSprites = null;
        cursorSprites = null;
        centerSprites = null;
        selectorSprites = null;
        dimLetterSprites = null;
        for (int j = 5; j <= 7; j++)
            sound.unload(j);

        gameLoadStep = 0;
    }

    /**
     * Loads the menu one step per call and returns true while steps remain; its ten steps match
     * the ten used by drawLoading's progress bar.
     */
    public final boolean loadMenuStep(boolean reset)
    {
        switch (menuLoadStep)
        {
            case 0:
                if (reset)
                {
                    unloadGameResources();
                    resetAnimations();
                    setCommonAnimations();
                }
                break;

            case 1:
                reloadResources();
                break;

            case 2:
                try
                {
                    // A missing background picture is ignored, and paintMenuScreen skips drawing
                    // it when bgImage is null.
                    bgImage = Image.createImage("/main_menu_bg.png");
                }
                catch (Exception e)
                {
                }
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                break;

            case 8:
                sound.loadSound(8, 2051, 1, 0);
                break;

            case 9:
                loadLanguageData();
                break;

            default:
                return false;
        }
        menuLoadStep++;
        return true;
    }

    /**
     * Releases menu-only data and sound 8 and sets menuLoadStep back to 0 so the menu loads again
     * next time.
     */
    private static void unloadMenuResources()
    {
        loadedSlotsA = null;
        loadedSlotsB = null;
        loadedSlotsC = null;
        loadedSlotsD = null;
        menuLoadStep = 0;
        sound.unload(8);
    }

    public final int getPlayerStatCount()
    {
        // Matches the 15 ints per player written by saveGameState.
        return 15;
    }

    public final void resetGameRecord()
    {
        // 214 bytes: six flag bytes, the puzzle offset int at 6, six stage scores at 10 to 33,
        // then 3 players by 15 ints at 34, ending at 34 + 180 = 214.
        gameRecord = new byte[214];
    }

    public final boolean isReadyForInput()
    {
        // Menu screens 0 to 12 and 22, 23, 25, 28 and 29 take input; other screens above 12 are
        // transitions.
        if (menuScreen > 12 && menuScreen != 22 && menuScreen != 23 && menuScreen != 28 && menuScreen != 29 && menuScreen != 25)
        {
            return false;
        }
        return true;
    }

    /**
     * Up and down move between entries of kind 2 except on text screens; on screen 25 left and
     * right play an arrow animation and change the look the entry controls. It always returns
     * false.
     */
    public final boolean handleDirectionInput(boolean up, boolean down, boolean left, boolean right)
    {
        if (!isTextLevel)
        {
            if (up)
                cursorEntry = prevEntryMatching(cursorEntry, 2);
            else if (down)
                cursorEntry = nextEntryMatching(cursorEntry, 2);
        }
        if (menuScreen == 25)
        {
            // Each entry occupies four bytes of entryData, and byte 1 holds its action.
            int entryOffset = cursorEntry * 4;
            byte action = entryData[entryOffset + 1];
            if (right)
            {
                setAnimation(6, 0x400, 7);
                changeLookForEntry(action);
            }
            else if (left)
            {
                setAnimation(5, 0x400, 6);
                changeLookForEntry(action);
            }
            updateAnimation(5, frameTime);
            updateAnimation(6, frameTime);
        }
        return false;
    }

    /**
     * Reloads gameRecord, zeroes the saved puzzle offset at byte 6 and writes it back; saveFailed
     * stays true once any save has failed.
     */
    public final void resetSavedPuzzleOffset()
    {
        loadGameState();
        writeInt(gameRecord, 6, 0);
        if (!saveFailed)
            saveFailed |= !saveRecord(0, gameRecord);
    }

    public final void refreshLayout()
    {
        // Chooses the menu screen for the selected action; text screens wrap their entries to 256
        // pixels before showing them.
        switch (primaryAction)
        {
            case 1:
            case 2:
                menuTexts = wrapText(firstEntry, lastEntry, 256);
                setMenuScreen(22);
                return;
            case 3:
                setMenuScreen(28);
                return;
            case 4:
                menuTexts = wrapText(firstEntry, lastEntry, 256);
                setMenuScreen(29);
                return;
            case 5:
                setMenuScreen(22);
                buildStatsMenu();
                return;
            case 6:
                setMenuScreen(22);
                buildScoreMenu();
                return;
            case 7:
                setMenuScreen(25);
                // show the player's look, and give a new player one
                ensurePlayerLook();
                // Copies the look stored at save bytes 0 and 1 into player 0's stats 2 and 3,
                // which drawPlayerSprite uses.
                playerStats[0][2] = saveData[0];
                playerStats[0][3] = saveData[1];
                if (newGame)
                    markSavePending();
                return;
            case 8:
                changeState(4);
                return;
            case 9:
                hasNotice = false;
                setMenuScreen(24);
                return;
            default:
                setMenuScreen(12);
                break;
        }
    }

    /**
     * Zeroes byte 3 of the entry's 4-byte record in entryData.
     */
    private static void clearEntryFlags(int entryIndex)
    {
        entryData[4 * entryIndex + 3] = 0;
    }

    /**
     * Binds the arrow and highlight animations for the target screen before switching to it;
     * screen 25 also clears the flags of entries 26 to 28, 30 and 31 and advances both arrows by
     * 500 ms.
     */
    private void setMenuScreen(int screenState)
    {
        switch (screenState)
        {
            case 25:
                clearEntryFlags(26);
                clearEntryFlags(27);
                clearEntryFlags(28);
                clearEntryFlags(30);
                clearEntryFlags(31);
                setAnimation(52, 0x400, 10);
                setAnimation(5, 0x400, 6);
                updateAnimation(5, 500);
                setAnimation(6, 0x400, 7);
                updateAnimation(6, 500);
                break;

            case 28:
                setAnimation(5, 0x400, 8);
                setAnimation(6, 0x400, 9);
                setAnimation(52, 0x400, 5);
                break;

            default:
                setAnimation(52, 0x400, 10);
                setAnimation(5, 0x400, 8);
                setAnimation(6, 0x400, 9);
                break;
        }
        menuScreen = screenState;
    }

    public final boolean canAct()
    {
        if (menuScreen == 12 && menuScreen == 25 && menuScreen == 28)
        {
            return false;
        }
        return true;
    }

    public final void onMenuOpened()
    {
        setMenuScreen(28);
    }

    public final void openHelp()
    {
        showHelp();
    }

    private void showHelp()
    {
        // Help goes to level 4 from state 5 and to level 9 from anywhere else.
        enterLevel(state == 5 ? 4 : 9);
    }

    // The menus and the game keep all they load; nothing needs loading again here or at the end of loading
    private void reloadResources()
    {
    }

    private void finishLoading()
    {
    }

    public final void prepareMenu()
    {
        setMenuScreen(12);
    }

    /**
     * The game-loading screen, drawn 20 pixels lower; the bar shows gameLoadStep out of 13.
     */
    public final void drawIntro(Graphics graphics)
    {
        graphics.translate(0, 20);
        paintBackground(graphics);
        drawProgressBar(graphics, 3, 64, 64, gameLoadStep, 13);
        setFont(mainFont);
        drawString(graphics, getText(titleTextId), titleX, titleY, centerAnchor);
        graphics.translate(0, -20);
    }

    /**
     * Menu-loading popup: the panel is drawn at its fully open size with the bar showing
     * menuLoadStep out of 10.
     */
    public final void drawLoading(Graphics graphics)
    {
        graphics.setColor(12506079);
        int barMax = popupHalfHeights[popupHalfHeights.length - 1];
        graphics.fillRect(22, 80 - barMax, 85, (barMax << 1) + 1);
        drawAnimation(graphics, iconSprites, 36, 64, 80, 0);
        setFont(mainFont);
        drawString(graphics, getText(1), 64, 80 - fontHeight(), centerAnchor);
        drawProgressBar(graphics, 3, 64, 80 + fontHeight(), menuLoadStep, 10);
    }

    /**
     * Draws the frame animation, then value / maxValue of a 60-pixel run of segment sprites
     * starting 30 pixels left of x, then the end cap; for example value 5 of 10 with 6-pixel
     * segments gives 60 * 5 / 10 / 6 = 5 segments.
     */
    public final void drawProgressBar(Graphics graphics, int slot, int x, int y, int value, int maxValue)
    {
        drawAnimation(graphics, progressSprites, slot, x, y, 0);
        Sprite segment = progressSprites[1];
        int segmentCount = 60 * value / maxValue / segment.width;
        x -= 30;
        for (int i = 0; i < segmentCount; i++)
        {
            segment.draw(graphics, x, y, 0);
            x += segment.width;
        }

        progressSprites[2].draw(graphics, x, y, 0);
    }

    public final void drawMenu(Graphics graphics)
    {
        // Screens 0 to 25 fill the display; 26 to 30 are popups over it.
        if (menuScreen < 0)
            return;
        if (menuScreen >= 0 && menuScreen <= 25)
        {
            paintMenuScreen(graphics);
            return;
        }
        if (menuScreen >= 26 && menuScreen <= 30)
        {
            paintPopupPanel(graphics);
            if (menuScreen == 28)
            {
                paintMenuList(graphics);
                return;
            }
            if (menuScreen == 29)
                paintTextPanel(graphics);
        }
    }

    public final void drawListItem(Graphics g, int rowY, int textID, int action, int entryIndex)
    {
        String menuItemText = getText(textID);
        // Toggle entries show the current sound state after their label
        if (action == 1)
        {
            if (menuScreen == 28)
            {
                menuItemText = new StringBuffer().append(menuItemText).append(
                        sound.isEnabled() ? getText(41) : getText(42)).toString();
            }
            else
            {
                menuItemText = new StringBuffer().append(menuItemText).append(
                        sound.isEnabled() ? getText(43) : getText(44)).toString();
            }
        }
        int centerX = panelX + (panelWidth >> 1);
        // The selected row gets a highlight and arrows placed at the text edges; the look screen
        // uses arrows 5 and 6 the other way round.
        if (entryIndex == cursorEntry)
        {
            drawAnimation(g, iconSprites, 52, centerX, rowY, 0);
            int halfWidth = stringWidth(menuItemText) >> 1;
            int leftArrowX = centerX - halfWidth;
            int rightArrowX = centerX + halfWidth;
            if (primaryAction == 7)
            {
                drawAnimation(g, iconSprites, 5, leftArrowX - 1, rowY, 0);
                drawAnimation(g, iconSprites, 6, rightArrowX + 2, rowY, 0);
            }
            else
            {
                drawAnimation(g, iconSprites, 6, leftArrowX, rowY, 0);
                drawAnimation(g, iconSprites, 5, rightArrowX, rowY, 0);
            }
        }
        drawString(g, menuItemText, centerX, rowY, centerAnchor);
    }

    private void paintBackground(Graphics graphics)
    {
        graphics.setColor(12506079);
        graphics.fillRect(8, 17, 112, 99);
        drawAnimation(graphics, rimSprites, 31, 0, -26, 0);
    }

    /**
     * The gradient and background picture are only painted on a full redraw; the panel and current
     * screen are painted each call, shifted 20 pixels down.
     */
    private void paintMenuScreen(Graphics graphics)
    {
        if (redrawNeeded)
        {
            fillGradient(graphics, 0, 0, 128, 160, 7827, 0);
            if (bgImage != null)
                graphics.drawImage(bgImage, 64, 1, centerAnchor);
            setFont(labelFont);
            renderPass = 0;
        }
        graphics.translate(0, 20);
        paintBackground(graphics);
        setFont(mainFont);
        drawString(graphics, getText(titleTextId), titleX, titleY, centerAnchor);
        switch (menuScreen)
        {
            case 12:
                paintMenuList(graphics);
                break;

            case 22:
                paintTextPanel(graphics);
                break;

            case 24:
                // Screen 24 shows a message until Loader.progress becomes positive, then the
                // percentage and a bar of it out of 100.
                if (Loader.progress <= 0)
                {
                    drawString(graphics, getText(77), 64, 49, centerAnchor);
                }
                else
                {
                    drawString(graphics, new StringBuffer().append("Loading ").append(
                            Loader.progress).append("%").toString(), 64, 49, centerAnchor);
                    try
                    {
                        graphics.drawImage(Image.createImage("/Percent.png"), 89, 51, centerAnchor);
                    }
                    catch (IOException e)
                    {
                        System.out.println("Cannot Load Percent Image");
                    }
                }
                drawProgressBar(graphics, 3, 64, 64, Loader.progress, 100);
                hasNotice = true;
                break;

            case 25:
                drawString(graphics, getText(titleTextId), titleX, titleY, centerAnchor);
                drawPlayerSprite(graphics, 0, 64, 116);
                paintMenuList(graphics);
                break;

            default:
                break;
        }
        graphics.translate(0, -20);
    }

    /**
     * Opens the popup in 30 ms steps along popupHalfHeights; screen 27 plays the steps in reverse
     * to close it and screens 28 and up are drawn fully open. For example elapsed 90 ms gives step
     * 3, half-height 6, a band 13 pixels tall.
     */
    private void paintPopupPanel(Graphics graphics)
    {
        graphics.setColor(12506079);
        int elapsedSteps = elapsed / 30;
        int lastStep = popupHalfHeights.length - 1;
        int step = Math.min(elapsedSteps, lastStep);
        if (menuScreen >= 28)
            step = lastStep;
        else if (menuScreen == 27)
            step = lastStep - step;
        if (step >= 0)
        {
            int barMax = popupHalfHeights[step];
            graphics.fillRect(22, 80 - barMax, 85, (barMax << 1) + 1);
        }
        drawAnimation(graphics, iconSprites, 36, 64, 80, 0);
    }

    public final void toggleSound()
    {
        sound.setEnabled(!sound.isEnabled());
    }

    /**
     * Runs once per frame: shared animations advance first, then the branch for the current
     * playMode, which may change mode through setPlayMode and return early.
     */
    public final void updateGame()
    {
        updateStatusIcon();
        updateMessageSlide();
        updateCalledLetter();
        updateAnimation(14, frameTime);
        // When board animation 15 ends, both board animations restart and the echo turns on;
        // outside mode 19 the first effect then stops, so it plays once. 0x80 in pendingFlags asks
        // for the board frame to be redrawn.
        if (boardEffectOn)
        {
            if (!updateAnimation(15, frameTime))
            {
                setAnimation(15, 0x401, 8);
                setAnimation(16, 0x401, 9);
                boardEffectEchoOn = true;
                if (playMode != 19)
                    boardEffectOn = false;
            }
            pendingFlags |= 0x80;
        }
        if (boardEffectEchoOn)
        {
            if (!updateAnimation(16, frameTime) && !boardEffectOn)
            {
                boardEffectEchoOn = false;
                setAnimation(14, 0x401, 4);
            }
            pendingFlags |= 0x80;
        }
        if (animatedScorePlayer >= 0)
            updateAnimation(48, frameTime);
        switch (playMode)
        {
            // Intro sweep: each time animation 10 ends, cursorCell moves one column and the last
            // four columns advance one stage, so cell states go 1, 2, 3, 4, 21. For cursorCell 5,
            // column 5 becomes 2, column 4 becomes 3, column 3 becomes 4 and column 2 becomes
            // hidden.
            case 0:
            {
                boolean finished = !updateAnimation(10, frameTime);
                updateAnimation(11, frameTime);
                updateAnimation(12, frameTime);
                if (finished)
                {
                    setAnimation(10, 0x401, 5);
                    setAnimation(11, 0x401, 6);
                    setAnimation(12, 0x401, 7);
                    if (cursorCell < 14)
                        markBoardColumn(cursorCell, (byte) 1, (byte) 2);
                    if (cursorCell > 0 && cursorCell < 15)
                        markBoardColumn(cursorCell - 1, (byte) 2, (byte) 3);
                    if (cursorCell > 1 && cursorCell < 16)
                        markBoardColumn(cursorCell - 2, (byte) 3, (byte) 4);
                    if (cursorCell > 2)
                        markBoardColumn(cursorCell - 3, (byte) 4, (byte) 21);
                    screenTimer = 0;
                    cursorCell++;
                    // Columns 0 to 13 need three more passes to finish their last stages, so the
                    // sweep ends after 16 and returns to savedMode.
                    if (cursorCell > 16)
                    {
                        setPlayMode(savedMode);
                        return;
                    }
                }
                break;
            }

            case 1:
                updateActionChoice();
                return;

            // Meter modes: until the player confirms, meterLevel moves by (100 + 3 * level) * (ms
            // / 15) / 100 per update, faster near the top; at level 50 with 30 ms stored it moves
            // 250 * 2 / 100 = 5.
            case 2:
            case 22:
                screenTimer -= frameTime;
                if (!wantsAdvance(true) && (!isOpponent || screenTimer >= 0))
                {
                    meterTicks += frameTime;
                    int meterStep = (100 + 3 * meterLevel) * (meterTicks / 15) / 100;
                    if (rising)
                    {
                        meterLevel += meterStep;
                        if (meterLevel >= 100)
                        {
                            meterLevel = 100;
                            rising = false;
                        }
                    }
                    else
                    {
                        meterLevel -= meterStep;
                        if (meterLevel <= 0)
                        {
                            meterLevel = 0;
                            rising = true;
                        }
                    }
                    meterTicks %= 15;
                    return;
                }
                // Spin strength comes from the meter: level 100 gives (20 + 20) << 8 = 10240, 40
                // degrees per 50 ms step, and level 0 gives 20.
                wheelSpeed = (20 + meterLevel / 5) << 8;
                if (playMode == 2)
                    setPlayMode(8);
                else
                    setPlayMode(23);
                clearKeys();
                return;

            case 3:
                updateLetterChoice(true);
                return;

            case 4:
                updateLetterChoice(false);
                return;

            // Waits for 1.5 seconds or a key before the called letter is checked.
            case 5:
                screenTimer += frameTime;
                if (screenTimer > 1500 || wantsAdvance(true))
                    checkCalledLetter();
                return;

            // Every 800 ms one cell marked 6 moves to 7 with a sound; once none remain, mode 7
            // flips them. A key skips to the end of the reveal.
            case 6:
                if (wantsAdvance(true))
                {
                    revealPendingLetters();
                    endTurn();
                    return;
                }
                screenTimer += frameTime;
                if (screenTimer > 800)
                {
                    screenTimer = 0;
                    if (markLetters((byte) 6, (byte) 7, true) < 0)
                    {
                        setPlayMode(7);
                        return;
                    }
                    playSound(2);
                    return;
                }
                break;

            case 7:
                if (wantsAdvance(true))
                {
                    revealPendingLetters();
                    endTurn();
                    return;
                }
                // Each time animation 13 ends, the cell being flipped is shown and counted for its
                // word, then the next cell in state 7 becomes 8; with none left the turn ends.
                if (updateAnimation(13, frameTime) && revealingCell >= 0)
                    break;
                setAnimation(13, 0x401, 2);
                if (revealingCell >= 0)
                {
                    boardState[revealingCell] = 25;
                    recordLetterUse(cellGroup[revealingCell]);
                }
                revealingCell = markLetters((byte) 7, (byte) 8, true);
                if (revealingCell < 0)
                {
                    endTurn();
                    return;
                }
                break;

            // Waits out the 500 ms set by setPlayMode before the wheel starts turning.
            case 8:
                screenTimer -= frameTime;
                if (screenTimer < 0)
                {
                    setPlayMode(9);
                    return;
                }
                break;

            case 9:
            case 10:
            case 23:
                // A key during the spin sets spinTime to 20000 ms, so the loop below runs the
                // wheel to a stop in this frame; outside the final round it also switches to mode
                // 10.
                spinTime += frameTime;
                if (wantsAdvance(false))
                {
                    spinTime = 20000;
                    sound.stopLatest();
                    if (!isFinalRound() && playMode != 10)
                        setPlayMode(10);
                }
                if (playMode == 9)
                {
                    screenTimer += frameTime;
                    if (screenTimer < 850)
                        pendingFlags |= 0x40;
                }
                // Advance the wheel in fixed 50 ms steps, slowing down each step
                while (spinTime >= 50 && wheelSpeed > 64)
                {
                    spinTime -= 50;
                    int wheelDelta = (wheelSpeed + wheelFrac) >> 8;
                    wheelAngle += wheelDelta;
                    if (wheelAngle >= 360)
                        wheelAngle -= 360;
                    wheelFrac = (wheelSpeed + wheelFrac) % 256;
                    wheelSpeed -= 10 * wheelDelta;
                }
                // After the wheel stops there is a one-second pause before the landed slot is
                // paid; in mode 23 the final-round wheel goes to mode 24 instead.
                if (wheelSpeed <= 64)
                {
                    screenTimer += frameTime;
                    wheelSpeed = 0;
                    if (screenTimer > 1000)
                    {
                        setStatusIcon(6);
                        clearKeys();
                        if (playMode == 23)
                        {
                            setPlayMode(24);
                            return;
                        }
                        flushInput();
                        landedSlot = computeWheelIndex();
                        lastPayout = getSlotPayout(currentPlayer);
                        addToJackpot(lastPayout);
                        // A -1 slot wipes the player's round money and keeps only bit 1 (free
                        // spin) of stat 13, then ends the turn; a -2 slot only ends the turn.
                        if (lastPayout == -1)
                        {
                            playSound(1);
                            playerStats[currentPlayer][11] = 0;
                            playerStats[currentPlayer][13] &= 1;
                            finishLetterTurn(true);
                            savedFlags |= 0x100;
                            setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(
                                    143)).toString());
                        }
                        else if (lastPayout == -2)
                        {
                            finishLetterTurn(true);
                            savedFlags |= 0x100;
                            setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(
                                    142)).toString());
                        }
                        else
                            setPlayMode(4);
                    }
                }
                // Mode 9 changes to mode 10 once the wheel is below 6 degrees per step.
                if (wheelSpeed >> 8 < 6 && playMode == 9)
                {
                    setPlayMode(10);
                    return;
                }
                break;

            // Free-spin offer: opponents go back to the action choice after 1.5 seconds; a human
            // who accepts spends the token in stat 13, and one who declines loses the turn without
            // another offer.
            case 11:
                if (isOpponent)
                {
                    screenTimer += frameTime;
                    if (screenTimer > 1500)
                        setPlayMode(1);
                    return;
                }
                if (wantsAdvance(true))
                {
                    playerStats[currentPlayer][13]--;
                    setPlayMode(1);
                }
                else if (wantsBack())
                {
                    hideMessage();
                    finishLetterTurn(false);
                }
                clearKeys();
                return;

            // Offer to solve for the pool: accepting sets solvingForJackpot and opens the solve
            // mode, declining goes back to the action choice.
            case 12:
                if (isOpponent)
                {
                    screenTimer += frameTime;
                    if (screenTimer > 1500)
                        setPlayMode(1);
                    return;
                }
                if (wantsAdvance(true))
                {
                    solvingForJackpot = true;
                    setPlayMode(17);
                }
                else if (wantsBack())
                {
                    setPlayMode(1);
                }
                clearKeys();
                return;

            // After 1.5 seconds or a key the turn passes to the next player, unless a free spin
            // can be offered.
            case 13:
                screenTimer += frameTime;
                if (screenTimer <= 1500 && !wantsAdvance(true))
                    break;
                if (canContinue)
                {
                    setPlayMode(11);
                    return;
                }
                currentPlayer = wrapIndex(currentPlayer + 1, playerCount);
                setPlayMode(1);
                return;

            // Mystery card: an opponent flips it unless isSatisfied says it would rather keep 1000
            // per letter; a human flips with confirm or takes 1000 * lastLetterCount with back.
            case 14:
                if (isOpponent)
                {
                    screenTimer += frameTime;
                    if (screenTimer >= 1500)
                    {
                        if (isSatisfied(currentPlayer))
                        {
                            setPlayMode(1);
                            return;
                        }
                        flipMysteryCard();
                    }
                    return;
                }
                if (wantsAdvance(true))
                {
                    flipMysteryCard();
                }
                else if (wantsBack())
                {
                    addScore(currentPlayer, 1000 * lastLetterCount);
                    setPlayMode(1);
                }
                clearKeys();
                return;

            case 15:
                screenTimer += frameTime;
                if (!wantsAdvance(true) && screenTimer <= 2000)
                    break;
                // Adding 4 sets bit 2 of stat 13, which settleRound later spends for a 10000
                // bonus.
                playerStats[currentPlayer][13] += 4;
                setPlayMode(1);
                return;

            case 16:
                screenTimer += frameTime;
                if (screenTimer > 2000)
                {
                    currentPlayer = wrapIndex(currentPlayer + 1, playerCount);
                    setPlayMode(1);
                    return;
                }
                break;

            // Solve modes: an opponent's answer shows for 1.5 seconds then mode 38 reveals it
            // letter by letter; a human has 90 seconds, after which it counts as giving up.
            case 17:
            case 18:
            case 29:
                if (isOpponent)
                {
                    screenTimer += frameTime;
                    if (wantsAdvance(true))
                    {
                        settleRound();
                        return;
                    }
                    if (screenTimer >= 1500)
                        setPlayMode(38);
                    return;
                }
                solveTimer += frameTime;
                if (solveTimer > 90000)
                    handleWrongSolve(true);
                if (!updateAnimation(17, frameTime))
                {
                    if (cursorBlink == 0)
                        setAnimation(17, 0x401, 14);
                    else
                        setAnimation(17, 0x401, 13);
                    cursorBlink = 1 - cursorBlink;
                }
                updateSolveInput();
                return;

            // End of a round: a key starts the next stage, except that a lost run in mode 3 ends
            // the game.
            case 19:
                if (wantsAdvance(true))
                {
                    if (mode == 3 && !challengeAlive)
                    {
                        finishGame(false, false);
                        return;
                    }
                    stageIndex++;
                    startNewRound();
                    return;
                }
                break;

            // Toss-up reveal: screenTimer counts down from 1000; at 500 ms the cell in state 7
            // moves to 8 and animation 13 restarts, when that animation ends the cell is shown,
            // and below 0 a new hidden cell is picked at random.
            case 20:
            {
                int revealCount = 0;
                boolean crossedHalf = screenTimer > 500 && screenTimer - frameTime <= 500;
                screenTimer -= frameTime;
                boolean pastHalf = screenTimer <= 500;
                boolean revealNext = screenTimer < 0 && unknownLetters > 0;
                int hiddenToSkip = -1;
                int pickedCell = -1;
                boolean animDone = false;
                if (crossedHalf)
                    setAnimation(13, 0x401, 2);
                else if (pastHalf)
                    animDone = !updateAnimation(13, frameTime);
                if (revealNext)
                {
                    if (mode == 3)
                    {
                        // Mode 3 pool follows the hidden share above a stage minimum of 20 + 5 *
                        // stageIndex percent: in stage 0 with 12 of 20 letters hidden, 50 * 40 /
                        // 80 * 100 = 2500. At or below the minimum the run is lost.
                        int percent = 100 * unknownLetters / totalLetters;
                        int min = 20 + stageIndex * 5;
                        jackpot = 50 * (percent - min) / (100 - min) * 100;
                        if (jackpot <= 0)
                        {
                            challengeAlive = false;
                            playSound(7);
                            setPlayMode(19);
                            showMessage(110);
                            revealAllLetters();
                            return;
                        }
                    }
                    // A random position among the hidden cells; the loop below counts it down on
                    // each state-5 cell and picks the cell where it drops below zero, so with roll
                    // 1 the second hidden cell is chosen.
                    hiddenToSkip = random(unknownLetters);
                }
                for (int cell = 0; cell < 52; cell++)
                {
                    if (boardState[cell] == 7)
                    {
                        if (crossedHalf)
                            boardState[cell] = 8;
                        revealCount = 1;
                    }
                    if (boardState[cell] == 8)
                    {
                        if (pastHalf && animDone)
                        {
                            unknownLetters--;
                            boardState[cell] = 25;
                            recordLetterUse(cellGroup[cell]);
                        }
                        else
                        {
                            revealCount = 1;
                        }
                    }
                    if (boardState[cell] == 5)
                        hiddenToSkip--;
                    if (hiddenToSkip < 0 && pickedCell < 0)
                        pickedCell = cell;
                }

                if (revealNext)
                {
                    if (pickedCell >= 0)
                    {
                        revealCount = 1;
                        playSound(2);
                        boardState[pickedCell] = 7;
                    }
                    screenTimer = 1000;
                }
                // The local player may buzz in once per round, tracked by stat 14, which
                // startNewRound sets to 1.
                if (wantsAdvance(true) && playerStats[localPlayer][14] != 0)
                {
                    playerStats[localPlayer][14] = 0;
                    currentPlayer = localPlayer;
                    isOpponent = false;
                    revealPendingLetters();
                    unknownLetters -= revealCount;
                    setPlayMode(18);
                    return;
                }
                // Outside mode 3, opponents may buzz in each frame of the reveal.
                if (mode != 3)
                {
                    checkOpponents();
                    return;
                }
                break;
            }

            // Game-over screens: mode 21 finishes as not won, modes 32 and 33 as won.
            case 21:
            case 32:
            case 33:
                if (wantsAdvance(true))
                {
                    finishGame(false, playMode != 21);
                    return;
                }
                break;

            // Card grows off the wheel for one second, then mode 25 shrinks it; a key jumps
            // straight to the bonus round.
            case 24:
                screenTimer += frameTime;
                if (wantsAdvance(true))
                {
                    startBonusRound();
                    return;
                }
                if (screenTimer >= 1000)
                {
                    setPlayMode(25);
                    return;
                }
                break;

            case 25:
                screenTimer += frameTime;
                if (screenTimer >= 1000 || wantsAdvance(true))
                    startBonusRound();
                return;

            // Bonus reveal, timed like modes 6 and 7 but returning to savedMode; it keeps the
            // solve clock running.
            case 26:
                if (wantsAdvance(true))
                {
                    revealPendingLetters();
                    setPlayMode(savedMode);
                    return;
                }
                screenTimer += frameTime;
                solveTimer += frameTime;
                if (screenTimer > 800)
                {
                    screenTimer = 0;
                    if (markLetters((byte) 6, (byte) 7, true) < 0)
                    {
                        setPlayMode(27);
                        return;
                    }
                    playSound(2);
                    return;
                }
                break;

            case 27:
                if (wantsAdvance(true))
                {
                    revealPendingLetters();
                    setPlayMode(savedMode);
                    return;
                }
                // With no further cells to flip, the bonus continues if letters remain hidden and
                // otherwise pays the prize.
                if (updateAnimation(13, frameTime) && revealingCell >= 0)
                    break;
                setAnimation(13, 0x401, 2);
                if (revealingCell >= 0)
                {
                    boardState[revealingCell] = 25;
                    recordLetterUse(cellGroup[revealingCell]);
                }
                revealingCell = markLetters((byte) 7, (byte) 8, true);
                if (revealingCell < 0)
                {
                    if (unknownLetters > 0)
                    {
                        setPlayMode(savedMode);
                        return;
                    }
                    awardBonusPrize();
                    return;
                }
                break;

            // Bonus letter picks: idleTime cycles every 600 ms to blink the empty slot; consonants
            // fill the slots before the last, which holds the vowel.
            case 28:
            {
                idleTime += frameTime;
                if (idleTime > 600)
                    idleTime = 0;
                solveTimer += frameTime;
                int vowelSlot = pickedLetters.length - 1;
                boolean wantConsonant = pickCount < vowelSlot;
                stepCursor(!wantConsonant, wantConsonant);
                if (wantsAdvance(true))
                {
                    useLetter(cursorIndex);
                    boolean isVowel = isVowelIndex(cursorIndex);
                    // A vowel goes straight into its reserved slot, its letters are revealed in
                    // mode 26, and solving follows in mode 29.
                    if (isVowel)
                    {
                        pickedLetters[vowelSlot] = cursorIndex;
                        setPlayMode(26);
                        showMessage(153);
                        savedMode = 29;
                    }
                    else
                    {
                        pickedLetters[pickCount] = cursorIndex;
                        pickCount++;
                        if (pickCount >= vowelSlot)
                        {
                            wantConsonant = !wantConsonant;
                            // Adds 16 to the mode 28 flags, moving the picker bit from 0x10
                            // (consonants) to 0x20 (vowels) once the consonant slots are full.
                            activeFlags = 550952;
                        }
                    }
                    highlightFirstAvailable(!wantConsonant, wantConsonant);
                    return;
                }
                break;
            }

            // Prize card opening: after one second it changes to the flap animation, and a key
            // ends the game as won.
            case 30:
                screenTimer += frameTime;
                if (screenTimer >= 1000)
                    setPlayMode(31);
                if (wantsAdvance(false))
                {
                    finishGame(false, true);
                    return;
                }
                break;

            case 31:
                screenTimer += frameTime;
                if (wantsAdvance(false))
                {
                    finishGame(false, true);
                    return;
                }
                break;

            // Round intro stays up until a key, or until screenTimer exceeds 3 seconds, then the
            // board sweep starts.
            case 34:
                if (!wantsAdvance(true) && screenTimer <= 3000)
                    break;
                setPlayMode(0);
                return;

            // Wild or free-spin award: mode 35 lasts 2.5 seconds before changing to 36, which
            // closes after 1.5 seconds; a key finishes it at any time.
            case 35:
                screenTimer += frameTime;
                if (screenTimer > 2500)
                    setPlayMode(36);
                if (wantsAdvance(true))
                {
                    finishWildSelection();
                    return;
                }
                break;

            case 36:
                screenTimer += frameTime;
                if (!wantsAdvance(true) && screenTimer <= 1500)
                    break;
                finishWildSelection();
                return;

            case 37:
                if (wantsAdvance(true))
                    setPlayMode(savedMode);
                break;

            // Every 350 ms one hidden cell is revealed; once none is hidden, or on a key, the
            // round is settled.
            case 38:
                if (wantsAdvance(true))
                {
                    settleRound();
                    return;
                }
                screenTimer += frameTime;
                if (screenTimer > 350)
                {
                    screenTimer = 0;
                    boolean allRevealed = true;
                    for (int cell = 0; cell < 52; cell++)
                    {
                        if (boardState[cell] == 5)
                        {
                            boardState[cell] = 25;
                            allRevealed = false;
                            break;
                        }
                    }
                    if (allRevealed)
                        settleRound();
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Transient icons 2 and 1 change to 6 and 0 when their animation ends; others stay.
     */
    private void updateStatusIcon()
    {
        if (!updateAnimation(19, frameTime))
        {
            if (statusIcon == 2)
            {
                setStatusIcon(6);
            }
            if (statusIcon == 1)
            {
                setStatusIcon(0);
            }
        }
    }

    /**
     * Binds animation 19 to the frame for the icon; 0x200 in pendingFlags asks for the status bar
     * to repaint.
     */
    private void setStatusIcon(int icon)
    {
        pendingFlags |= 0x200;
        switch (icon)
        {
            case 0:
                setAnimation(19, 0xC01, 2);
                break;

            case 1:
                setAnimation(19, 0xC01, 6);
                break;

            case 2:
                setAnimation(19, 0xC01, 4);
                break;

            case 3:
                setAnimation(19, 0xC01, 0);
                break;

            case 4:
            case 7:
                setAnimation(19, 0xC01, 3);
                break;

            case 5:
                setAnimation(19, 0xC01, 1);
                break;

            case 6:
                setAnimation(19, 0xC01, 5);
                break;

            default:
                break;
        }
        statusIcon = icon;
    }

    /**
     * Slides the message box 23 pixels in or out over 300 ms; at 150 ms the height is 23 * 150 /
     * 300 = 11. Once open, messageTime keeps counting to 500 so paintMessage can type the text.
     */
    private static void updateMessageSlide()
    {
        if (!messageActive)
        {
            if (messageOpen)
            {
                messageTime += frameTime;
                if (messageTime >= 300)
                {
                    messageHeight = 0;
                    messageOpen = false;
                    return;
                }
                messageHeight = 23 - (23 * messageTime) / 300;
                return;
            }
        }
        else if (!messageOpen)
        {
            messageTime += frameTime;
            if (messageTime >= 300)
            {
                messageActive = true;
                messageOpen = true;
                messageTime = 0;
                messageHeight = 23;
                return;
            }
            messageHeight = (23 * messageTime) / 300;
        }
        else
        {
            messageTime = Math.min(500, messageTime + frameTime);
        }
    }

    /**
     * Starts the slide out; it does nothing if the box is not active.
     */
    private static void hideMessage()
    {
        if (!messageActive)
            return;
        messageTime = 0;
        messageActive = false;
        messageHasBar = false;
    }

    private void showMessage(int textID)
    {
        setMessage(getText(textID));
    }

    /**
     * A new message while the box is open keeps its timer, so it appears at once; only a box not
     * fully open restarts the slide. Bonus modes with flag 0x4000 keep the letter bar.
     */
    private static void setMessage(String text)
    {
        if (!messageActive)
            messageTime = 0;
        messageActive = true;
        if (messageHeight < 23)
            messageOpen = false;
        messageHasBar = false;
        if (hasActiveFlag(0x4000))
            messageHasBar = true;
        messageText = text;
    }

    /**
     * Opens the bubble beside the current player; updateCalledLetter moves it to state 1 when
     * animation 50 ends.
     */
    private void showCalledLetter()
    {
        bubbleState = 0;
        bubblePlayer = currentPlayer;
        setAnimation(50, 0xc07, 0);
    }

    /**
     * Starts the closing animation unless the bubble is already closing or hidden.
     */
    private void hideCalledLetter()
    {
        if (bubbleState != 3 && bubbleState != 2)
        {
            bubbleState = 2;
            setAnimation(50, 0xc07, 2);
        }
    }

    private void updateCalledLetter()
    {
        if (bubbleState == 0)
        {
            if (!updateAnimation(50, frameTime))
                bubbleState = 1;
        }
        else if (bubbleState == 2 && !updateAnimation(50, frameTime))
            bubbleState = 3;
    }

    /**
     * Scans the other 25 letters in steps of step, wrapping around the alphabet, for one not yet
     * called of a wanted kind: from 25 going right it tries 0 first.
     */
    private void seekLetter(int step, boolean wantVowel, boolean wantConsonant)
    {
        int search = cursorIndex + step;
        for (int i = 0; i < 25; i++)
        {
            int letter = search + step * i;
            if (letter < 0)
                letter += 26;
            else
                letter %= 26;
            boolean isVowel = isVowelIndex(letter);
            if ((letterRemaining[letter] >= 0)
                    && ((wantVowel && isVowel)
                            || (wantConsonant && !isVowel)))
            {
                cursorIndex = letter;
                return;
            }
        }
    }

    /**
     * Directions are 0 up, 1 left, 2 down, 3 right; left and right wrap through the alphabet,
     * while up and down jump 13 to the same column of the other row, A to M or N to Z.
     */
    private void moveLetterCursor(int direction, boolean wantVowel, boolean wantConsonant)
    {
        cursorRepeat = 0;
        // A kind with nothing left is not searched, so the cursor cannot land on a letter that
        // cannot be picked.
        boolean useVowel = wantVowel & vowelsLeft > 0;
        boolean useConsonant = wantConsonant & consonantsLeft > 0;
        if (direction == 3)
        {
            seekLetter(1, useVowel, useConsonant);
            return;
        }
        if (direction == 1)
        {
            seekLetter(-1, useVowel, useConsonant);
            return;
        }
        int start, limit, search;
        if (direction == 0)
        {
            start = 0;
            limit = 12;
            search = cursorIndex - 13;
        }
        else
        {
            start = 13;
            limit = 25;
            search = cursorIndex + 13;
        }
        // From the jump target the search fans out one column either side at a time within that
        // row; if the row has no usable letter the cursor stays.
        if (search >= start && search <= limit)
        {
            for (int j = 0; j < 12; j++)
            {
                boolean isVowel = isVowelIndex(search + j);
                if (search + j >= start && search + j <= limit &&
                        letterRemaining[search + j] >= 0 &&
                        ((useVowel && isVowel) || (useConsonant && !isVowel)))
                {
                    cursorIndex = search + j;
                    return;
                }
                isVowel = isVowelIndex(search - j);
                if (search - j >= start && search - j <= limit &&
                        letterRemaining[search - j] >= 0 &&
                        ((useVowel && isVowel) || (useConsonant && !isVowel)))
                {
                    cursorIndex = search - j;
                    return;
                }
            }
        }
    }

    /**
     * Moves the letter cursor on a key, repeating after 300 ms held, and recomputes its position:
     * index 15 is column 2, so x is 24 and y 139.
     */
    private void stepCursor(boolean wantVowel, boolean wantConsonant)
    {
        int prevCursor = cursorIndex;
        cursorRepeat += frameTime;
        boolean autoRepeat = cursorRepeat > 300;
        if (keyHeld((byte) LEFT, autoRepeat))
            moveLetterCursor(1, wantVowel, wantConsonant);
        else if (keyHeld((byte) RIGHT, autoRepeat))
            moveLetterCursor(3, wantVowel, wantConsonant);
        else if (keyHeld((byte) DOWN, autoRepeat))
            moveLetterCursor(2, wantVowel, wantConsonant);
        else if (keyHeld((byte) UP, autoRepeat))
            moveLetterCursor(0, wantVowel, wantConsonant);
        if (prevCursor != cursorIndex)
        {
            cursorX = 4 + (cursorIndex % 13) * 10;
            cursorY = cursorIndex > 12 ? 139 : 130;
        }
    }

    /**
     * Action choice: 0 spin, 1 solve, 2 buy a vowel for 250, 3 replay the last consonant value.
     * Humans wait for the box to open; opponents decide after 500 ms.
     */
    private void updateActionChoice()
    {
        if (messageHeight < 23 && !isOpponent)
            return;
        int prevPick = cursorIndex;
        boolean forward = true;
        if (isOpponent)
        {
            screenTimer += frameTime;
        }
        else
        {
            if (keyHeld((byte) LEFT, false))
            {
                cursorIndex--;
                forward = false;
            }
            else if (keyHeld((byte) RIGHT, false))
                cursorIndex++;
            moveActionCursor(cursorIndex, prevPick, forward, false);
        }
        if (wantsAdvance(true) || (isOpponent && screenTimer > 500))
        {
            if (isOpponent)
                cursorIndex = decideAiMove();
            if (cursorIndex == 0)
            {
                setPlayMode(2);
                return;
            }
            if (cursorIndex == 2)
            {
                addScore(currentPlayer, -250);
                setPlayMode(3);
                return;
            }
            if (cursorIndex == 1)
            {
                setPlayMode(17);
                return;
            }
            if (cursorIndex == 3)
            {
                // Action 3 spends bit 2 of stat 13; -999 tells checkCalledLetter to pay
                // lastPayout, taken from lastTurnValue.
                playerStats[currentPlayer][13] -= 2;
                landedSlot = -999;
                lastPayout = lastTurnValue;
                setPlayMode(4);
            }
        }
    }

    /**
     * Settles a called letter: its weight leaves the opponents' pools even when it is absent, and
     * if present its cells move to state 6 and mode 6 reveals them.
     */
    private void checkCalledLetter()
    {
        boolean isVowel = isVowelIndex(calledLetter);
        weightLeft -= letterWeights[calledLetter];
        char c = (char) (65 + calledLetter);
        if (!isVowel)
            consonantWeightLeft -= letterWeights[calledLetter];
        commonWeightLeft -= listedLetterWeight(calledLetter, commonLetters);
        lessCommonWeightLeft -= listedLetterWeight(calledLetter, lessCommonLetters);
        lastLetterCount = letterRemaining[calledLetter];
        if (lastLetterCount > 0)
        {
            // Only a consonant that scores is remembered for action 3.
            if (!isVowel)
                lastTurnValue = lastPayout;
            if (isVowel)
            {
                vowelsLeft--;
                vowelsFound++;
                if (vowelsLeft == 0)
                    noMoreLettersNotice = 1;
            }
            else
            {
                consonantsLeft--;
                consonantsFound++;
                if (consonantsLeft == 0)
                    noMoreLettersNotice = 2;
            }
            useLetter(calledLetter);
            setPlayMode(6);
            if (lastLetterCount == 1)
                setMessage(new StringBuffer().append(getText(149)).append(c).append(getText(150)).
                        toString());
            else
                setMessage(new StringBuffer().append(getText(146)).append(lastLetterCount).
                        append(getText(147)).append(c).append(getText(148)).toString());
            // Cash is count times lastPayout for a normal slot; landing on the free-spin or
            // wild-card slot while its prize is still available pays no cash. A bought vowel
            // leaves landedSlot at -1 and pays nothing.
            if (landedSlot >= 0 && (landedSlot != -4 || !mysteryAvailable) &&
                    (landedSlot != freeSpinSlot || !wildAvailable) &&
                    (landedSlot != wildCardSlot || !bonusAvailable))
            {
                addScore(currentPlayer, lastLetterCount * lastPayout);
                return;
            }
            if (landedSlot == -999)
            {
                landedSlot = -1;
                addScore(currentPlayer, lastLetterCount * lastPayout);
                return;
            }
            return;
        }
        // An absent letter is marked used and the turn ends, with a free spin offered if held.
        letterRemaining[calledLetter] = -1;
        playSound(7);
        setMessage(new StringBuffer().append(getText(144)).append(c).append(getText(145)).toString());
        finishLetterTurn(true);
    }

    /**
     * Adds to round money in stat 11; 0x100 in pendingFlags asks for the scores to repaint.
     */
    private static void addScore(int player, int amount)
    {
        pendingFlags |= 0x100;
        playerStats[player][11] += amount;
    }

    /**
     * Picker for a vowel (true) or consonant; confirming removes flag 0x800, set by modes 3 and 4,
     * and moves to mode 5 to check the letter.
     */
    private void updateLetterChoice(boolean wantVowel)
    {
        stepCursor(wantVowel, !wantVowel);
        if (wantsAdvance(true))
        {
            activeFlags -= 0x800;
            clearKeys();
            calledLetter = cursorIndex;
            setPlayMode(5);
        }
    }

    /**
     * Opponents only wait out screenTimer. A human types the cursor letter into the blank cell
     * with fire, and once no blank is left (cursorCell 100) the guess is checked.
     */
    private void updateSolveInput()
    {
        if (isOpponent)
        {
            screenTimer -= frameTime;
            if (screenTimer < 0)
                settleRound();
            return;
        }
        stepCursor(true, true);
        if (isKeyPressed((byte) FIRE) || isKeyPressed((byte) GAME_A))
        {
            // 26 is a guessed cell still to be painted; findNextBlank skips it because it only
            // stops on 5 or 21.
            boardState[cursorCell] = 26;
            guessChars[cursorCell] = (char) (65 + cursorIndex);
            findNextBlank();
            if (cursorCell >= 52)
            {
                settleRound();
                return;
            }
            setSoftKeys(7, 8);
            return;
        }
        if (wantsAdvance(false))
        {
            // While the soft key shows text 12 nothing has been typed, so back counts as giving
            // up.
            if (leftLabelId == 12)
            {
                handleWrongSolve(true);
                return;
            }
            // Step back: the most recent guessed cell goes blank again
            boolean found = false;
            boolean moreTyped = false;
            for (int cell = cursorCell - 1; cell >= 0; cell--)
            {
                if (boardState[cell] == 10)
                {
                    if (!found)
                    {
                        boardState[cell] = 21;
                        boardState[cursorCell] = 21;
                        cursorCell = 0;
                        findNextBlank();
                        found = true;
                    }
                    else
                    {
                        moreTyped = true;
                    }
                }
            }

            if (!moreTyped)
                setSoftKeys(12, 8);
        }
    }

    private void showActionLabel()
    {
        setSoftKeys(115 + cursorIndex, 8);
    }

    /**
     * Clamps the choice to 0 to 3, then moves it to the next available action in the direction of
     * travel, falling back to previous if there is none; the label updates when the choice changed
     * or forced is set.
     */
    private void moveActionCursor(int choice, int previous, boolean forward, boolean forced)
    {
        cursorIndex = Math.min(3, Math.max(0, choice));
        boolean available[] = computeActionAvailability();
        if (!available[cursorIndex])
        {
            if (forward)
            {
                for (int j = cursorIndex + 1; j < available.length; j++)
                {
                    if (available[j])
                    {
                        cursorIndex = j;
                        break;
                    }
                }
            }
            else
            {
                for (int k = cursorIndex - 1; k >= 0; k--)
                {
                    if (available[k])
                    {
                        cursorIndex = k;
                        break;
                    }
                }
            }
            if (!available[cursorIndex])
                cursorIndex = previous;
        }
        if (forced || cursorIndex != previous)
            showActionLabel();
    }

    /**
     * Puts the cursor on the lowest-indexed letter not yet called of an allowed kind that still
     * has letters left; with none the cursor stays where it was.
     */
    private void highlightFirstAvailable(boolean vowel, boolean consonant)
    {
        boolean wantVowel = vowel & vowelsLeft > 0;
        boolean wantConsonant = consonant & consonantsLeft > 0;
        for (int i = 0; i < 26; i++)
        {
            boolean isVowel = isVowelIndex(i);
            if (letterRemaining[i] >= 0 && (wantVowel && isVowel || wantConsonant && !isVowel))
            {
                cursorIndex = i;
                cursorX = 4 + (cursorIndex % 13) * 10;
                cursorY = cursorIndex <= 12 ? 130 : 139;
                return;
            }
        }
    }

    // Rows 0 and 3 hold 12 cells, rows 1 and 2 hold 14 cells
    private static void markBoardColumn(int column, byte previousValue, byte newValue)
    {
        for (int y = 0; y < 4; y++)
        {
            int cell = 0;
            if (y != 0 && y != 3)
            {
                if (y == 1 || y == 2)
                    cell = y * 14 + column - 2;
            }
            else
            {
                if (column == 0 || column == 13)
                    continue;
                cell = (y / 3) * 40 + column - 1;
            }
            if (boardState[cell] == previousValue)
            {
                boardState[cell] = newValue;
                // A cell that is not A to Z, such as punctuation, is shown at once instead of
                // becoming hidden.
                if ((newValue & ~0x10) == 5 && (letterChars[cell] < 'A' || letterChars[cell] > 'Z'))
                    boardState[cell] = 25;
            }
        }
    }

    /**
     * Index 0 spin needs consonants left, 1 solve is always allowed, 2 vowel needs vowels and 250
     * in round money, 3 replay needs consonants, a positive lastTurnValue and bit 2 of stat 13.
     */
    private static boolean[] computeActionAvailability()
    {
        boolean available[] = new boolean[4];
        available[0] = consonantsLeft > 0;
        available[1] = true;
        available[2] = vowelsLeft > 0 && playerStats[currentPlayer][11] >= 250;
        available[3] = consonantsLeft > 0 && lastTurnValue > 0 && (playerStats[currentPlayer][13] & 2) != 0;
        return available;
    }

    /**
     * Gives the current player the prize of the slot they landed on: bit 1 for the free spin, bit
     * 2 for the wild card, and removes it from the wheel.
     */
    private void finishWildSelection()
    {
        if (landedSlot == freeSpinSlot && wildAvailable)
        {
            wildAvailable = false;
            playerStats[currentPlayer][13] |= 1;
        }
        else if (landedSlot == wildCardSlot && bonusAvailable)
        {
            bonusAvailable = false;
            playerStats[currentPlayer][13] |= 2;
        }
        setPlayMode(savedMode);
    }

    /**
     * Opens the bonus with its message already fully shown; after the reveal in mode 26 the letter
     * picks follow in mode 28.
     */
    private void startBonusRound()
    {
        setPlayMode(26);
        showMessage(152);
        messageHeight = 23;
        messageOpen = true;
        savedMode = 28;
        flushInput();
    }

    /**
     * Every mode change goes through here: timers, cursors and savedFlags are reset first, then
     * each case sets the soft keys, message and activeFlags that drawGame and paintMessage read,
     * and some cases hand straight over to another mode.
     */
    private void setPlayMode(int screen)
    {
        isOpponent = currentPlayer > 0;
        cursorCell = 0;
        cursorIndex = 0;
        screenTimer = 0;
        solveTimer = 0;
        savedFlags = 12;
        // Leaving the round intro hides its title, except in the final round.
        if (playMode == 34 && !isFinalRound())
            hideMessage();
        switch (screen)
        {
            case 0:
                playSound(3);
                setAnimation(10, 0x401, 5);
                setAnimation(11, 0x401, 6);
                setAnimation(12, 0x401, 7);
                setStatusIcon(2);
                setAnimation(15, 0x401, 8);
                setAnimation(16, 0x401, 9);
                setAnimation(14, 0x401, 10);
                boardEffectOn = true;
                setSoftKeys(-1, 8);
                activeFlags = 9;
                // The final round draws the board and the bottom bar (0x2000) instead of the
                // players.
                if (isFinalRound())
                {
                    savedFlags = 1;
                    activeFlags = 8200;
                }
                break;

            case 1:
                hideCalledLetter();
                animatedScorePlayer = -1;
                // A pending notice about vowels or consonants running out is shown first, then the
                // action choice returns through savedMode.
                if (noMoreLettersNotice > 0 && unknownLetters > 0)
                {
                    savedMode = 1;
                    setPlayMode(37);
                    return;
                }
                if (consonantsLeft == 0 && vowelsLeft == 0)
                {
                    settleRound();
                    return;
                }
                animatedScorePlayer = -1;
                landedSlot = -1;
                lastPayout = -1;
                canContinue = false;
                // 137 adds 0x80 so paintMessage shows the action choice; opponents get no picker.
                if (isOpponent)
                {
                    activeFlags = 9;
                    setSoftKeys(-1, 8);
                    break;
                }
                setMessage("");
                activeFlags = 137;
                setSoftKeys(2, 8);
                moveActionCursor(0, 1, true, true);
                break;

            case 2:
                if (isOpponent)
                {
                    // An opponent's spin uses the meter formula with a random level instead of the
                    // meter.
                    wheelSpeed = (20 + random(100) / 5) << 8;
                    setPlayMode(8);
                    return;
                }
                hideMessage();
                setStatusIcon(7);
                meterTicks = 0;
                meterLevel = 0;
                setSoftKeys(115, 8);
                activeFlags = 9;
                break;

            case 3:
                if (isOpponent)
                {
                    setPlayMode(5);
                    return;
                }
                // 2089 includes 0x20 for the vowel picker and 0x800 for letter choosing; opponents
                // skip to mode 5 with the letter already chosen.
                setMessage("");
                setSoftKeys(2, 8);
                highlightFirstAvailable(true, false);
                activeFlags = 2089;
                break;

            case 4:
                if (isOpponent)
                {
                    setPlayMode(5);
                    return;
                }
                setMessage("");
                setSoftKeys(2, 8);
                highlightFirstAvailable(false, true);
                // 2073 includes 0x10 for the consonant picker.
                activeFlags = 2073;
                break;

            case 5:
                hideMessage();
                activeFlags = 131081;
                showCalledLetter();
                setSoftKeys(114, 8);
                break;

            case 6:
                activeFlags = 131081;
                setSoftKeys(114, 8);
                break;

            case 7:
                hideCalledLetter();
                revealingCell = -1;
                break;

            case 8:
                setSoftKeys(-1, 8);
                savedFlags |= 0x10;
                // Gives mode 8 a 500 ms pause before the wheel spins.
                screenTimer = 500;
                break;

            case 9:
                savedFlags |= 0x10;
                hideMessage();
                setSoftKeys(114, 8);
                spinTime = 0;
                activeFlags = 9;
                break;

            case 10:
                flushInput();
                savedFlags |= 0x12;
                setStatusIcon(5);
                // 14 draws the board, the big wheel (0x2) and 0x4, but not the player strip.
                activeFlags = 14;
                break;

            case 11:
                activeFlags = 1033;
                if (isOpponent)
                {
                    // An opponent accepts the free spin at once and spends its token here.
                    playerStats[currentPlayer][13]--;
                    setSoftKeys(-1, 8);
                    setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(104)).
                            toString());
                }
                else
                {
                    setSoftKeys(4, 5);
                    showMessage(98);
                }
                savedFlags |= 2;
                break;

            case 12:
                // With nothing hidden the pool is won without a solve.
                if (unknownLetters == 0)
                {
                    solvingForJackpot = true;
                    settleRound();
                    return;
                }
                if (noMoreLettersNotice > 0)
                {
                    savedMode = 12;
                    setPlayMode(37);
                    return;
                }
                activeFlags = 66569;
                if (isOpponent)
                {
                    // An opponent solves for the pool only when wantsToSolve agrees; otherwise it
                    // declines with a message.
                    if (wantsToSolve(currentPlayer, countKnownWords(currentPlayer)))
                    {
                        solvingForJackpot = true;
                        setPlayMode(17);
                        return;
                    }
                    setSoftKeys(114, 8);
                    setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(139)).
                            toString());
                }
                else
                {
                    setSoftKeys(4, 5);
                    showMessage(105);
                }
                savedFlags |= 2;
                break;

            case 13:
                activeFlags = 9;
                setSoftKeys(114, 8);
                break;

            case 14:
                savedFlags = 1;
                activeFlags = 66569;
                if (isOpponent)
                {
                    setSoftKeys(114, 8);
                    if (isSatisfied(currentPlayer))
                        setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(103)).toString());
                    else
                        setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(102)).toString());
                }
                else
                {
                    setSoftKeys(4, 5);
                    showMessage(99);
                }
                savedFlags |= 2;
                break;

            case 15:
                setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(96)).toString());
                setSoftKeys(114, 8);
                savedFlags |= 2;
                break;

            case 16:
                playSound(1);
                // Wipes round money, keeps only the free-spin bit, and in single-player mode 0
                // costs a life.
                playerStats[currentPlayer][11] = 0;
                playerStats[currentPlayer][13] &= 1;
                savedFlags |= 0x100;
                setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(97)).toString());
                setSoftKeys(114, 8);
                savedFlags |= 2;
                if (playerCount == 1 && mode == 0)
                    triesLeft--;
                break;

            case 17:
            case 18:
                if (isOpponent)
                {
                    setSoftKeys(114, 8);
                    setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(133)).
                            toString());
                    activeFlags = 1033;
                    break;
                }
                setMessage("");
                screenTimer = 1500;
                highlightFirstAvailable(true, true);
                setSoftKeys(12, 8);
                // Includes 0x200000 for the clock, 0x1000 for the board cursor and 0x40 for the
                // full picker.
                activeFlags = 2103369;
                messageHasBar = true;
                // If everything is already revealed there is nothing to type, so the round settles
                // at once.
                if (unknownLetters <= 0)
                {
                    settleRound();
                    return;
                }
                findNextBlank();
                break;

            case 19:
                setAnimation(15, 0x401, 8);
                setAnimation(16, 0x401, 9);
                if (mode == 3 && !challengeAlive)
                    setSoftKeys(9, -1);
                else
                    setSoftKeys(9, 8);
                activeFlags = 9;
                pendingFlags |= 0x100;
                hideCalledLetter();
                setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(135)).toString());
                boardEffectOn = true;
                break;

            case 20:
                activeFlags = 9;
                if (mode == 3)
                    jackpot = 5000;
                resetPodiumAnimations();
                savedMode = 20;
                // Soft key 116 is offered only while player 0 can still buzz in.
                if (playerStats[0][14] != 0)
                {
                    setSoftKeys(116, 8);
                    break;
                }
                setSoftKeys(-1, 8);
                break;

            case 21:
            case 32:
                activeFlags = 1033;
                if (screen == 21)
                    showMessage(106);
                else
                    showMessage(158);
                setSoftKeys(9, -1);
                break;

            case 22:
                showMessage(151);
                setStatusIcon(7);
                // In the last round outside mode 3, entries 1 to 6 of commonLetters are revealed
                // before the spin.
                if (stageIndex == 5 && mode != 3)
                {
                    for (int j = 1; j < commonLetters.length; j++)
                        useLetter(commonLetters[j]);
                }
                setSoftKeys(115, 8);
                activeFlags = 8200;
                break;

            case 23:
                setStatusIcon(6);
                savedFlags |= 0x12;
                hideMessage();
                setSoftKeys(114, 8);
                // Final-round spin: 0x40000 plus the board and big wheel.
                activeFlags = 262154;
                spinTime = 0;
                break;

            case 24:
                // Adds 0x80000 so drawGame paints the card.
                activeFlags |= 0x80000;
                savedFlags |= 0x10;
                break;

            case 26:
                activeFlags = 548872;
                setSoftKeys(114, 8);
                break;

            case 27:
                revealingCell = -1;
                break;

            case 28:
                activeFlags = 550936;
                setSoftKeys(2, 8);
                highlightFirstAvailable(false, true);
                break;

            case 29:
                idleTime = 0;
                setMessage("");
                messageHasBar = true;
                setSoftKeys(12, 8);
                highlightFirstAvailable(true, true);
                // Bonus solve: clock, card, bottom bar, cursor and full picker.
                activeFlags = 2633800;
                if (unknownLetters <= 0)
                {
                    settleRound();
                    return;
                }
                findNextBlank();
                break;

            case 30:
            case 31:
                setSoftKeys(9, -1);
                activeFlags = 533512;
                savedFlags |= 0x202;
                break;

            case 33:
                activeFlags = 533512;
                setMessage(new StringBuffer().append(getText(112)).append(playerStats[0][12]).append(
                        getText(113)).toString());
                setSoftKeys(9, -1);
                break;

            case 34:
                savedFlags = 1;
                if (isFinalRound())
                {
                    showMessage(157);
                    messageHeight = 23;
                    messageOpen = true;
                    setSoftKeys(9, 8);
                }
                else
                {
                    setMessage(roundTitle);
                    messageHeight = 23;
                    messageOpen = true;
                    setSoftKeys(9, 8);
                }
                resetPodiumAnimations();
                if (stageIndex > 0)
                    setStatusIcon(1);
                activeFlags = 32777;
                if (isFinalRound())
                    activeFlags = 40968;
                // Each round intro clears every slot flag.
                for (int j = 0; j < 24; j++)
                    slotFlags[j] = 0;
                break;

            case 35:
                activeFlags = 65545;
                setSoftKeys(114, 8);
                savedFlags |= 2;
                break;

            case 36:
                savedFlags |= 2;
                break;

            case 37:
                // 1 is the vowel notice with its sound, 2 the consonant notice; it is cleared so
                // it shows once.
                if (noMoreLettersNotice == 1)
                {
                    playSound(6);
                    showMessage(161);
                }
                else
                    showMessage(162);
                setSoftKeys(9, -1);
                activeFlags = 1033;
                noMoreLettersNotice = 0;
                break;

            default:
                break;
        }
        playMode = screen;
    }

    /**
     * True for 0, 4, 8, 14 and 20, the indices of A, E, I, O and U.
     */
    private static boolean isVowelIndex(int letter)
    {
        if (letter == 0 || letter == 4 || letter == 8 || letter == 14 || letter == 20)
            return true;
        return false;
    }

    // Reads one puzzle line: "<category number>;<letters>", where a hex digit stands for that many blank cells
    private void parseWordData()
    {
        // Reads one line from puzzleOffset (or mode2PuzzleOffset in mode 2) and leaves the offset
        // after its newline, so each call moves to the next puzzle.
        byte puzzles[];
        if (useBuiltInPuzzles)
            puzzles = builtInPuzzles;
        else
            puzzles = storedPuzzles;
        categoryName = "";
        int number = 0;
        boolean afterCategory = false;
        int cell = -1;
        int skip = 0;
        if (puzzleOffset < 0 || puzzleOffset >= puzzles.length)
            puzzleOffset = 0;
        int pos;
        if (mode == 2)
        {
            pos = mode2PuzzleOffset;
            puzzles = mode2Puzzles;
        }
        else
            pos = puzzleOffset;
        lineStart = pos;
        try
        {
            while (true)
            {
                int value = puzzles[pos];
                if (value < 0)
                    value += 256;
                // Byte 195 is skipped, and bytes above 127 have 64 added to form the character.
                if (value == 195)
                {
                    pos++;
                    continue;
                }
                char c;
                if (value > 127 && value != 195)
                    c = (char) (value + 64);
                else
                    c = (char) value;
                if (c == '\n')
                {
                    pos++;
                    break;
                }
                // Digits before ';' form the category number; the characters after it are board
                // cells.
                if (c == ';')
                {
                    categoryName = (String) categoryList.elementAt(number);
                    number = 0;
                    afterCategory = true;
                }
                else if (afterCategory)
                {
                    // Characters past cell 52 are ignored; a hex digit 1 to f writes that many
                    // empty cells, so "3" leaves three blank cells.
                    if (c != ' ' && cell < 52)
                    {
                        int blanks = 0;
                        if (c >= '0' && c <= '9')
                            blanks = c - 48;
                        else if (c >= 'a' && c <= 'f')
                            blanks = 10 + c - 97;
                        if (blanks > 0)
                        {
                            for (int j = 0; j < blanks; j++)
                            {
                                if (cell >= 0 && cell < 52)
                                    letterChars[cell] = '\0';
                                // While skip is set, a written cell does not advance cell, so the
                                // next character is written to the same cell.
                                if (skip > 0)
                                    skip--;
                                else
                                    cell++;
                            }
                        }
                        else
                        {
                            letterChars[cell] = c;
                            if (skip > 0)
                                skip--;
                            else
                                cell++;
                        }
                    }
                    else
                    {
                        // A space at cell 13 moves back one cell; a space at cell 40 sets skip for
                        // the next written cell.
                        if (cell == 13)
                            cell--;
                        if (cell == 40)
                            skip = 1;
                    }
                }
                else
                {
                    byte digit = (byte) c;
                    if (digit > 47 && digit < 58)
                        number = number * 10 + digit - 48;
                }
                pos++;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        if (mode == 2)
        {
            mode2PuzzleOffset = pos;
            return;
        }
        puzzleOffset = pos;
    }

    /**
     * Splits the board into words, runs of non-empty cells, and counts per word its letters and
     * how many are already known; non-letter characters and cells in state 9 count as known.
     */
    private void buildWordGroups(boolean recordRevealed)
    {
        boolean inWord = false;
        groupCount = 0;
        groupRevealed = new byte[maxWords];
        letterGroupSize = new byte[maxWords];
        cellGroup = new byte[52];
        for (int i = 0; i < maxWords; i++)
        {
            groupRevealed[i] = 0;
            letterGroupSize[i] = 0;
        }
        guessChars = new char[letterChars.length];
        for (int i = 0; i < boardState.length; i++)
        {
            guessChars[i] = '\0';
            char c = normalizeChar(letterChars[i]);
            // For cells C A T, empty, D O G the groups are 0 0 0 -1 1 1 1; groupCount moves on
            // only when a word ends at an empty cell.
            if (c == '\0')
            {
                cellGroup[i] = -1;
                if (inWord)
                    groupCount++;
                inWord = false;
            }
            else
            {
                inWord = true;
                cellGroup[i] = (byte) groupCount;
                letterGroupSize[groupCount]++;
                if (c < 'A' || c > 'Z' || boardState[i] == 9)
                    groupRevealed[groupCount]++;
            }
        }
        // When restoring a board, letters already shown are counted again for their words.
        if (recordRevealed)
        {
            for (int i = 0; i < boardState.length; i++)
            {
                if (boardState[i] == 9)
                    recordLetterUse(cellGroup[i]);
            }
        }
    }

    /**
     * Parses the next puzzle and recounts everything: letterRemaining per letter, totalLetters,
     * unknownLetters, and vowelsLeft and consonantsLeft as distinct letters present.
     */
    private void loadWordPuzzle()
    {
        parseWordData();
        guessChars = new char[letterChars.length];
        for (int i = 0; i < 26; i++)
            letterRemaining[i] = 0;

        totalLetters = 0;
        unknownLetters = 0;
        for (int j = 0; j < boardState.length; j++)
        {
            int code = letterChars[j];
            if (code == 0)
            {
                boardState[j] = 0;
                continue;
            }
            // Every non-empty cell starts at 1, so the intro sweep can turn it into hidden or
            // shown.
            boardState[j] = 1;
            if (code >= 65 && code <= 90)
            {
                totalLetters++;
                int letter = code - 65;
                letterRemaining[letter]++;
            }
        }

        unknownLetters = totalLetters;
        buildWordGroups(false);
        vowelsLeft = 0;
        consonantsLeft = 0;
        for (int k = 0; k < 26; k++)
        {
            if (letterRemaining[k] <= 0)
                continue;
            if (isVowelIndex(k))
                vowelsLeft++;
            else
                consonantsLeft++;
        }
    }

    /**
     * Shows every non-empty cell.
     */
    private static void revealAllLetters()
    {
        for (int i = 0; i < 52; i++)
        {
            if (boardState[i] == 0)
                continue;
            boardState[i] = 9;
        }
    }

    /**
     * Finishes any reveal in progress at once by moving cells in states 6 to 8 straight to shown.
     */
    private void revealPendingLetters()
    {
        hideCalledLetter();
        markLetters((byte) 6, (byte) 9, false);
        markLetters((byte) 7, (byte) 9, false);
        markLetters((byte) 8, (byte) 9, false);
    }

    /**
     * Marks each cell of the letter for reveal (state 6), removes its count from unknownLetters,
     * and sets it to -1 so it cannot be picked again.
     */
    private void useLetter(int letter)
    {
        byte count = letterRemaining[letter];
        if (count > 0)
        {
            unknownLetters -= count;
            for (int j = 0; j < 52; j++)
                if (normalizeChar(letterChars[j]) == letter + 65)
                    boardState[j] = 6;
        }
        letterRemaining[letter] = -1;
    }

    /**
     * Moves cells from one state to another and returns the first cell changed, or -1. A target of
     * 9 becomes 25, so the cell repaints, and the word gets one more known letter.
     */
    private int markLetters(byte fromState, byte toState, boolean firstOnly)
    {
        for (int i = 0; i < 52; i++)
        {
            if (boardState[i] == fromState)
            {
                if (toState == 9)
                {
                    recordLetterUse(cellGroup[i]);
                    toState += 16;
                }
                boardState[i] = toState;
                if (firstOnly)
                    return i;
            }
        }
        return -1;
    }

    /**
     * After a consonant the slot may grant more: the free-spin or wild-card prize, the pool offer
     * on a -3 slot, or the mystery card on a -4 slot; otherwise, and always after a vowel, the
     * action choice returns.
     */
    private void endTurn()
    {
        if (!isVowelIndex(calledLetter))
        {
            if (landedSlot == freeSpinSlot && wildAvailable)
            {
                savedMode = 1;
                setPlayMode(35);
                setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(100)).
                        toString());
                return;
            }
            if (landedSlot == wildCardSlot && bonusAvailable)
            {
                savedMode = 1;
                setPlayMode(35);
                setMessage(new StringBuffer().append(playerName(currentPlayer)).append(getText(101)).
                        toString());
                return;
            }
            if (landedSlot >= 0 && wheelSlots[landedSlot] == -3)
            {
                setPlayMode(12);
                return;
            }
            if (landedSlot >= 0 && wheelSlots[landedSlot] == -4 && mysteryAvailable)
            {
                setPlayMode(14);
                return;
            }
            setPlayMode(1);
            return;
        }
        setPlayMode(1);
    }

    /**
     * Wrong or abandoned solve: mode 3 loses the run, the final round lets the player retry unless
     * they gave up, a toss-up ends for player 0, and otherwise the turn passes with message 141
     * only for a wrong guess.
     */
    private void handleWrongSolve(boolean gaveUp)
    {
        flushInput();
        clearGuesses(true);
        playSound(7);
        if (mode == 3)
        {
            challengeAlive = false;
            setPlayMode(19);
            showMessage(110);
            revealAllLetters();
            return;
        }
        if (isFinalRound())
        {
            if (gaveUp)
            {
                revealAllLetters();
                setPlayMode(33);
                return;
            }
            cursorCell = 0;
            findNextBlank();
            return;
        }
        if (isTossUpRound())
        {
            playerStats[0][14] = 0;
            setPlayMode(20);
            hideMessage();
            screenTimer = 2000;
            return;
        }
        finishLetterTurn(true);
        if (!gaveUp)
        {
            showMessage(141);
            return;
        }
        hideMessage();
    }

    /**
     * Every guessed or hidden cell either blanks and loses its guess (erase) or is shown.
     */
    private static void clearGuesses(boolean erase)
    {
        for (int i = 0; i < letterChars.length; i++)
        {
            if (boardState[i] == 10 || boardState[i] == 5 ||
                    boardState[i] == 26 || boardState[i] == 21)
            {
                if (erase)
                {
                    boardState[i] = 21;
                    guessChars[i] = '\0';
                }
                else
                {
                    boardState[i] = 25;
                }
            }
        }
    }

    /**
     * Adds the bonus prize to total money in stat 12, shows the totals, and records the prize as
     * the stage score.
     */
    private void awardBonusPrize()
    {
        playSound(4);
        setPlayMode(30);
        playerStats[0][12] += prizeAmount;
        setMessage(new StringBuffer().append(getText(107)).append(formatMoney(prizeAmount)).append(
                getText(108)).append(formatMoney(playerStats[0][12])).append(getText(109)).toString());
        roundScores[stageIndex] = prizeAmount;
    }

    /**
     * Checks a human's typed letters; the 0x10 bit is cleared first so typed cells compare as 10.
     * A wrong letter goes to handleWrongSolve, otherwise the round is paid and mode 19 follows.
     */
    private void settleRound()
    {
        flushInput();
        boolean wrongGuess = false;
        if (!isOpponent)
        {
            for (int i = 0; i < letterChars.length; i++)
            {
                boardState[i] &= ~0x10;
                if (boardState[i] == 10 && letterChars[i] != guessChars[i])
                {
                    wrongGuess = true;
                    break;
                }
            }
        }
        clearGuesses(wrongGuess);
        if (wrongGuess)
        {
            handleWrongSolve(false);
            return;
        }
        if (!isOpponent)
            roundScores[stageIndex] = playerStats[0][11];
        if (playMode == 29)
        {
            awardBonusPrize();
            return;
        }
        int scoreAwarded;
        if (mode == 3)
        {
            playerStats[currentPlayer][12] += jackpot;
            scoreAwarded = jackpot;
            playerStats[currentPlayer][11] = scoreAwarded;
        }
        else if (stageIndex == 0 && mode != 1)
        {
            playerStats[currentPlayer][12] += 1000;
            scoreAwarded = 1000;
        }
        else if (stageIndex == 1 && mode != 1)
        {
            playerStats[currentPlayer][12] += 2000;
            scoreAwarded = 2000;
            nextStarter = currentPlayer;
        }
        else
        {
            // Wheel rounds pay round money, plus the pool if solving for it, plus 10000 if bit 2
            // is held, with a floor of 1000: 600 plus a 5600 pool pays 6200, and 0 pays 1000.
            int total = playerStats[currentPlayer][11];
            if (solvingForJackpot)
                total += jackpot;
            if ((playerStats[currentPlayer][13] & 4) != 0)
            {
                playerStats[currentPlayer][13] -= 4;
                total += 10000;
            }
            scoreAwarded = Math.max(total, 1000);
            playerStats[currentPlayer][11] = scoreAwarded;
            playerStats[currentPlayer][12] += scoreAwarded;
        }
        if (!isOpponent)
            roundScores[stageIndex] = scoreAwarded;
        playSound(4);
        setPlayMode(19);
    }

    // Slot under the pointer of the current player; each player sits 30 degrees apart
    private static int computeWheelIndex()
    {
        int angle = wheelAngle + (currentPlayer - 1) * -30 - 2;
        if (angle < 0)
            angle += 360;
        else if (angle >= 360)
            angle -= 360;
        return (18 + angle / 15) % 24;
    }

    /**
     * Reads the slot under the current player's pointer; a -3 slot pays 500 and -4 pays 1000 per
     * letter, other values are returned as they are.
     */
    private int getSlotPayout(int i)
    {
        short payout = wheelSlots[computeWheelIndex()];
        if (payout == -3)
            return 500;
        if (payout == -4)
            return 1000;
        return payout;
    }

    private void addToJackpot(int amount)
    {
        // Cash only grows the pool in rounds where it exists, and special slots add nothing.
        if (jackpot > 0 && amount > 0)
            jackpot += amount;
    }

    /**
     * Single-player turn loss: with no lives left all letters are shown and the game ends.
     */
    private void loseLife()
    {
        hideCalledLetter();
        triesLeft--;
        if (triesLeft <= 0)
        {
            revealAllLetters();
            setPlayMode(21);
            showMessage(110);
            return;
        }
        setPlayMode(13);
    }

    private void finishLetterTurn(boolean offerFreeSpin)
    {
        // A free spin is offered only when requested and bit 1 of stat 13 is set; alone, a player
        // without one loses a life.
        canContinue = offerFreeSpin && (playerStats[currentPlayer][13] & 1) != 0;
        lastTurnValue = -1;
        if (playerCount == 1 && !canContinue)
        {
            loseLife();
            return;
        }
        setPlayMode(13);
    }

    /**
     * Finds the first hidden cell at or after cursorCell; 100 marks none, which callers test as 52
     * or more.
     */
    private static void findNextBlank()
    {
        for (int i = cursorCell; i < boardState.length; i++)
        {
            if (boardState[i] == 5 || boardState[i] == 21)
            {
                cursorCell = i;
                return;
            }
        }
        cursorCell = 100;
    }

    /**
     * Starts or resumes a game: player 0's look comes from save bytes 0 to 3. With saveData[8] at
     * 0 a new game is set up, otherwise gameRecord is loaded; either way the round starts.
     */
    public final void startGame()
    {
        inGameMenu = false;
        challengeAlive = true;
        playerStats[0][2] = saveData[0];
        playerStats[0][3] = saveData[1];
        playerStats[0][4] = saveData[3];
        playerStats[0][6] = saveData[2];
        for (int i = 0; i < 6; i++)
            roundScores[i] = 0;

        messageActive = false;
        messageOpen = false;
        messageHasBar = false;
        messageHeight = 0;
        if (saveData[8] == 0)
        {
            gameRecord = new byte[214];
            // Single-player games other than mode 3 start at stage 2, skipping the two toss-ups.
            stageIndex = playerCount > 1 || mode == 3 ? 0 : 2;
            for (int j = 0; j < playerCount; j++)
            {
                playerStats[j][13] = 0;
                playerStats[j][11] = 0;
                playerStats[j][12] = 0;
                playerStats[j][10] = random(31);
                // Skill ranges from -20 + 10 * difficulty up; at difficulty 1 it is -10 plus
                // random(6).
                playerStats[j][9] = -20 + 10 * difficulty + random(3 * (difficulty + 1));
                if (j > 0)
                    randomizeLook(j);
            }

            nextStarter = 0;
            wildAvailable = true;
            bonusAvailable = true;
            solvingForJackpot = false;
            puzzleOffset = nextGameOffset;
            if (puzzleOffset < 0)
                puzzleOffset = 0;
            gamesLeft--;
            nextGameOffset = -1;
            byte puzzles[] = useBuiltInPuzzles ? builtInPuzzles : storedPuzzles;
            if (puzzleOffset < 0 || puzzleOffset >= puzzles.length)
                puzzleOffset = 0;
            // Remember where the puzzle six lines further on starts
            int newlines = 0;
            for (int pos = puzzleOffset; pos < puzzles.length; pos++)
            {
                char c = (char) puzzles[pos];
                if (c == '\n')
                {
                    newlines++;
                    if (newlines == 6)
                    {
                        if (pos + 1 < puzzles.length)
                            nextGameOffset = pos + 1;
                        break;
                    }
                }
            }

            if (mode == 2)
                writeInt(saveData, 22, saveIndex);
            writeInt(saveData, 18, nextGameOffset);
            writeInt(saveData, 10, gamesLeft);
            // Games with fewer than three players in mode 0 skip two puzzle lines.
            if (playerCount < 3 && mode == 0)
            {
                parseWordData();
                parseWordData();
            }
        }
        else
        {
            loadGameState();
        }
        startNewRound();
        boardEffectOn = false;
        boardEffectEchoOn = false;
        bubbleState = 3;
        setStatusIcon(0);
    }

    /**
     * Stages 2 to 5 use profiles 0 to 3 (stage minus 2); toss-ups use profile 0.
     */
    private void chooseWheelSlots()
    {
        int profileIndex = Math.max(0, stageIndex - 2);
        if (isTossUpRound())
            profileIndex = 0;
        for (int i = 0; i < 24; i++)
        {
            wheelSlots[i] = slotValueRows[profileIndex][i];
            wheelTypes[i] = slotTypeRows[profileIndex][i];
        }
    }

    /**
     * Stage 5 is the bonus round in every mode but 3.
     */
    private static boolean isFinalRound()
    {
        if (mode != 3 && stageIndex == 5)
            return true;
        return false;
    }

    /**
     * Toss-ups are every round in mode 3, and stages 0 and 1 of multiplayer games otherwise.
     */
    private static boolean isTossUpRound()
    {
        if (mode != 3 && (playerCount <= 1 || stageIndex >= 2))
            return false;
        return true;
    }

    /**
     * Sets up the current stage: title, wheel, puzzle and per-player values, then opens the intro
     * and saves the game; stage 6 ends the game.
     */
    private void startNewRound()
    {
        noMoreLettersNotice = 0;
        clearKeys();
        if (stageIndex >= 6)
        {
            setPlayMode(32);
            return;
        }
        roundTitle = getText(120);
        if (isFinalRound())
        {
            roundTitle = new StringBuffer().append(getText(126)).append(" ").append(getText(124)).toString();
            if (playerCount > 1)
            {
                // Any opponent with more total money ends the game before the bonus.
                for (int k = 1; k < playerCount; k++)
                    if (playerStats[k][12] > playerStats[0][12])
                    {
                        setPlayMode(21);
                        return;
                    }
            }
            // Bit 2 of stat 13 gives a fifth pick slot.
            if ((playerStats[0][13] & 2) != 0)
                pickedLetters = new int[5];
            else
                pickedLetters = new int[4];
            for (int i = 0; i < pickedLetters.length; i++)
                pickedLetters[i] = -1;

            pickCount = 0;
            savedMode = 22;
            // roll 0 to 15 gives 25000, 16 to 18 30000, 19 to 22 30000 + 5000 * (roll - 19) (30000
            // to 45000), and 23 gives 100000.
            int roll = random(24);
            if (roll < 16)
            {
                prizeAmount = 25000;
            }
            else if (roll < 19)
            {
                prizeAmount = 30000;
            }
            else if (roll < 23)
                prizeAmount = 30000 + 5000 * (roll - 19);
            else
                prizeAmount = 100000;
        }
        else if (isTossUpRound())
        {
            roundTitle = new StringBuffer().append(roundTitle).append(getText(
                    123)).append(" #").append(stageIndex + 1).toString();
            savedMode = 20;
        }
        else
        {
            int wheel = stageIndex - 2;
            if (wheel == 0)
                roundTitle = new StringBuffer().append(roundTitle).append(getText(
                        125)).append(" ").append(1).toString();
            else if (wheel == 1)
                roundTitle = new StringBuffer().append(roundTitle).append(getText(
                        121)).append(getText(130)).append(" ").append(getText(125)).toString();
            else
                roundTitle = new StringBuffer().append(roundTitle).append(getText(
                        121)).append(getText(128)).append(" ").append(getText(125)).toString();
            savedMode = 1;
        }
        if (playerCount == 1)
            triesLeft = 5;
        consonantsFound = 0;
        vowelsFound = 0;
        lastTurnValue = -1;
        solvingForJackpot = false;
        // Starting totals of the weight pools; opponents draw random numbers below them, and
        // checkCalledLetter lowers them letter by letter.
        weightLeft = 423;
        consonantWeightLeft = 314;
        commonWeightLeft = 228;
        lessCommonWeightLeft = 121;
        mysteryAvailable = true;
        for (int player = 0; player < playerCount; player++)
        {
            playerStats[player][11] = 0;
            playerStats[player][14] = 1;
            // New rolls every round, so an opponent's knowledge of a word resets.
            for (int j = 0; j < 14; j++)
                aiRolls[player][j] = (byte) random(100);

            animatedScorePlayer = -1;
        }

        if (stageIndex == 5 && mode != 3)
            currentPlayer = 0;
        else
            currentPlayer = nextStarter;
        roundStarter = nextStarter;
        nextStarter++;
        if (nextStarter >= playerCount)
            nextStarter = 0;
        loadWordPuzzle();
        // No pool except in stage 3, which starts it at 5000.
        jackpot = -1;
        if (stageIndex == 3)
            jackpot = 5000;
        chooseWheelSlots();
        if (stageIndex == 4)
            wildAvailable = false;
        setPlayMode(34);
        saveGameState();
        requestRepaint(false, true);
    }

    /**
     * Fifty-fifty between mode 15 (bonus bit) and mode 16 (lose everything); the slot then becomes
     * a plain 500 slot.
     */
    private void flipMysteryCard()
    {
        if (random(2) == 0)
            setPlayMode(15);
        else
            setPlayMode(16);
        mysteryAvailable = false;
        wheelSlots[landedSlot] = 500;
        wheelTypes[landedSlot] = 6;
    }

    /**
     * Writes stage, starter, mode, player count, prize flags, puzzle line start, stage scores and
     * all 45 player stats into gameRecord at the offsets resetGameRecord allows for.
     */
    private void saveGameState()
    {
        gameRecord[0] = (byte) stageIndex;
        gameRecord[2] = (byte) mode;
        gameRecord[3] = (byte) playerCount;
        gameRecord[4] = (byte) (bonusAvailable ? 1 : 0);
        gameRecord[5] = (byte) (wildAvailable ? 1 : 0);
        gameRecord[1] = (byte) roundStarter;
        writeInt(gameRecord, 6, lineStart);
        for (int i = 0; i < 6; i++)
            writeInt(gameRecord, 10 + i * 4, roundScores[i]);
        int i = 34;
        for (int j = 0; j < 3; j++)
        {
            for (int k = 0; k < 15; k++)
            {
                writeInt(gameRecord, i, playerStats[j][k]);
                i += 4;
            }
        }
    }

    /**
     * Reads back the layout written by saveGameState; mode 2 keeps its own puzzle offset and loads
     * record 3 the first time.
     */
    private void loadGameState()
    {
        stageIndex = gameRecord[0];
        mode = gameRecord[2];
        playerCount = gameRecord[3];
        bonusAvailable = gameRecord[4] == 1;
        wildAvailable = gameRecord[5] == 1;
        nextStarter = gameRecord[1];
        if (mode == 2)
        {
            mode2PuzzleOffset = readInt(gameRecord, 6);
            if (mode2Puzzles == null)
                mode2Puzzles = loadRecord(3);
        }
        else
            puzzleOffset = readInt(gameRecord, 6);
        for (int i = 0; i < 6; i++)
            roundScores[i] = readInt(gameRecord, 10 + i * 4);
        int i = 34;
        for (int j = 0; j < 3; j++)
        {
            for (int k = 0; k < 15; k++)
            {
                playerStats[j][k] = readInt(gameRecord, i);
                i += 4;
            }
        }
    }

    /**
     * Changes to state 6; quitting skips the stats, while a finished game records them.
     */
    public final void finishGame(boolean abandon, boolean won)
    {
        changeState(6);
        if (abandon)
        {
            requestRepaint(false, true);
            savedMode = 0;
            return;
        }
        recordGameStats(won);
        savedMode = 18;
    }

    /**
     * Nine labels with values from save offsets: a money sum of ints 70, 74 and 78, won/played
     * pairs, and best and played counts.
     */
    private void buildStatsMenu()
    {
        secondaryTexts = new String[18];
        for (int j = 0; j < 9; j++)
        {
            menuTexts[j * 2] = getText(78 + j);
            menuTexts[j * 2 + 1] = "";
        }

        for (int k = 0; k < 9; k++)
            secondaryTexts[k * 2] = "";

        secondaryTexts[1] = new StringBuffer().
                append("$").append(formatMoney(readInt(saveData,
                70) + readInt(saveData, 74) + readInt(saveData, 78))).toString();
        secondaryTexts[3] = new StringBuffer().append(readInt(saveData, 38)).append("/")
                .append(readInt(saveData, 26)).toString();
        secondaryTexts[5] = new StringBuffer().
                append("$").append(formatMoney(readInt(saveData, 58))).toString();
        secondaryTexts[7] = new StringBuffer().
                append("$").append(formatMoney(readInt(saveData, 46))).toString();
        secondaryTexts[9] = new StringBuffer().append(readInt(saveData, 42)).append("/")
                .append(readInt(saveData, 30)).toString();
        secondaryTexts[11] = new StringBuffer().
                append("$").append(formatMoney(readInt(saveData, 62))).toString();
        secondaryTexts[13] = new StringBuffer().
                append("$").append(formatMoney(readInt(saveData, 50))).toString();
        secondaryTexts[15] = new StringBuffer().
                append("").append(readInt(saveData, 34)).toString();
        secondaryTexts[17] = new StringBuffer().
                append("$").append(formatMoney(readInt(saveData, 54))).toString();
        lineCount = 18;
        scrollIndex = 0;
        canScrollDown = false;
    }

    /**
     * Mode 3 shows total, stage reached and best stage score; other modes show each player's total
     * and each stage's score.
     */
    private void buildScoreMenu()
    {
        if (mode == 3)
        {
            secondaryTexts = new String[6];
            menuTexts[0] = getText(87);
            menuTexts[1] = "";
            menuTexts[2] = getText(155);
            menuTexts[3] = "";
            menuTexts[4] = getText(156);
            menuTexts[5] = "";
            secondaryTexts[0] = "";
            secondaryTexts[1] = new StringBuffer().
                    append("$").append(formatMoney(playerStats[0][12])).toString();
            secondaryTexts[2] = "";
            secondaryTexts[3] = new StringBuffer().append("").append(Math.min(6, stageIndex + 1)).toString();
            secondaryTexts[4] = "";
            int best = 0;
            for (int k = 0; k < 6; k++)
                if (roundScores[k] > best)
                    best = roundScores[k];

            secondaryTexts[5] = new StringBuffer().append("$").append(formatMoney(best)).toString();
            lineCount = 6;
            canScrollDown = false;
        }
        else
        {
            boolean multiPlayer = playerCount > 1;
            if (multiPlayer)
                secondaryTexts = new String[18];
            else
                secondaryTexts = new String[10];
            int j = 0;
            int k = 0;
            // Single player skips the entries for the other players
            while (k < 9)
            {
                menuTexts[j * 2] = getText(87 + k);
                menuTexts[j * 2 + 1] = "";
                if (k == 0 && !multiPlayer)
                    k += 4;
                k++;
                j++;
            }

            for (int l = 0; l < secondaryTexts.length; l++)
                secondaryTexts[l] = "";

            for (int l = 0; l < playerCount; l++)
                secondaryTexts[l * 2 + 1] = new StringBuffer().
                        append("$").append(formatMoney(playerStats[l][12])).toString();

            // Multiplayer rows 3 to 8 show stages 0 to 5; single-player rows 1 to 4 show stages 2
            // to 5, so row 1 reads roundScores[2].
            int l = multiPlayer ? 3 : 1;
            int lastRow = multiPlayer ? 8 : 4;
            int firstStage = multiPlayer ? 0 : 2;
            for (int row = l; row <= lastRow; row++)
                secondaryTexts[row * 2 + 1] = new StringBuffer().
                        append("$").append(formatMoney(roundScores[row + firstStage - l])).toString();

            lineCount = secondaryTexts.length;
            canScrollDown = false;
        }
        if (mode == 2)
        {
            setSoftKeys(-1, 8);
            menuTimer = 100;
        }
        scrollIndex = 0;
    }

    /**
     * Updates played, won, best and sum for one of three stat groups: multiplayer mode 0, modes
     * other than 0 and 2 (no wins kept), or the rest; saveData[8] at 0 marks no game in progress.
     */
    private void recordGameStats(boolean playerWon)
    {
        int sumOffset, bestOffset, playedOffset, wonOffset;
        if (mode == 0 && playerCount > 1)
        {
            sumOffset = 74;
            bestOffset = 50;
            playedOffset = 30;
            wonOffset = 42;
        }
        else if (mode != 0 && mode != 2)
        {
            sumOffset = 78;
            bestOffset = 54;
            playedOffset = 34;
            wonOffset = -1;
        }
        else
        {
            sumOffset = 70;
            bestOffset = 46;
            playedOffset = 26;
            wonOffset = 38;
        }
        int played = readInt(saveData, playedOffset);
        writeInt(saveData, playedOffset, played + 1);
        if (wonOffset >= 0)
        {
            int won = readInt(saveData, wonOffset);
            writeInt(saveData, wonOffset, won + (playerWon ? 1 : 0));
        }
        int total = playerStats[0][12];
        int best = readInt(saveData, bestOffset);
        if (playerStats[0][12] > best)
            writeInt(saveData, bestOffset, total);
        int sum = readInt(saveData, sumOffset);
        writeInt(saveData, sumOffset, sum + total);
        saveData[8] = 0;
    }

    /**
     * Binds animations 26 to 28 to frames 0 to 2 of group 3075.
     */
    private void resetPodiumAnimations()
    {
        for (int i = 0; i < 3; i++)
            setAnimation(26 + i, 3075, i);
    }

    /**
     * Counts one more known letter for the word, capped at probabilityTableSize - 1.
     */
    private static void recordLetterUse(int groupIndex)
    {
        int group = Math.min(maxWords - 1, groupIndex);
        groupRevealed[group]++;
        groupRevealed[group] = (byte) Math.min(groupRevealed[group], probabilityTableSize - 1);
    }

    /**
     * Skill pulls a percentage toward 100 when positive or 0 when negative: 60 with 50 gives 80,
     * 60 with -50 gives 40.
     */
    private static int scoreAdjust(int percent, int skill)
    {
        if (skill >= 0)
            return percent + ((100 - percent) * skill) / 100;
        return percent - ((100 - percent) * -skill) / 100;
    }

    /**
     * Always solves with fewer than two letters hidden; otherwise the threshold for the known-word
     * share is skill-adjusted and compared with roll [0] raised by the hidden share: roll 30 with
     * 10 of 20 hidden gives 30 + 70 * 5 / 20 = 47.
     */
    private boolean wantsToSolve(int player, int knownWords)
    {
        if (unknownLetters < 2)
            return true;
        byte threshold = solveThresholds[10 * knownWords / groupCount];
        int limit = scoreAdjust(threshold, playerStats[player][9]);
        byte base = aiRolls[player][0];
        int chance = base + (100 - base) * (unknownLetters >> 1) / totalLetters;
        if (chance < limit)
            return true;
        return false;
    }

    /**
     * Money above 1000 in steps of 40 is compared with roll [1]: 3000 gives 50, so rolls under 50
     * are satisfied.
     */
    private static boolean isSatisfied(int player)
    {
        int moneyLevel = (playerStats[player][11] - 1000) / 40;
        byte roll = aiRolls[player][1];
        if (roll < moneyLevel)
            return true;
        return false;
    }

    /**
     * A word's roll rises while more than half the letters are hidden and falls below: roll 40
     * with 20 letters is 70 at 15 hidden and 20 at 5. Under the skill-adjusted table value the
     * word becomes known for the rest of the round.
     */
    private int countKnownWords(int player)
    {
        int known = 0;
        for (int k = 0; k < groupCount; k++)
        {
            byte roll = aiRolls[player][2 + k];
            if (roll < 0)
            {
                known++;
                continue;
            }
            int half = totalLetters >> 1;
            int chance;
            if (unknownLetters > half)
                chance = roll + (100 - roll) * (unknownLetters - half) / half;
            else
                chance = roll - roll * (half - unknownLetters) / half;
            int revealed = Math.min(probabilityTableSize - 1, groupRevealed[k]);
            int wordLength = Math.min(probabilityTableSize - 1, letterGroupSize[k]);
            if (chance < scoreAdjust(probabilityTable[wordLength][revealed], playerStats[player][9]))
            {
                aiRolls[player][2 + k] = -1;
                known++;
            }
        }

        return known;
    }

    /**
     * Subtracts the weights of listed letters not yet called from a random roll and returns the
     * first where it reaches 0 or less; vowels still use up weight when not allowed. A zero pool
     * or no hit gives -1.
     */
    private int pickWeightedLetter(byte letters[], int totalWeight, boolean allowVowel)
    {
        if (totalWeight == 0)
            return -1;
        int roll = random(totalWeight);
        for (int k = 0; k < letters.length; k++)
        {
            byte letter = letters[k];
            if (letterRemaining[letter] >= 0)
            {
                roll -= letterWeights[letter];
                if ((!isVowelIndex(letter) || allowVowel) && roll <= 0)
                    return letter;
            }
        }

        return -1;
    }

    /**
     * Chooses at random among letters still hidden in words this player knows, or in any word; a
     * letter with more hidden cells is more likely.
     */
    private boolean pickRandomAvailable(boolean allowVowel, boolean anyWord)
    {
        Vector candidates = new Vector();
        for (int i = 0; i < 52; i++)
        {
            if (boardState[i] == 5)
            {
                int groupIndex = Math.min(maxWords - 1, cellGroup[i]);
                int letterIndex = normalizeChar(letterChars[i]) - 65;
                if ((anyWord || aiRolls[currentPlayer][2 + groupIndex] < 0) && (!isVowelIndex(letterIndex) || allowVowel))
                    candidates.addElement(new Integer(letterIndex));
            }
        }

        int count = candidates.size();
        if (count > 0)
        {
            calledLetter = ((Integer) candidates.elementAt(random(count))).intValue();
            return true;
        }
        return false;
    }

    /**
     * Skill above -18 uses the first pool when it still holds 65 or more, or by chance in
     * proportion to its share of the two pools.
     */
    private boolean tryCommonLetter(boolean allowVowel)
    {
        if (playerStats[currentPlayer][9] > -18 && (commonWeightLeft >= 65 || commonWeightLeft > 0 && random(commonWeightLeft + lessCommonWeightLeft) < commonWeightLeft))
        {
            calledLetter = pickWeightedLetter(commonLetters, commonWeightLeft, allowVowel);
            return calledLetter >= 0;
        }
        return false;
    }

    /**
     * Skill above -11 uses the second pool only while it holds 36 or more.
     */
    private boolean tryLessCommonLetter(boolean allowVowel)
    {
        if (playerStats[currentPlayer][9] > -11 && lessCommonWeightLeft >= 36)
        {
            calledLetter = pickWeightedLetter(lessCommonLetters, lessCommonWeightLeft, allowVowel);
            return calledLetter >= 0;
        }
        return false;
    }

    /**
     * Weighted pick among all letters not yet called, limited to consonants when vowels are not
     * allowed.
     */
    private void pickRandomLetter(boolean allowVowel)
    {
        int roll = random(allowVowel ? weightLeft : consonantWeightLeft);
        for (int j = 0; j < 26; j++)
        {
            if (letterRemaining[j] < 0 || isVowelIndex(j) && !allowVowel)
                continue;
            roll -= letterWeights[j];
            if (roll <= 0)
            {
                calledLetter = j;
                return;
            }
        }
    }

    /**
     * Opponent letter order: a letter from a known word, the first pool, the second pool, then any
     * letter by weight.
     */
    private void pickLetter(boolean allowVowel, boolean anyWord, int knownWords)
    {
        if (knownWords > 0 && pickRandomAvailable(allowVowel, anyWord))
            return;
        if (tryCommonLetter(allowVowel))
            return;
        if (tryLessCommonLetter(allowVowel))
            return;
        pickRandomLetter(allowVowel);
    }

    /**
     * Returns an action for updateActionChoice: 1 (solve) when it wants to solve and is satisfied,
     * or no consonants remain; otherwise it picks a letter, buying a vowel only if not solving,
     * with 250 and vowels left.
     */
    private int decideAiMove()
    {
        showActionLabel();
        int knownWords = countKnownWords(currentPlayer);
        boolean willSolve = wantsToSolve(currentPlayer, knownWords);
        boolean satisfied = isSatisfied(currentPlayer);
        if (consonantsLeft > 0 && (!willSolve || !satisfied))
        {
            pickLetter(!willSolve && playerStats[currentPlayer][11] >= 250 &&
                    vowelsLeft > 0, willSolve, knownWords);
            if (isVowelIndex(calledLetter))
                return 2;
            return 0;
        }
        return 1;
    }

    /**
     * With fewer than two letters hidden, opponent 1 or 2 at random solves; otherwise the first
     * opponent whose wantsToSolve agrees does.
     */
    private void checkOpponents()
    {
        if (unknownLetters < 2)
        {
            currentPlayer = 1 + random(2);
            revealPendingLetters();
            setPlayMode(17);
            return;
        }
        for (int i = 1; i < playerCount; i++)
        {
            if (wantsToSolve(i, countKnownWords(i)))
            {
                currentPlayer = i;
                revealPendingLetters();
                setPlayMode(17);
                return;
            }
        }
    }

    /**
     * Weight of the letter if it appears in the list, else 0.
     */
    private static int listedLetterWeight(int letter, byte letters[])
    {
        for (int j = 0; j < letters.length; j++)
            if (letter == letters[j])
                return letterWeights[letter];

        return 0;
    }

    /**
     * Paints layers chosen by activeFlags: board (8), status bar, top half (1), big wheel (2)
     * clipped and moved 10 down, bottom bar (0x2000), pool, card (0x80000), then the message box
     * on top.
     */
    public final void drawGame(Graphics graphics)
    {
        redrawNeeded = true;
        if (playMode == 2 || playMode == 22 || hasPendingFlag(0x80))
            pendingFlags |= 0x200;
        if (!inGameMenu || redrawNeeded)
        {
            resetClip(graphics);
            if (hasActiveFlag(8))
                paintBoard(graphics);
            paintStatusBar(graphics);
            if (hasActiveFlag(1))
                paintTopHalf(graphics);
            if (hasActiveFlag(2))
            {
                graphics.translate(0, 10);
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.setClip(clipX, 42, clipWidth, 98);
                graphics.setColor(0x8800);
                graphics.fillRect(20, 115, 88, 25);
                paintBigWheel(graphics);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                graphics.translate(0, -10);
            }
            if (hasActiveFlag(0x2000))
                paintBottomBar(graphics);
            resetClip(graphics);
            paintBonusValue(graphics);
            if (hasActiveFlag(0x80000))
            {
                graphics.translate(0, 15);
                paintCard(graphics);
                graphics.translate(0, -15);
            }
            paintMessage(graphics);
        }
    }

    /**
     * Rows hold 12, 14, 14 and 12 cells 8 pixels apart, 10 pixels apart vertically: cell 12 is row
     * 1 column 0 at x 8, y 14. Clearing 0x10 after checking it means a cell repaints once.
     */
    private void paintBoard(Graphics graphics)
    {
        int y = 4;
        int cell = 0;
        for (int row = 0; row < 4; row++)
        {
            int cellCount;
            int cellX;
            if (row != 0 && row != 3)
            {
                cellCount = 14;
                cellX = 8;
            }
            else
            {
                cellCount = 12;
                cellX = 16;
            }
            setFont(boardFont);
            for (int col = 0; col < cellCount; col++)
            {
                // In solve modes (0x1000) the cursor cell shows the cursor animation instead of
                // its state.
                if (hasActiveFlag(0x1000) && cell == cursorCell && !inGameMenu)
                {
                    drawAnimation(graphics, boardSprites, 17, cellX, y, 0);
                }
                else
                {
                    boolean dirty = redrawNeeded || (boardState[cell] & 0x10) != 0;
                    boardState[cell] &= ~0x10;
                    byte cellState = boardState[cell];
                    // With the game menu open every cell looks unrevealed, so the answer is not
                    // shown.
                    if (inGameMenu)
                        cellState = 1;
                    switch (cellState)
                    {
                        case 0:
                        case 1:
                            if (dirty)
                                drawAnimation(graphics, boardSprites, 8, cellX, y, 0);
                            break;

                        case 2:
                            drawAnimation(graphics, boardSprites, 10, cellX, y, 0);
                            break;

                        case 3:
                            drawAnimation(graphics, boardSprites, 11, cellX, y, 0);
                            break;

                        case 4:
                            drawAnimation(graphics, boardSprites, 12, cellX, y, 0);
                            break;

                        case 5:
                        case 6:
                            if (dirty)
                                drawAnimation(graphics, boardSprites, 7, cellX, y, 0);
                            break;

                        case 7:
                            drawAnimation(graphics, boardSprites, 9, cellX, y, 0);
                            break;

                        case 8:
                            drawAnimation(graphics, boardSprites, 13, cellX, y, 0);
                            break;

                        case 9:
                        case 10:
                            if (dirty)
                            {
                                drawAnimation(graphics, boardSprites, 7, cellX, y, 0);
                                drawChar(graphics, boardState[cell] == 9 ? letterChars[cell] : guessChars[cell],
                                        cellX + 4, y + 2 + (languageIndex > 1 ? 1 : 0), centerAnchor);
                            }
                            break;

                        default:
                            break;
                    }
                }
                cellX += 8;
                cell++;
            }

            y += 10;
        }

        if (redrawNeeded || hasPendingFlag(0x80))
        {
            drawAnimation(graphics, boardSprites, 14, 0, 0, 0);
        }

        if (boardEffectOn)
        {
            drawAnimation(graphics, boardSprites, 15, 64, 0, 0);
            drawAnimation(graphics, boardSprites, 15, 65, 0, 2);
        }
        if (boardEffectEchoOn)
        {
            drawAnimation(graphics, boardSprites, 16, 64, 0, 0);
            drawAnimation(graphics, boardSprites, 16, 65, 0, 2);
        }
    }

    /**
     * The status bar shows the meter for icon 7 and the category for icons other than 0, 1 and 2.
     */
    private void paintStatusBar(Graphics graphics)
    {
        if (redrawNeeded || hasPendingFlag(0x200))
        {
            drawAnimation(graphics, statusBarSprites, 19, 0, 49, 0);
            if (statusIcon == 7)
            {
                paintMeter(graphics);
                return;
            }
            if (statusIcon != 0 && statusIcon != 1 && statusIcon != 2)
            {
                setFont(mainFont);
                drawString(graphics, categoryName, 64, 51, centerAnchor);
            }
        }
    }

    private void paintMeter(Graphics graphics)
    {
        drawProgressBar(graphics, 38, 89, 50, meterLevel, 100);
        setFont(labelFont);
        drawString(graphics, getText(160), 10, 51, leftAnchor);
    }

    /**
     * A full paint draws sky, podium, strip, small wheel and players; otherwise only the pending
     * parts redraw, plus the strip a shrinking message box uncovers.
     */
    private void paintTopHalf(Graphics graphics)
    {
        if (redrawNeeded || hasPendingFlag(2))
        {
            paintSky(graphics);
            graphics.translate(0, 20);
            paintPodium(graphics);
            paintStrip(graphics);
            paintSmallWheel(graphics);
            paintPlayers(graphics);
            graphics.translate(0, -20);
        }
        else
        {
            if (hasPendingFlag(16) || hasPendingFlag(0x100))
            {
                graphics.translate(0, 20);
                paintPodium(graphics);
                paintStrip(graphics);
                paintSmallWheel(graphics);
                graphics.translate(0, -20);
            }
            if (hasPendingFlag(4) || bubbleState != 3)
                paintSky(graphics);
            if (hasPendingFlag(4))
            {
                graphics.translate(0, 20);
                paintPlayers(graphics);
                graphics.translate(0, -20);
            }
            if ((messageHeight < 23 || !messageActive) && drawnMessageHeight > messageHeight)
            {
                graphics.setClip(0, 150 - drawnMessageHeight, 128, drawnMessageHeight - messageHeight);
                if (!hasPendingFlag(16))
                {
                    graphics.translate(0, 20);
                    if (150 - drawnMessageHeight < 148)
                    {
                        paintPodium(graphics);
                        paintStrip(graphics);
                    }
                    int clipX = graphics.getClipX();
                    int clipWidth = graphics.getClipWidth();
                    graphics.setClip(clipX, 107, clipWidth, 45);
                    paintSmallWheel(graphics);
                    graphics.translate(0, -20);
                }
            }
        }
        resetClip(graphics);
    }

    /**
     * A 10-line blend at y 104 to 113 under the flat sky.
     */
    private void paintSky(Graphics graphics)
    {
        graphics.setColor(2141951);
        graphics.fillRect(0, 60, 128, 44);
        for (int j = 0; j < 10; j++)
        {
            int y1 = 84 + j;
            graphics.setColor(blendColor(98512, 2141951, (j << 8) / 10));
            graphics.drawLine(0, y1 + 20, 128, y1 + 20);
        }
    }

    private void paintPodium(Graphics graphics)
    {
        drawLayers(graphics, bgSprites, 0, 7, 0, 144, 0);
        for (int i = 0; i < 3; i++)
            drawAnimation(graphics, bgSprites, 26 + i, 0, 144, 0);

        for (int i = 0; i < playerCount; i++)
            drawPlayerScore(graphics, i);

        // The current player's podium gets a green outline in multiplayer, starting at x 9 + 37 *
        // player.
        for (int i = 0; i < 3; i++)
        {
            if (playerCount > 1 && currentPlayer == i)
            {
                graphics.setColor(65280);
                graphics.drawLine(9 + 36 * i + i, 96, 9 + 36 * i + i + 35, 96);
                graphics.drawLine(9 + 36 * i + i, 96, 9 + 36 * i + i, 104);
                graphics.drawLine(9 + 36 * i + i + 35, 96, 9 + 36 * i + i + 35, 104);
            }
        }
    }

    // Spoke end points of the small wheel, flattened by perspective
    private static int[] smallWheelSpoke(int angle)
    {
        // scale runs from 65 percent at dy -256 to 125 at dy 256, 95 at 0, and dy is then divided
        // by 8, flattening the wheel.
        int ends[] = new int[4];
        int dx = xOffset(angle);
        int dy = yOffset(angle);
        int scale = ((dy + 256) * 125 + (256 - dy) * 65) / 512;
        int sx = dx * scale / 100;
        int sy = dy * scale / 100;
        ends[0] = (32 * sx >> 8) + 64;
        ends[1] = (65 * sx >> 8) + 64;
        ends[2] = (32 * sy >> 8) / 8 + 116;
        ends[3] = (65 * sy >> 8) / 8 + 116;
        return ends;
    }

    /**
     * Spoke runs from radius 45 to 103 around (64, wheelBaseY), using offsets scaled by 256.
     */
    private static int[] bigWheelSpoke(int angle)
    {
        int ends[] = new int[4];
        int dx = xOffset(angle);
        int dy = yOffset(angle);
        ends[0] = 64 + ((45 * dx) >> 8);
        ends[1] = 64 + ((103 * dx) >> 8);
        ends[2] = wheelBaseY + ((45 * dy) >> 8);
        ends[3] = wheelBaseY + ((103 * dy) >> 8);
        return ends;
    }

    /**
     * Draws the 24 slots as 15-degree quads of two triangles, turned by wheelAngle.
     */
    private void paintSmallWheel(Graphics graphics)
    {
        graphics.setColor(0x8800);
        graphics.fillRect(32, 114, 64, 7);
        for (int slot = 0; slot < 24; slot++)
        {
            int angle = slot * 360 / 24 - wheelAngle;
            if (angle < 0)
                angle += 360;
            int from[] = smallWheelSpoke(angle);
            angle += 15;
            int to[] = smallWheelSpoke(angle);
            int colorIndex = wheelTypes[slot];
            if (colorIndex < 28)
                colorIndex += 14;
            graphics.setColor(palette[colorIndex]);
            drawTriangle(graphics, from[0], from[2], from[1], from[3], to[0], to[2]);
            drawTriangle(graphics, from[1], from[3], to[1], to[3], to[0], to[2]);
        }
    }

    /**
     * Fills a quad as two triangles sharing the edge from the second to the fourth point.
     */
    private void drawQuad(Graphics g, int x1, int y1, int x2, int y2,
            int x3, int y3, int x4, int y4)
    {
        drawTriangle(g, x1, y1, x2, y2, x4, y4);
        drawTriangle(g, x4, y4, x2, y2, x3, y3);
    }

    /**
     * Draws the wild card over its slot between radii 80 and 98 and about 9 degrees wide, then the
     * picture at radius 89.
     */
    private void drawWildCard(Graphics graphics, int angle)
    {
        int dx1 = xOffset(angle - 4);
        int dy1 = yOffset(angle - 4);
        int dx2 = xOffset(angle + 4);
        int dy2 = yOffset(angle + 4);
        int dx3 = xOffset(angle + 5);
        int dy3 = yOffset(angle + 5);
        int dx4 = xOffset(angle - 5);
        int dy4 = yOffset(angle - 5);
        int dx5 = xOffset(angle);
        int dy5 = yOffset(angle);
        int outerLeftX = 64 + ((98 * dx1) >> 8);
        int outerLeftY = wheelBaseY + ((98 * dy1) >> 8);
        int outerRightX = 64 + ((98 * dx2) >> 8);
        int outerRightY = wheelBaseY + ((98 * dy2) >> 8);
        int innerRightX = 64 + ((80 * dx3) >> 8);
        int innerRightY = wheelBaseY + ((80 * dy3) >> 8);
        int innerLeftX = 64 + ((80 * dx4) >> 8);
        int innerLeftY = wheelBaseY + ((80 * dy4) >> 8);
        int centerX = 64 + ((89 * dx5) >> 8);
        int centerY = wheelBaseY + ((89 * dy5) >> 8);
        graphics.setColor(11679618);
        drawQuad(graphics, outerLeftX, outerLeftY, outerRightX, outerRightY, innerRightX, innerRightY,
                innerLeftX, innerLeftY);
        graphics.setColor(5993860);
        graphics.drawLine(outerLeftX, outerLeftY, outerRightX, outerRightY);
        graphics.drawLine(outerRightX, outerRightY, innerRightX, innerRightY);
        graphics.drawLine(innerRightX, innerRightY, innerLeftX, innerLeftY);
        graphics.drawLine(innerLeftX, innerLeftY, outerLeftX, outerLeftY);
        graphics.drawImage(wildImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void paintBigWheel(Graphics graphics)
    {
        if (redrawNeeded)
        {
            graphics.setColor(2141951);
            graphics.fillRect(0, 50, 128, 22);
        }
        wheelBaseY = 168;
        graphics.setColor(0x8800);
        graphics.fillRect(44, 145, 40, 5);
        // The final-round background is painted except during the final spin, mode 23.
        if (isFinalRound() && playMode != 23)
            fillWheelBackground(graphics);
        int rotation = wheelAngle;
        // In mode 10 the wheel turns so the current player's slot faces the top, matching
        // computeWheelIndex's offset.
        if (playMode == 10)
            rotation += (currentPlayer - 1) * -30;
        else if (redrawNeeded)
            paintSky(graphics);
        for (int slot = 0; slot < 24; slot++)
        {
            int slotAngle = slot * 360 / 24 - rotation;
            if (slotAngle < 0)
                slotAngle += 360;
            int from[] = bigWheelSpoke(slotAngle);
            slotAngle += 15;
            int to[] = bigWheelSpoke(slotAngle);
            graphics.setColor(palette[wheelTypes[slot]]);
            drawTriangle(graphics, from[0], from[2], from[1], from[3], to[0], to[2]);
            drawTriangle(graphics, from[1], from[3], to[1], to[3], to[0], to[2]);
        }

        // Only the slots in the visible lower arc get their labels drawn
        for (int i = 0; i < 24; i++)
        {
            int slotAngle = i * 15 + 7 - rotation;
            if (slotAngle < 0)
                slotAngle += 360;
            if (slotAngle > 210 && slotAngle < 330)
            {
                int dx = xOffset(slotAngle);
                int dy = yOffset(slotAngle);
                short slotValue = wheelSlots[i];
                // Digits go outward from radius 53, ones first: 500 puts 0 at 53, 0 at 68 and 5 at
                // 83, then sprite 15 at 98 - 3 = 95; four-digit values use 12-pixel gaps.
                int radius = 53;
                int digitSpacing = slotValue >= 1000 ? 12 : 15;
                if (slotValue > 0 || slotValue == -4)
                {
                    int value = slotValue;
                    if (slotValue == -4)
                    {
                        value = 1000;
                        radius = 52;
                        digitSpacing = 12;
                    }
                    for (int digit = 0; digit < 4; digit++)
                    {
                        if (value > 0)
                        {
                            int x3 = (radius * dx >> 8) + 64;
                            int y3 = (radius * dy >> 8) + wheelBaseY;
                            Sprite digitSprite;
                            // The third digit becomes the free-spin sprite, or the wild card,
                            // while that prize remains.
                            if (digit == 2 && i == freeSpinSlot && wildAvailable)
                            {
                                digitSprite = freeSpinSprites[0];
                            }
                            else
                            {
                                if (digit == 2 && i == wildCardSlot && bonusAvailable)
                                {
                                    drawWildCard(graphics, slotAngle);
                                    break;
                                }
                                digitSprite = wheelLabelSprites[5 + value % 10];
                            }
                            value /= 10;
                            if (x3 + digitSprite.width > 0 && x3 < 128 && y3 <= 160)
                                digitSprite.draw(graphics, x3, y3, 0);
                            radius += digitSpacing;
                        }
                    }

                    if (slotValue == -4)
                    {
                        int x2 = (93 * dx >> 8) + 64;
                        int y2 = (93 * dy >> 8) + wheelBaseY;
                        jackpotMysterySprites[1].draw(graphics, x2, y2, 0);
                        jackpotMysterySprites[2].draw(graphics, x2, y2, 0);
                        continue;
                    }
                    if (i == wildCardSlot && bonusAvailable)
                        continue;
                    radius -= 3;
                    int x3 = (radius * dx >> 8) + 64;
                    int y3 = (radius * dy >> 8) + wheelBaseY;
                    Sprite sprite = wheelLabelSprites[15];
                    if (x3 + sprite.width > 0 && x3 < 128 && y3 <= 160)
                        sprite.draw(graphics, x3, y3, 0);
                    continue;
                }
                // -3 draws one sprite at radius 88, -5 one at 96.
                if (slotValue == -3)
                {
                    int x3 = (88 * dx >> 8) + 64;
                    int y3 = (88 * dy >> 8) + wheelBaseY;
                    jackpotMysterySprites[0].draw(graphics, x3, y3, 0);
                }
                else if (slotValue == -5)
                {
                    int x3 = (96 * dx >> 8) + 64;
                    int y3 = (96 * dy >> 8) + wheelBaseY;
                    wheelLabelSprites[15].draw(graphics, x3, y3, 0);
                }
                else
                {
                    int firstSprite;
                    int letterSteps[];
                    int letterRadius;
                    int letterCount;
                    // -1 draws sprites 23 down to 16 from radius 51 outward; -2 draws 32 down to
                    // 28, then sprites 27 to 24 side by side at angles -6 to +6.
                    if (slotValue == -1)
                    {
                        firstSprite = 16;
                        letterSteps = bankruptSpacing;
                        letterRadius = 51;
                        letterCount = 8;
                    }
                    else
                    {
                        if (slotValue != -2)
                            continue;
                        firstSprite = 27;
                        letterSteps = loseTurnSpacing;
                        letterRadius = 51;
                        letterCount = 6;
                    }
                    for (int digit = letterCount - 1; digit >= 0; digit--)
                    {
                        if (digit == 0 && slotValue == -2)
                        {
                            int letterAngle = slotAngle - 6;
                            for (int digitOffset = 0; digitOffset < 4; digitOffset++)
                            {
                                int dx2 = xOffset(letterAngle);
                                int dy2 = yOffset(letterAngle);
                                int x3 = (letterRadius * dx2 >> 8) + 64;
                                int y3 = (letterRadius * dy2 >> 8) + wheelBaseY;
                                wheelLabelSprites[firstSprite - digitOffset].draw(graphics, x3, y3, 0);
                                letterAngle += 4;
                            }
                        }
                        else
                        {
                            wheelLabelSprites[firstSprite + digit].draw(graphics, (letterRadius * dx >> 8) + 64,
                                    (letterRadius * dy >> 8) + wheelBaseY, 0);
                            letterRadius += letterSteps[digit];
                        }
                    }
                }
            }
        }
        if (playMode == 10)
            paintWheelCenter(graphics);
        else
            paintPointer(graphics);
        resetClip(graphics);
    }

    /**
     * Frame 2 while over 2 degrees per step, otherwise by angle mod 5.
     */
    private static int wheelFrame()
    {
        int frame = 0;
        if (wheelAngle % 5 == 0)
            frame = 1;
        else if (wheelAngle % 5 == 1)
            frame = 2;
        if (wheelSpeed >> 8 > 2)
            frame = 2;
        return frame;
    }

    private void paintPointer(Graphics graphics)
    {
        paintWheelCenter(graphics);
    }

    /**
     * Repaints the hub strip on a partial paint, then the centre animation and the frame for the
     * wheel's motion.
     */
    private void paintWheelCenter(Graphics graphics)
    {
        int frame = wheelFrame();
        graphics.setColor(2141951);
        if (!redrawNeeded)
            graphics.fillRect(59, 60, 10, 3);
        drawAnimation(graphics, centerSprites, 40, 0, 45, 0);
        wheelCenterSprites[frame].draw(graphics, 0, -19, 0);
    }

    /**
     * Look stats 2 and 3 pick two layered sprites at 2 * stat3 + 6 * stat2; stat2 1 and stat3 2
     * use 10 and 11.
     */
    private static void drawPlayerSprite(Graphics graphics, int player, int x, int y)
    {
        int spriteIndex = 2 * playerStats[player][3] + 6 * playerStats[player][2];
        playerSprites[spriteIndex].draw(graphics, x, y, 0);
        playerSprites[spriteIndex + 1].draw(graphics, x, y, 0);
    }

    private void drawPlayerAt(Graphics graphics, int player)
    {
        drawPlayerSprite(graphics, player, playerXs[player], 94);
    }

    /**
     * Mode 23 to 25 fill starts 4 pixels higher.
     */
    private static void fillWheelBackground(Graphics graphics)
    {
        graphics.setColor(2141951);
        if (playMode != 23 && playMode != 24 && playMode != 25)
        {
            graphics.fillRect(0, 60, 128, 67);
            return;
        }
        graphics.fillRect(0, 56, 128, 67);
    }

    private void paintBottomBar(Graphics graphics)
    {
        fillWheelBackground(graphics);
        if (redrawNeeded || hasPendingFlag(2))
            fillGradient(graphics, 0, 127, 128, 0, 2141951, 27577);
        drawPlayerSprite(graphics, 0, 64, 127);
    }

    private void drawStatusLine(Graphics graphics, String text)
    {
        setFont(mainFont);
        drawString(graphics, text, 64, 118, centerAnchor);
    }

    private void paintTriesLeft(Graphics graphics)
    {
        paintMessageBar(graphics);
        drawStatusLine(graphics,
                new StringBuffer().append(getText(154)).append(triesLeft).toString());
    }

    /**
     * Shows the given text and picks; the first empty slot blinks as '_' for 300 of each 600 ms,
     * and centring allows one underscore width per slot plus one.
     */
    private void paintBonusLetters(Graphics graphics)
    {
        String givenText = "R S T L N E    ";
        String pickedText = "";
        boolean firstBlank = true;
        for (int j = 0; j < pickedLetters.length; j++)
        {
            char c = (char) (65 + pickedLetters[j]);
            if (c >= 'A')
            {
                pickedText = new StringBuffer().append(pickedText).append(c).toString();
            }
            else if (firstBlank && idleTime < 300)
            {
                pickedText = new StringBuffer().append(pickedText).append('_').toString();
                firstBlank = false;
            }
            else
            {
                pickedText = new StringBuffer().append(pickedText).append(' ').toString();
            }
            if (j < pickedLetters.length - 1)
                pickedText = new StringBuffer().append(pickedText).append(' ').toString();
        }

        setFont(mainFont);
        int textWidth = stringWidth(givenText) + charWidth('_') * (pickedLetters.length + 1);
        drawString(graphics, new StringBuffer().append(givenText).append(pickedText).toString(), (128 - textWidth) >> 1, 118, leftAnchor);
    }

    /**
     * 90000 - solveTimer: at 25500 ms 64 s remain, shown as 1:04.
     */
    private void paintClock(Graphics graphics)
    {
        int secondsLeft = (90000 - solveTimer) / 1000;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft % 60;
        String secondsText = Integer.toString(seconds);
        if (seconds < 10)
            secondsText = new StringBuffer().append("0").append(secondsText).toString();
        drawStatusLine(graphics, new StringBuffer().append(minutes).append(":").append(secondsText).
                toString());
    }

    /**
     * Rounds 19 and 21 show total money, others round money; 12345 draws as $12,345 and 5007 as
     * $5,007 via the padded remainder. Zero or less is not drawn.
     */
    private void drawPlayerScore(Graphics graphics, int player)
    {
        setFont(scoreSprites);
        if (animatedScorePlayer != player)
        {
            int dispScore;
            if (playMode != 19 && playMode != 21)
                dispScore = playerStats[player][11];
            else
                dispScore = playerStats[player][12];
            if (dispScore > 0)
            {
                if (dispScore < 1000)
                {
                    drawString(graphics,
                            new StringBuffer().append("$").
                                    append(dispScore).toString(), scoreXs[player], 98, centerAnchor);
                    return;
                }
                String lastDigits = Integer.toString((dispScore % 1000) + 1000).substring(1);
                drawString(graphics, new StringBuffer().append("$").append(dispScore / 1000).append(",").
                        append(lastDigits).toString(),
                        scoreXs[player], 98, centerAnchor);
            }
        }
        else
        {
            drawAnimation(graphics, bgSprites, 48, scoreXs[player], 98, 0);
        }
    }

    private void paintPlayers(Graphics graphics)
    {
        // The clip shrinks with the message box so players are not painted over it.
        graphics.setClip(0, 60, 128, 90 - messageHeight);
        if (!redrawNeeded)
            bgSprites[4].draw(graphics, 0, 144, 0);
        paintCalledLetter(graphics);
        int tokens = playerStats[0][13];
        if (tokens > 0)
        {
            setAnimation(53, 3074, tokens);
            drawAnimation(graphics, badgeSprites, 53, 0, -12, 0);
        }
        for (int j = 0; j < playerCount; j++)
            drawPlayerAt(graphics, j);

        resetClip(graphics);
    }

    private void paintBonusValue(Graphics graphics)
    {
        // The pool shows whenever it is positive outside the intro, and always at the end of a
        // mode 3 round; negative values show as 0.
        if ((jackpot > 0 && playMode != 34) || mode == 3 && playMode == 19)
        {
            if (redrawNeeded || hasPendingFlag(0x200) || mode == 3)
            {
                drawAnimation(graphics, badgeSprites, 54, 0, -5, 0);
                setFont(payoutSprites);
                drawString(graphics,
                        new StringBuffer().append("$").
                                append(formatMoney(Math.max(0, jackpot))).toString(),
                        108, 44, centerAnchor);
            }
        }
    }

    /**
     * Card corners move over one second of screenTimer (250 ms is 25 percent): in mode 24 from the
     * slot to full size, 25 to small, 30 back to full; 31 opens a flap over the prize.
     */
    private void paintCard(Graphics graphics)
    {
        int flapLeft[] = null;
        int flapRight[] = null;
        int percent = 100 * Math.min(1000, screenTimer) / 1000;
        int topLeft[];
        int topRight[];
        int bottomRight[];
        int bottomLeft[];
        if (playMode == 24)
        {
            // The corner angle steps with the slot the wheel stopped on, so the card rises out of
            // it.
            int spokeEnds[] = bigWheelSpoke(277 - ((wheelAngle - 2) % 15 + 2));
            int inner[] = {
                spokeEnds[0], spokeEnds[2]
            };
            int outer[] = {
                spokeEnds[1], spokeEnds[3]
            };
            topLeft = interpolatePoint(inner, bigCardCorners[0], percent);
            topRight = interpolatePoint(outer, bigCardCorners[1], percent);
            bottomRight = interpolatePoint(outer, bigCardCorners[2], percent);
            bottomLeft = interpolatePoint(inner, bigCardCorners[3], percent);
        }
        else if (playMode == 25)
        {
            topLeft = interpolatePoint(bigCardCorners[0], smallCardCorners[0], percent);
            topRight = interpolatePoint(bigCardCorners[1], smallCardCorners[1], percent);
            bottomRight = interpolatePoint(bigCardCorners[2], smallCardCorners[2], percent);
            bottomLeft = interpolatePoint(bigCardCorners[3], smallCardCorners[3], percent);
        }
        else if (playMode == 30)
        {
            topLeft = interpolatePoint(smallCardCorners[0], bigCardCorners[0], percent);
            topRight = interpolatePoint(smallCardCorners[1], bigCardCorners[1], percent);
            bottomRight = interpolatePoint(smallCardCorners[2], bigCardCorners[2], percent);
            bottomLeft = interpolatePoint(smallCardCorners[3], bigCardCorners[3], percent);
        }
        else if (playMode == 31)
        {
            topLeft = bigCardCorners[0];
            topRight = bigCardCorners[1];
            bottomRight = bigCardCorners[2];
            bottomLeft = bigCardCorners[3];
            // The flap first folds up to the card edge, then over the top
            if (percent <= 50)
            {
                int flapPercent = percent << 1;
                flapLeft = interpolatePoint(bottomLeft, cardFlapPoints[0], flapPercent);
                flapRight = interpolatePoint(bottomRight, cardFlapPoints[1], flapPercent);
            }
            else
            {
                int flapPercent = percent - 50 << 1;
                flapLeft = interpolatePoint(cardFlapPoints[0], cardFlapPoints[2], flapPercent);
                flapRight = interpolatePoint(cardFlapPoints[1], cardFlapPoints[3], flapPercent);
            }
        }
        else
        {
            // A small card that would overlap the message bar is skipped.
            if (messageHasBar && smallCardCorners[2][1] >= 118)
                return;
            topLeft = smallCardCorners[0];
            topRight = smallCardCorners[1];
            bottomRight = smallCardCorners[2];
            bottomLeft = smallCardCorners[3];
        }
        graphics.setColor(16768059);
        drawTriangle(graphics, topLeft[0], topLeft[1], topRight[0], topRight[1], bottomRight[0], bottomRight[1]);
        drawTriangle(graphics, bottomRight[0], bottomRight[1], bottomLeft[0], bottomLeft[1], topLeft[0], topLeft[1]);
        graphics.setColor(averageColor(16768059, 0));
        graphics.drawLine(topLeft[0], topLeft[1], topRight[0], topRight[1]);
        graphics.drawLine(topRight[0], topRight[1], bottomRight[0], bottomRight[1]);
        graphics.drawLine(bottomRight[0], bottomRight[1], bottomLeft[0], bottomLeft[1]);
        graphics.drawLine(bottomLeft[0], bottomLeft[1], topLeft[0], topLeft[1]);
        if (flapLeft != null)
        {
            setFont(mainFont);
            drawString(graphics,
                    new StringBuffer().append("$").
                            append(prizeAmount / 1000).append(",000").toString(),
                    64, 75, centerAnchor);
            // The flap is the card colour while below the top edge and darker once folded above.
            if (flapLeft[1] > topLeft[1])
                graphics.setColor(16768059);
            else
                graphics.setColor(13151277);
            drawTriangle(graphics, topLeft[0], topLeft[1], topRight[0], topRight[1], flapRight[0], flapRight[1]);
            drawTriangle(graphics, flapLeft[0], flapLeft[1], flapRight[0], flapRight[1], topLeft[0], topLeft[1]);
            graphics.setColor(averageColor(16768059, 0));
            graphics.drawLine(topLeft[0], topLeft[1], topRight[0], topRight[1]);
            graphics.drawLine(topRight[0], topRight[1], flapRight[0], flapRight[1]);
            graphics.drawLine(flapLeft[0], flapLeft[1], flapRight[0], flapRight[1]);
            graphics.drawLine(topLeft[0], topLeft[1], flapLeft[0], flapLeft[1]);
        }
    }

    /**
     * Paints the box, then a picker or the message; text is typed over 500 ms, so 250 ms of 20
     * characters shows 10.
     */
    private void paintMessage(Graphics graphics)
    {
        resetClip(graphics);
        drawnMessageHeight = messageHeight;
        if (messageHeight <= 0)
            return;
        paintMessageBox(graphics);
        if (messageOpen && messageActive)
        {
            if (playerCount == 1 && !messageHasBar && !isFinalRound() && mode != 3)
                paintTriesLeft(graphics);
            if (hasActiveFlag(0x200000))
                paintClock(graphics);
            if (hasActiveFlag(0x4000))
                paintBonusLetters(graphics);
            if (hasActiveFlag(0x80))
            {
                paintActionChoice(graphics);
                return;
            }
            if (hasActiveFlag(0x10))
            {
                paintLetterPicker(graphics, true, false);
                return;
            }
            if (hasActiveFlag(32))
            {
                paintLetterPicker(graphics, false, true);
                return;
            }
            if (hasActiveFlag(0x40))
            {
                paintLetterPicker(graphics, true, true);
                return;
            }
            setFont(mainFont);
            int textWidth = stringWidth(messageText);
            // Text is typed out over the first 500 ms
            int shownChars = messageTime * messageText.length() / 500;
            // Under 110 pixels the text is one line; under 220 it breaks at the first space past
            // 40 percent of the width.
            if (textWidth < 110)
            {
                drawString(graphics, messageText.substring(0, shownChars), 128 - textWidth >> 1, 134, leftAnchor);
                return;
            }
            if (textWidth < 220)
            {
                int breakIndex = 0;
                int lineWidth = 0;
                int targetWidth = textWidth * 4 / 10;
                for (int i = 0; i < messageText.length(); i++)
                {
                    char c = messageText.charAt(i);
                    lineWidth += charWidth(c);
                    if (lineWidth >= targetWidth && c == ' ')
                    {
                        breakIndex = i;
                        break;
                    }
                }
                String line1 = messageText.substring(0, breakIndex);
                String line2 = messageText.substring(breakIndex);
                int x1 = 128 - stringWidth(line1) >> 1;
                int x2 = 128 - stringWidth(line2) >> 1;
                if (shownChars <= breakIndex)
                {
                    drawString(graphics, line1.substring(0, shownChars), x1, 129, leftAnchor);
                }
                else
                {
                    drawString(graphics, line1, x1, 129, leftAnchor);
                    drawString(graphics, line2.substring(0, shownChars - breakIndex), x2, 138, leftAnchor);
                }
            }
            // Wider text breaks into thirds in a box 9 pixels taller, with no typing effect.
            if (textWidth >= 220)
            {
                int y = 150 - messageHeight - 9;
                drawColorLine(graphics, y++, 16173595);
                drawColorLine(graphics, y++, 14665567);
                drawColorLine(graphics, y++, 15269887);
                graphics.setColor(13428724);
                graphics.fillRect(0, y, 128, 28);
                resetClip(graphics);
                int breakIndex = 0;
                int firstWidth = 0;
                int targetWidth = textWidth / 3;
                for (int i = 0; i < messageText.length(); i++)
                {
                    char c1 = messageText.charAt(i);
                    firstWidth += charWidth(c1);
                    if (firstWidth >= targetWidth && c1 == ' ')
                    {
                        breakIndex = i;
                        break;
                    }
                }

                String line1 = messageText.substring(0, breakIndex);
                String rest = messageText.substring(breakIndex);
                int secondWidth = 0;
                for (int j = 0; j < rest.length(); j++)
                {
                    char c2 = rest.charAt(j);
                    secondWidth += charWidth(c2);
                    if (secondWidth >= targetWidth && c2 == ' ')
                    {
                        breakIndex = j;
                        break;
                    }
                }

                String line3 = rest.substring(breakIndex);
                String line2 = rest.substring(0, breakIndex);
                drawString(graphics, line1, 128 - stringWidth(line1) >> 1, 122, leftAnchor);
                drawString(graphics, line2, 128 - stringWidth(line2) >> 1, 131, leftAnchor);
                drawString(graphics, line3, 128 - stringWidth(line3) >> 1, 140, leftAnchor);
            }
        }
    }

    /**
     * The bar adds 9 to drawnMessageHeight so a closing box repaints the bar area too.
     */
    private static void paintMessageBar(Graphics graphics)
    {
        drawnMessageHeight = messageHeight + 9;
        graphics.setColor(10468809);
        graphics.fillRect(0, 119, 128, 8);
        graphics.setColor(16777215);
        graphics.drawLine(0, 118, 128, 118);
    }

    private static void drawColorLine(Graphics graphics, int y, int color)
    {
        graphics.setColor(color);
        graphics.drawLine(0, y, 128, y);
    }

    /**
     * 3 lines, 18 pixels of fill and 2 more lines make the 23-pixel box; the bar only appears once
     * it is fully open.
     */
    private void paintMessageBox(Graphics graphics)
    {
        int y = 150 - messageHeight;
        drawColorLine(graphics, y++, 16173595);
        drawColorLine(graphics, y++, 14665567);
        drawColorLine(graphics, y++, 15269887);
        graphics.setColor(13428724);
        graphics.fillRect(0, y, 128, 18);
        y += 18;
        drawColorLine(graphics, y++, 13428724);
        drawColorLine(graphics, y, 16173595);
        resetClip(graphics);
        if (messageHasBar && messageHeight == 23)
            paintMessageBar(graphics);
    }

    /**
     * Arrows appear only where an available action lies on that side.
     */
    private void paintActionChoice(Graphics graphics)
    {
        boolean available[] = computeActionAvailability();
        String label = getText(115 + cursorIndex);
        setFont(mainFont);
        int labelWidth = stringWidth(label);
        drawString(graphics, label, 64, 134, centerAnchor);
        boolean hasLeft = false;
        boolean hasRight = false;
        for (int k = 0; k < 4; k++)
        {
            hasLeft |= available[k] && k < cursorIndex;
            hasRight |= available[k] && k > cursorIndex;
        }

        if (hasLeft)
        {
            setAnimation(21, 0x400, 6);
            drawAnimation(graphics, iconSprites, 21, 128 - labelWidth >> 1, 134, 0);
        }
        if (hasRight)
        {
            setAnimation(22, 0x400, 7);
            drawAnimation(graphics, iconSprites, 22, 128 + labelWidth >> 1, 134, 0);
        }
    }

    /**
     * Letters not yet called of an allowed kind with letters left use the main font, others the
     * dim font; 13 letters per row from x 4 in 10-pixel steps.
     */
    private void paintLetterPicker(Graphics graphics, boolean allowConsonants, boolean allowVowels)
    {
        boolean vowelsOpen = allowVowels & vowelsLeft > 0;
        boolean consonantsOpen = allowConsonants & consonantsLeft > 0;
        setAnimation(18, 0xc00, 0);
        drawAnimation(graphics, cursorSprites, 18, cursorX, cursorY, 0);
        int y = 130;
        int x = 4;
        for (int l = 0; l < 26; l++)
        {
            boolean vowel = isVowelIndex(l);
            if (letterRemaining[l] >= 0 && (!vowel || vowelsLeft != 0) && (!vowel && consonantsOpen || vowel && vowelsOpen))
                setFont(mainFont);
            else
                setFont(dimLetterSprites);
            drawChar(graphics, (char) (65 + l), x, y, centerAnchor);
            x += 10;
            if (l == 12)
            {
                x = 4;
                y = 139;
            }
        }
    }

    /**
     * Player 0's bubble draws as is and others mirrored, with the letter nudged 1 pixel toward the
     * bubble's point.
     */
    private void paintCalledLetter(Graphics graphics)
    {
        if (bubbleState == 3)
            return;
        int x = letterXs[bubblePlayer];
        int transform;
        int dx;
        if (bubblePlayer == 0)
        {
            transform = 0;
            dx = -1;
        }
        else
        {
            transform = 2;
            dx = 1;
        }
        char c = (char) (calledLetter + 65);
        drawAnimation(graphics, selectorSprites, 50, x, 62, transform);
        if (bubbleState == 1)
        {
            setFont(boardFont);
            drawChar(graphics, c, x + dx, 67, centerAnchor);
        }
    }

    /**
     * Fills the band at y 118 to 129 with a sky blend, restoring the caller's clip after.
     */
    private void paintStrip(Graphics graphics)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 118, 128, 12);
        graphics.setColor(blendColor(98512, 2141951, 230));
        graphics.fillRect(0, 118, 128, 12);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
