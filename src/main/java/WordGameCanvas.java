import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class WordGameCanvas extends WheelGameScreen
{
    private Image wildImage = null;
    public static int freeSpinSlot = 6;
    public static int wildCardSlot = 20;
    public static final int[] palette = new int[35];
    public static final byte[] round1SlotTypes = new byte[24];
    public static final byte[] round2SlotTypes = new byte[24];
    public static final byte[] round3SlotTypes = new byte[24];
    public static final byte[] bonusSlotTypes = new byte[24];
    public static final short[] round1SlotValues = new short[24];
    public static final short[] round2SlotValues = new short[24];
    public static final short[] round3SlotValues = new short[24];
    public static final short[] bonusSlotValues = new short[24];
    public static int probabilityTableSize = 10;
    public static int maxWords = 12;
    public static final int[] popupHalfHeights = {0, 1, 3, 6, 9, 12, 15, 18, 21};
    public static final int[] playerXs = {26, 64, 102};
    public static final int[] scoreXs = {27, 64, 101};
    public static final int[] letterXs;
    public static final int[] bankruptSpacing;
    public static final int[] loseTurnSpacing;
    public static final int[][] bigCardCorners;
    public static final int[][] smallCardCorners;
    public static final int[][] cardFlapPoints;
    public static byte[] letterWeights;
    public static byte[] commonLetters;
    public static byte[] lessCommonLetters;
    public static byte[] solveThresholds;
    public static byte[][] probabilityTable;
    public static short[][] slotValueRows;
    public static byte[][] slotTypeRows;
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
    public static Sprite[] iconSprites;
    public static char[] letterChars;
    public static char[] guessChars;
    public static String categoryName;
    public static byte[] letterRemaining;
    public static int[] roundScores;
    public int landedSlot;
    public int lastPayout;
    public int jackpot = 5000;
    public int prizeAmount;
    public static byte[] boardState;
    public int animatedScorePlayer = -1;
    public static String messageText;
    public static String roundTitle;
    public static int triesLeft;
    public static int calledLetter;
    public static int revealingCell;
    public static int roundStarter;
    public static int nextStarter;
    public static int stageIndex;
    public static boolean boardEffectOn;
    public static boolean boardEffectEchoOn;
    public static boolean solvingForJackpot;
    public static boolean rising;
    public static int lastTurnValue;
    public static int noMoreLettersNotice;
    public static boolean isOpponent;
    public static int localPlayer;
    public static int consonantsLeft;
    public static int vowelsLeft;
    public static int consonantsFound;
    public static int vowelsFound;
    public static int unknownLetters;
    public static int totalLetters;
    public static int cursorCell;
    public int cursorX = 0;
    public int cursorY = 0;
    public static int spinTime;
    public static int statusIcon;
    public static boolean messageActive;
    public static boolean messageOpen;
    public static boolean messageHasBar;
    public static int messageTime;
    public static int drawnMessageHeight;
    public static int messageHeight;
    public static int lastLetterCount;
    public static boolean challengeAlive;
    public static int cursorBlink;
    public static int meterLevel;
    public static int meterTicks;
    public static int wheelAngle;
    public static int wheelBaseY;
    public static int wheelSpeed;
    public static int wheelFrac;
    public static byte[][] aiRolls;
    public static short[] wheelSlots;
    public static byte[] wheelTypes;
    public static boolean wildAvailable;
    public static boolean bonusAvailable;
    public static boolean canContinue;
    public static boolean mysteryAvailable;
    public int[] pickedLetters;
    public int pickCount;
    public int[] slotFlags = new int[24];
    public static byte[] letterGroupSize;
    public static byte[] groupRevealed;
    public static byte[] cellGroup;
    public static int groupCount;
    public static int weightLeft;
    public static int consonantWeightLeft;
    public static int commonWeightLeft;
    public static int lessCommonWeightLeft;
    public static Image bgImage;
    public static Sprite[] rimSprites;
    public static int bubbleState;
    public static int bubblePlayer;
    public static Sprite[] progressSprites;
    public static Sprite[] playerSprites;
    public static Object loadedSlotsA;
    public static Object loadedSlotsB;
    public static Object loadedSlotsC;
    public static Object loadedSlotsD;
    public static int currentPlayer;
    public int cursorIndex;
    public int solveTimer;
    public int cursorRepeat;
    public int lineStart; // offset of the current puzzle line
    public int renderPass;
    public int menuTimer;
    public byte[] mode2Puzzles; // puzzles of mode 2 (record 3)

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
        aiRolls = new byte[3][14];
        wheelSlots = new short[24];
        wheelTypes = new byte[24];
        bubbleState = 3;
    }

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

    private void setCommonAnimations()
    {
        setAnimation(7, 0x401, 0);
        setAnimationParam(7, 5);
        setAnimation(36, 0x400, 0);
        setAnimation(29, 0x400, 3);
        setAnimation(3, 1026, 1);
        setAnimation(31, 0x800, 0);
    }

    public final boolean isSplashDone()
    {
        switch (loadProgress)
        {
            case 0:
                splashLeft = loadImage(1045);
                splashRight = loadImage(1044);
                loadAnimationGroup(1026);
                prepareGroup(1026, true);
                setAnimation(3, 1026, 1);
                progressSprites = loadSprites(1036);
                break;

            case 1:
            {
                loadTexts(5120);
                loadLevelTables(1028);
                byte[] data = loadResource(1027);
                levelSettings = new short[5][3];
                slotSettings = new short[24][5];
                int offset = readShortTable(levelSettings, 5, 3, data, 0);
                offset = readShortTable(slotSettings, 24, 5, data, offset);
                offset = readInts(data, palette, offset);
                for (int row = 0; row < slotValueRows.length; row++)
                {
                    offset = readShorts(data, slotValueRows[row], offset);
                    offset = readBytes(data, slotTypeRows[row], offset);
                }
                offset = readBytes(data, letterWeights, offset);
                offset = readBytes(data, commonLetters, offset);
                offset = readBytes(data, lessCommonLetters, offset);
                offset = readBytes(data, solveThresholds, offset);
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
                if (saveData == null)
                    resetSaveData(false);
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

    public final boolean loadGameStep(boolean flag)
    {
        switch (gameLoadStep)
        {
            case 0:
                if (flag)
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
                setAnimation(8, 0x401, 0);
                setAnimation(9, 0x401, 2);
                setAnimation(13, 0x401, 2);
                setAnimation(14, 0x401, 4);
                setAnimation(17, 0x401, 14);
                cursorBlink = 0;
                setAnimation(38, 1026, 0);
                setAnimation(40, 0xc06, 0);
                setAnimation(52, 0x400, 5);
                setAnimation(54, 0xc02, 0);
                break;

            case 12:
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
        gameLoadStep = 0;
    }

    public final boolean loadMenuStep(boolean flag)
    {
        switch (menuLoadStep)
        {
            case 0:
                if (flag)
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
        return 15;
    }

    public final void resetGameRecord()
    {
        gameRecord = new byte[214];
    }

    public final boolean isReadyForInput()
    {
        if (menuScreen > 12 && menuScreen != 22 && menuScreen != 23 && menuScreen != 28 && menuScreen != 29 && menuScreen != 25)
        {
            return false;
        }
        return true;
    }

    public final boolean handleDirectionInput(boolean flag, boolean flag1, boolean flag2, boolean flag3)
    {
        if (!isTextLevel)
        {
            if (flag)
                cursorEntry = prevEntryMatching(cursorEntry, 2);
            else if (flag1)
                cursorEntry = nextEntryMatching(cursorEntry, 2);
        }
        if (menuScreen == 25)
        {
            int j = cursorEntry * 4;
            byte byte0 = entryData[j + 1];
            if (flag3)
            {
                setAnimation(6, 0x400, 7);
                changeLookForEntry(byte0);
            }
            else if (flag2)
            {
                setAnimation(5, 0x400, 6);
                changeLookForEntry(byte0);
            }
            updateAnimation(5, frameTime);
            updateAnimation(6, frameTime);
        }
        return false;
    }

    public final void resetSavedPuzzleOffset()
    {
        loadGameState();
        writeInt(gameRecord, 6, 0);
        if (!saveFailed)
            saveFailed |= !saveRecord(0, gameRecord);
    }

    public final void refreshLayout()
    {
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

    private static void clearEntryFlags(int i)
    {
        entryData[4 * i + 3] = 0;
    }

    private void setMenuScreen(int i)
    {
        switch (i)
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
        menuScreen = i;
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

    public final void drawIntro(Graphics graphics)
    {
        graphics.translate(0, 20);
        paintBackground(graphics);
        drawProgressBar(graphics, 3, 64, 64, gameLoadStep, 13);
        setFont(mainFont);
        drawString(graphics, getText(titleTextId), titleX, titleY, centerAnchor);
        graphics.translate(0, -20);
    }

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

    public final void drawProgressBar(Graphics graphics, int i, int j, int k, int l, int i1)
    {
        drawAnimation(graphics, progressSprites, i, j, k, 0);
        Sprite bmd = progressSprites[1];
        int j1 = 60 * l / i1 / bmd.width;
        j -= 30;
        for (int k1 = 0; k1 < j1; k1++)
        {
            bmd.draw(graphics, j, k, 0);
            j += bmd.width;
        }

        progressSprites[2].draw(graphics, j, k, 0);
    }

    public final void drawMenu(Graphics graphics)
    {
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

    public final void drawListItem(Graphics g, int rowY, int textID, int i, int entryIndex)
    {
        String menuItemText = getText(textID);
        // Toggle entries show the current sound state after their label
        if (i == 1)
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

    private void paintMenuScreen(Graphics graphics)
    {
        if (redrawNeeded)
        {
            fillGradient(graphics, 0, 0, 128, 160, 7827, 0);
            if (bgImage != null)
                graphics.drawImage(bgImage, 64, 1, centerAnchor);
            setFont(labelFont);
            renderPass = 1;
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
                Math.abs(elapsed % 2000);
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

    private void paintPopupPanel(Graphics graphics)
    {
        graphics.setColor(12506079);
        int j = elapsed / 30;
        int k = popupHalfHeights.length - 1;
        int step = Math.min(j, k);
        if (menuScreen >= 28)
            step = k;
        else if (menuScreen == 27)
            step = k - step;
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

    public final void updateGame()
    {
        updateStatusIcon();
        updateMessageSlide();
        updateCalledLetter();
        updateAnimation(14, frameTime);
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

            case 2:
            case 22:
                screenTimer -= frameTime;
                if (!wantsAdvance(true) && (!isOpponent || screenTimer >= 0))
                {
                    meterTicks += frameTime;
                    int j = (100 + 3 * meterLevel) * (meterTicks / 15) / 100;
                    if (rising)
                    {
                        meterLevel += j;
                        if (meterLevel >= 100)
                        {
                            meterLevel = 100;
                            rising = false;
                        }
                    }
                    else
                    {
                        meterLevel -= j;
                        if (meterLevel <= 0)
                        {
                            meterLevel = 0;
                            rising = true;
                        }
                    }
                    meterTicks %= 15;
                    return;
                }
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

            case 5:
                screenTimer += frameTime;
                if (screenTimer > 1500 || wantsAdvance(true))
                    checkCalledLetter();
                return;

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
                            setStatusIcon(6);
                            clearKeys();
                            setPlayMode(24);
                            return;
                        }
                        flushInput();
                        landedSlot = computeWheelIndex();
                        lastPayout = getSlotPayout(currentPlayer);
                        addToJackpot(lastPayout);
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
                if (wheelSpeed >> 8 < 6 && playMode == 9)
                {
                    setPlayMode(10);
                    return;
                }
                break;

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

            case 20:
            {
                int wordCount = 0;
                boolean flag2 = screenTimer > 500 && screenTimer - frameTime <= 500;
                screenTimer -= frameTime;
                boolean flag5 = screenTimer <= 500;
                boolean flag6 = screenTimer < 0 && unknownLetters > 0;
                int j3 = -1;
                int l3 = -1;
                boolean timerExpired = false;
                if (flag2)
                    setAnimation(13, 0x401, 2);
                else if (flag5)
                    timerExpired = !updateAnimation(13, frameTime);
                if (flag6)
                {
                    if (mode == 3)
                    {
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
                    j3 = random(unknownLetters);
                }
                for (int j2 = 0; j2 < 52; j2++)
                {
                    if (boardState[j2] == 7)
                    {
                        if (flag2)
                            boardState[j2] = 8;
                        wordCount = 1;
                    }
                    if (boardState[j2] == 8)
                    {
                        if (flag5 && timerExpired)
                        {
                            unknownLetters--;
                            boardState[j2] = 25;
                            recordLetterUse(cellGroup[j2]);
                        }
                        else
                        {
                            wordCount = 1;
                        }
                    }
                    if (boardState[j2] == 5)
                        j3--;
                    if (j3 < 0 && l3 < 0)
                        l3 = j2;
                }

                if (flag6)
                {
                    if (l3 >= 0)
                    {
                        wordCount = 1;
                        playSound(2);
                        boardState[l3] = 7;
                    }
                    screenTimer = 1000;
                }
                if (wantsAdvance(true) && playerStats[localPlayer][14] != 0)
                {
                    playerStats[localPlayer][14] = 0;
                    currentPlayer = localPlayer;
                    isOpponent = false;
                    revealPendingLetters();
                    unknownLetters -= wordCount;
                    setPlayMode(18);
                    return;
                }
                if (mode != 3)
                {
                    checkOpponents();
                    return;
                }
                break;
            }

            case 21:
            case 32:
            case 33:
                if (wantsAdvance(true))
                {
                    finishGame(false, playMode != 21);
                    return;
                }
                break;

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

            case 28:
            {
                idleTime += frameTime;
                if (idleTime > 600)
                    idleTime = 0;
                solveTimer += frameTime;
                int idx = pickedLetters.length - 1;
                boolean left = pickCount < idx;
                stepCursor(!left, left);
                if (wantsAdvance(true))
                {
                    useLetter(cursorIndex);
                    boolean isVowel = isVowelIndex(cursorIndex);
                    if (isVowel)
                    {
                        pickedLetters[idx] = cursorIndex;
                        setPlayMode(26);
                        showMessage(153);
                        savedMode = 29;
                    }
                    else
                    {
                        pickedLetters[pickCount] = cursorIndex;
                        pickCount++;
                        if (pickCount >= idx)
                        {
                            left = !left;
                            activeFlags = 550952;
                        }
                    }
                    highlightFirstAvailable(!left, left);
                    return;
                }
                break;
            }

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

            case 34:
                if (!wantsAdvance(true) && screenTimer <= 3000)
                    break;
                setPlayMode(0);
                return;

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
                    boolean hasBlanks = true;
                    for (int i1 = 0; i1 < 52; i1++)
                    {
                        if (boardState[i1] == 5)
                        {
                            boardState[i1] = 25;
                            hasBlanks = false;
                            break;
                        }
                    }
                    if (hasBlanks)
                        settleRound();
                    return;
                }
                break;

            default:
                break;
        }
    }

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

    private void setStatusIcon(int i)
    {
        pendingFlags |= 0x200;
        switch (i)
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
        statusIcon = i;
    }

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

    private static void setMessage(String s)
    {
        if (!messageActive)
            messageTime = 0;
        messageActive = true;
        if (messageHeight < 23)
            messageOpen = false;
        messageHasBar = false;
        if (hasActiveFlag(0x4000))
            messageHasBar = true;
        messageText = s;
    }

    private void showCalledLetter()
    {
        bubbleState = 0;
        bubblePlayer = currentPlayer;
        setAnimation(50, 0xc07, 0);
    }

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

    private void seekLetter(int step, boolean wantVowel, boolean wantConsonant)
    {
        int search = cursorIndex + step;
        for (int i = 0; i < 25; i++)
        {
            int s = search + step * i;
            if (s < 0)
                s += 26;
            else
                s %= 26;
            boolean isVowel = isVowelIndex(s);
            if ((letterRemaining[s] >= 0)
                    && ((wantVowel && isVowel)
                            || (wantConsonant && !isVowel)))
            {
                cursorIndex = s;
                return;
            }
        }
    }

    private void moveLetterCursor(int direction, boolean wantVowel, boolean wantConsonant)
    {
        cursorRepeat = 0;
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

    private void stepCursor(boolean wantVowel, boolean wantConsonant)
    {
        int prevCursor = cursorIndex;
        cursorRepeat += frameTime;
        boolean useMultiSelect = cursorRepeat > 300;
        if (keyHeld((byte) 2, useMultiSelect))
            moveLetterCursor(1, wantVowel, wantConsonant);
        else if (keyHeld((byte) 5, useMultiSelect))
            moveLetterCursor(3, wantVowel, wantConsonant);
        else if (keyHeld((byte) 6, useMultiSelect))
            moveLetterCursor(2, wantVowel, wantConsonant);
        else if (keyHeld((byte) 1, useMultiSelect))
            moveLetterCursor(0, wantVowel, wantConsonant);
        if (prevCursor != cursorIndex)
        {
            cursorX = 4 + (cursorIndex % 13) * 10;
            cursorY = cursorIndex > 12 ? 139 : 130;
        }
    }

    private void updateActionChoice()
    {
        if (messageHeight < 23 && !isOpponent)
            return;
        int prevPick = cursorIndex;
        boolean selectvowel = true;
        if (isOpponent)
        {
            screenTimer += frameTime;
        }
        else
        {
            if (keyHeld((byte) 2, false))
            {
                cursorIndex--;
                selectvowel = false;
            }
            else if (keyHeld((byte) 5, false))
                cursorIndex++;
            moveActionCursor(cursorIndex, prevPick, selectvowel, false);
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
                playerStats[currentPlayer][13] -= 2;
                landedSlot = -999;
                lastPayout = lastTurnValue;
                setPlayMode(4);
            }
        }
    }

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
        letterRemaining[calledLetter] = -1;
        playSound(7);
        setMessage(new StringBuffer().append(getText(144)).append(c).append(getText(145)).toString());
        finishLetterTurn(true);
    }

    private static void addScore(int i, int i1)
    {
        pendingFlags |= 0x100;
        playerStats[i][11] += i1;
    }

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
        if (isKeyPressed((byte) 8) || isKeyPressed((byte) 9))
        {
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
            if (leftLabelId == 12)
            {
                handleWrongSolve(true);
                return;
            }
            // Step back: the most recent guessed cell goes blank again
            boolean found = false;
            boolean extra = false;
            for (int i1 = cursorCell - 1; i1 >= 0; i1--)
            {
                if (boardState[i1] == 10)
                {
                    if (!found)
                    {
                        boardState[i1] = 21;
                        boardState[cursorCell] = 21;
                        cursorCell = 0;
                        findNextBlank();
                        found = true;
                    }
                    else
                    {
                        extra = true;
                    }
                }
            }

            if (!extra)
                setSoftKeys(12, 8);
        }
    }

    private void showActionLabel()
    {
        setSoftKeys(115 + cursorIndex, 8);
    }

    private void moveActionCursor(int i, int defaultI, boolean selectvowel, boolean forced)
    {
        cursorIndex = Math.min(3, Math.max(0, i));
        boolean aflag[] = computeActionAvailability();
        if (!aflag[cursorIndex])
        {
            if (selectvowel)
            {
                for (int j = cursorIndex + 1; j < aflag.length; j++)
                {
                    if (aflag[j])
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
                    if (aflag[k])
                    {
                        cursorIndex = k;
                        break;
                    }
                }
            }
            if (!aflag[cursorIndex])
                cursorIndex = defaultI;
        }
        if (forced || cursorIndex != defaultI)
            showActionLabel();
    }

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
    private static void markBoardColumn(int step, byte previousValue, byte newValue)
    {
        for (int y = 0; y < 4; y++)
        {
            int i = 0;
            if (y != 0 && y != 3)
            {
                if (y == 1 || y == 2)
                    i = y * 14 + step - 2;
            }
            else
            {
                if (step == 0 || step == 13)
                    continue;
                i = (y / 3) * 40 + step - 1;
            }
            if (boardState[i] == previousValue)
            {
                boardState[i] = newValue;
                if ((newValue & ~0x10) == 5 && (letterChars[i] < 'A' || letterChars[i] > 'Z'))
                    boardState[i] = 25;
            }
        }
    }

    private static boolean[] computeActionAvailability()
    {
        boolean aflag[] = new boolean[4];
        aflag[0] = consonantsLeft > 0;
        aflag[1] = true;
        aflag[2] = vowelsLeft > 0 && playerStats[currentPlayer][11] >= 250;
        aflag[3] = consonantsLeft > 0 && lastTurnValue > 0 && (playerStats[currentPlayer][13] & 2) != 0;
        return aflag;
    }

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

    private void startBonusRound()
    {
        setPlayMode(26);
        showMessage(152);
        messageHeight = 23;
        messageOpen = true;
        savedMode = 28;
        flushInput();
    }

    private void setPlayMode(int i)
    {
        isOpponent = currentPlayer > 0;
        cursorCell = 0;
        cursorIndex = 0;
        screenTimer = 0;
        solveTimer = 0;
        savedFlags = 12;
        if (playMode == 34 && !isFinalRound())
            hideMessage();
        switch (i)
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
                if (isFinalRound())
                {
                    savedFlags = 1;
                    activeFlags = 8200;
                }
                break;

            case 1:
                hideCalledLetter();
                animatedScorePlayer = -1;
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
                activeFlags = 2073;
                break;

            case 5:
                hideMessage();
                activeFlags = 131081;
                new StringBuffer().append("").append(calledLetter).toString();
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
                activeFlags = 14;
                break;

            case 11:
                activeFlags = 1033;
                if (isOpponent)
                {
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
                activeFlags = 2103369;
                messageHasBar = true;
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
                if (i == 21)
                    showMessage(106);
                else
                    showMessage(158);
                setSoftKeys(9, -1);
                break;

            case 22:
                showMessage(151);
                setStatusIcon(7);
                if (stageIndex == 5 && mode != 3)
                {
                    for (int i1 = 1; i1 < commonLetters.length; i1++)
                        useLetter(commonLetters[i1]);
                }
                setSoftKeys(115, 8);
                activeFlags = 8200;
                break;

            case 23:
                setStatusIcon(6);
                savedFlags |= 0x12;
                hideMessage();
                setSoftKeys(114, 8);
                activeFlags = 262154;
                spinTime = 0;
                break;

            case 24:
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
        playMode = i;
    }

    private static boolean isVowelIndex(int i)
    {
        if (i == 0 || i == 4 || i == 8 || i == 14 || i == 20)
            return true;
        return false;
    }

    // Reads one puzzle line: "<category number>;<letters>", where a hex digit stands for that many blank cells
    private void parseWordData()
    {
        byte abyte0[];
        if (useBuiltInPuzzles)
            abyte0 = builtInPuzzles;
        else
            abyte0 = storedPuzzles;
        categoryName = "";
        int number = 0;
        boolean afterCategory = false;
        int k = -1;
        int skip = 0;
        if (puzzleOffset < 0 || puzzleOffset >= abyte0.length)
            puzzleOffset = 0;
        int pos;
        if (mode == 2)
        {
            pos = mode2PuzzleOffset;
            abyte0 = mode2Puzzles;
        }
        else
            pos = puzzleOffset;
        lineStart = pos;
        try
        {
            while (true)
            {
                int value = abyte0[pos];
                if (value < 0)
                    value += 256;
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
                if (c == ';')
                {
                    categoryName = (String) categoryList.elementAt(number);
                    number = 0;
                    afterCategory = true;
                }
                else if (afterCategory)
                {
                    if (c != ' ' && k < 52)
                    {
                        int l = 0;
                        if (c >= '0' && c <= '9')
                            l = c - 48;
                        else if (c >= 'a' && c <= 'f')
                            l = 10 + c - 97;
                        if (l > 0)
                        {
                            for (int j1 = 0; j1 < l; j1++)
                            {
                                if (k >= 0 && k < 52)
                                    letterChars[k] = '\0';
                                if (skip > 0)
                                    skip--;
                                else
                                    k++;
                            }
                        }
                        else
                        {
                            letterChars[k] = c;
                            if (skip > 0)
                                skip--;
                            else
                                k++;
                        }
                    }
                    else
                    {
                        if (k == 13)
                            k--;
                        if (k == 40)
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

    private void buildWordGroups(boolean flag)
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
        if (flag)
        {
            for (int i = 0; i < boardState.length; i++)
            {
                if (boardState[i] == 9)
                    recordLetterUse(cellGroup[i]);
            }
        }
    }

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
            int i1 = letterChars[j];
            if (i1 == 0)
            {
                boardState[j] = 0;
                continue;
            }
            boardState[j] = 1;
            if (i1 >= 65 && i1 <= 90)
            {
                totalLetters++;
                int i2 = i1 - 65;
                boardState[j] = 1;
                letterRemaining[i2]++;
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

    private static void revealAllLetters()
    {
        for (int i = 0; i < 52; i++)
        {
            if (boardState[i] == 0)
                continue;
            boardState[i] = 9;
        }
    }

    private void revealPendingLetters()
    {
        hideCalledLetter();
        markLetters((byte) 6, (byte) 9, false);
        markLetters((byte) 7, (byte) 9, false);
        markLetters((byte) 8, (byte) 9, false);
    }

    private void useLetter(int i)
    {
        byte byte0 = letterRemaining[i];
        if (byte0 > 0)
        {
            unknownLetters -= byte0;
            for (int j = 0; j < 52; j++)
                if (normalizeChar(letterChars[j]) == i + 65)
                    boardState[j] = 6;
        }
        letterRemaining[i] = -1;
    }

    private int markLetters(byte byte0, byte byte1, boolean flag)
    {
        for (int i = 0; i < 52; i++)
        {
            if (boardState[i] == byte0)
            {
                if (byte1 == 9)
                {
                    recordLetterUse(cellGroup[i]);
                    byte1 += 16;
                }
                boardState[i] = byte1;
                if (flag)
                    return i;
            }
        }
        return -1;
    }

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

    private void handleWrongSolve(boolean flag)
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
            if (flag)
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
        if (!flag)
        {
            showMessage(141);
            return;
        }
        hideMessage();
    }

    private static void clearGuesses(boolean flag)
    {
        for (int i = 0; i < letterChars.length; i++)
        {
            if (boardState[i] == 10 || boardState[i] == 5 ||
                    boardState[i] == 26 || boardState[i] == 21)
            {
                if (flag)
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

    private void awardBonusPrize()
    {
        playSound(4);
        setPlayMode(30);
        playerStats[0][12] += prizeAmount;
        setMessage(new StringBuffer().append(getText(107)).append(formatMoney(prizeAmount)).append(
                getText(108)).append(formatMoney(playerStats[0][12])).append(getText(109)).toString());
        roundScores[stageIndex] = prizeAmount;
    }

    private void settleRound()
    {
        flushInput();
        boolean flag = false;
        if (!isOpponent)
        {
            for (int i = 0; i < letterChars.length; i++)
            {
                boardState[i] &= ~0x10;
                if (boardState[i] == 10 && letterChars[i] != guessChars[i])
                {
                    flag = true;
                    break;
                }
            }
        }
        clearGuesses(flag);
        if (flag)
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
        int i = wheelAngle + (currentPlayer - 1) * -30 - 2;
        if (i < 0)
            i += 360;
        else if (i >= 360)
            i -= 360;
        return (18 + i / 15) % 24;
    }

    private int getSlotPayout(int i)
    {
        short payout = wheelSlots[computeWheelIndex()];
        if (payout == -3)
            return 500;
        if (payout == -4)
            return 1000;
        return payout;
    }

    private void addToJackpot(int i)
    {
        if (jackpot > 0 && i > 0)
            jackpot += i;
    }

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

    private void finishLetterTurn(boolean clearGuess)
    {
        canContinue = clearGuess && (playerStats[currentPlayer][13] & 1) != 0;
        lastTurnValue = -1;
        if (playerCount == 1 && !canContinue)
        {
            loseLife();
            return;
        }
        setPlayMode(13);
    }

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
            stageIndex = playerCount > 1 || mode == 3 ? 0 : 2;
            for (int j = 0; j < playerCount; j++)
            {
                playerStats[j][13] = 0;
                playerStats[j][11] = 0;
                playerStats[j][12] = 0;
                playerStats[j][10] = random(31);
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
            byte abyte0[] = useBuiltInPuzzles ? builtInPuzzles : storedPuzzles;
            if (puzzleOffset < 0 || puzzleOffset >= abyte0.length)
                puzzleOffset = 0;
            // Remember where the puzzle six lines further on starts
            int k = 0;
            for (int l = puzzleOffset; l < abyte0.length; l++)
            {
                char c = (char) abyte0[l];
                if (c == '\n')
                {
                    k++;
                    if (k == 6)
                    {
                        if (l + 1 < abyte0.length)
                            nextGameOffset = l + 1;
                        break;
                    }
                }
            }

            if (mode == 2)
                writeInt(saveData, 22, saveIndex);
            writeInt(saveData, 18, nextGameOffset);
            writeInt(saveData, 10, gamesLeft);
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

    private static boolean isFinalRound()
    {
        if (mode != 3 && stageIndex == 5)
            return true;
        return false;
    }

    private static boolean isTossUpRound()
    {
        if (mode != 3 && (playerCount <= 1 || stageIndex >= 2))
            return false;
        return true;
    }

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
                for (int k = 1; k < playerCount; k++)
                    if (playerStats[k][12] > playerStats[0][12])
                    {
                        setPlayMode(21);
                        return;
                    }
            }
            if ((playerStats[0][13] & 2) != 0)
                pickedLetters = new int[5];
            else
                pickedLetters = new int[4];
            for (int i1 = 0; i1 < pickedLetters.length; i1++)
                pickedLetters[i1] = -1;

            pickCount = 0;
            savedMode = 22;
            int j1 = random(24);
            if (j1 < 16)
            {
                prizeAmount = 25000;
            }
            else if (j1 < 19)
            {
                prizeAmount = 30000;
            }
            else if (j1 < 23)
                prizeAmount = 30000 + 5000 * (j1 - 19);
            else
                prizeAmount = 100000;
        }
        else if (isTossUpRound())
        {
            if (mode == 3)
                roundTitle = new StringBuffer().append(roundTitle).append(getText(
                        123)).append(" #").append(stageIndex + 1).toString();
            else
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
        weightLeft = 423;
        consonantWeightLeft = 314;
        commonWeightLeft = 228;
        lessCommonWeightLeft = 121;
        mysteryAvailable = true;
        for (int j2 = 0; j2 < playerCount; j2++)
        {
            playerStats[j2][11] = 0;
            playerStats[j2][14] = 1;
            for (int k2 = 0; k2 < 14; k2++)
                aiRolls[j2][k2] = (byte) random(100);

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

    public final void finishGame(boolean flag, boolean flag1)
    {
        changeState(6);
        if (flag)
        {
            requestRepaint(false, true);
            savedMode = 0;
            return;
        }
        recordGameStats(flag1);
        savedMode = 18;
    }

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
            int i = 0;
            for (int i1 = 0; i1 < 6; i1++)
                if (roundScores[i1] > i)
                    i = roundScores[i1];

            secondaryTexts[5] = new StringBuffer().append("$").append(formatMoney(i)).toString();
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
            int i1 = 0;
            // Single player skips the entries for the other players
            while (i1 < 9)
            {
                menuTexts[j * 2] = getText(87 + i1);
                menuTexts[j * 2 + 1] = "";
                if (i1 == 0 && !multiPlayer)
                    i1 += 4;
                i1++;
                j++;
            }

            for (int l = 0; l < secondaryTexts.length; l++)
                secondaryTexts[l] = "";

            for (int l = 0; l < playerCount; l++)
                secondaryTexts[l * 2 + 1] = new StringBuffer().
                        append("$").append(formatMoney(playerStats[l][12])).toString();

            int l = multiPlayer ? 3 : 1;
            int k1 = multiPlayer ? 8 : 4;
            int l1 = multiPlayer ? 0 : 2;
            for (int j1 = l; j1 <= k1; j1++)
                secondaryTexts[j1 * 2 + 1] = new StringBuffer().
                        append("$").append(formatMoney(roundScores[j1 + l1 - l])).toString();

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

    private void recordGameStats(boolean flag)
    {
        int i, j, k2, i1;
        if (mode == 0 && playerCount > 1)
        {
            i = 74;
            j = 50;
            k2 = 30;
            i1 = 42;
        }
        else if (mode != 0 && mode != 2)
        {
            i = 78;
            j = 54;
            k2 = 34;
            i1 = -1;
        }
        else
        {
            i = 70;
            j = 46;
            k2 = 26;
            i1 = 38;
        }
        int l = readInt(saveData, k2);
        writeInt(saveData, k2, l + 1);
        if (i1 >= 0)
        {
            int won = readInt(saveData, i1);
            writeInt(saveData, i1, won + (flag ? 1 : 0));
        }
        int total = playerStats[0][12];
        int best = readInt(saveData, j);
        if (playerStats[0][12] > best)
            writeInt(saveData, j, total);
        int sum = readInt(saveData, i);
        writeInt(saveData, i, sum + total);
        saveData[8] = 0;
    }

    private void resetPodiumAnimations()
    {
        for (int i = 0; i < 3; i++)
            setAnimation(26 + i, 3075, 0 + i);
    }

    private static void recordLetterUse(int i)
    {
        int group = Math.min(maxWords - 1, i);
        groupRevealed[group]++;
        groupRevealed[group] = (byte) Math.min(groupRevealed[group], probabilityTableSize - 1);
    }

    private static int scoreAdjust(int i, int i1)
    {
        if (i1 >= 0)
            return i + ((100 - i) * i1) / 100;
        return i - ((100 - i) * -i1) / 100;
    }

    private boolean wantsToSolve(int i, int i1)
    {
        if (unknownLetters < 2)
            return true;
        byte threshold = solveThresholds[10 * i1 / groupCount];
        int i3 = scoreAdjust(threshold, playerStats[i][9]);
        byte base = aiRolls[i][0];
        int chance = base + (100 - base) * (unknownLetters >> 1) / totalLetters;
        if (chance < i3)
            return true;
        return false;
    }

    private static boolean isSatisfied(int i)
    {
        int i1 = (playerStats[i][11] - 1000) / 40;
        byte byte0 = aiRolls[i][1];
        if (byte0 < i1)
            return true;
        return false;
    }

    private int countKnownWords(int i)
    {
        int j = 0;
        for (int k = 0; k < groupCount; k++)
        {
            byte b3 = aiRolls[i][2 + k];
            if (b3 < 0)
            {
                j++;
                continue;
            }
            int i1 = totalLetters >> 1;
            int chance;
            if (unknownLetters > i1)
                chance = b3 + (100 - b3) * (unknownLetters - i1) / i1;
            else
                chance = b3 - b3 * (i1 - unknownLetters) / i1;
            int j1 = Math.min(probabilityTableSize - 1, groupRevealed[k]);
            int k1 = Math.min(probabilityTableSize - 1, letterGroupSize[k]);
            if (chance < scoreAdjust(probabilityTable[k1][j1], playerStats[i][9]))
            {
                aiRolls[i][2 + k] = -1;
                j++;
            }
        }

        return j;
    }

    private int pickWeightedLetter(byte abyte0[], int i, boolean flag)
    {
        if (i == 0)
            return -1;
        int j = random(i);
        for (int k = 0; k < abyte0.length; k++)
        {
            byte i1 = abyte0[k];
            if (letterRemaining[i1] >= 0)
            {
                j -= letterWeights[i1];
                if ((!isVowelIndex(i1) || flag) && j <= 0)
                    return i1;
            }
        }

        return -1;
    }

    private boolean pickRandomAvailable(boolean flag, boolean flag1)
    {
        Vector vector = new Vector();
        for (int i = 0; i < 52; i++)
        {
            if (boardState[i] == 5)
            {
                int groupIndex = Math.min(maxWords - 1, cellGroup[i]);
                int letterIndex = normalizeChar(letterChars[i]) - 65;
                if ((flag1 || aiRolls[currentPlayer][2 + groupIndex] < 0) && (!isVowelIndex(letterIndex) || flag))
                    vector.addElement(new Integer(letterIndex));
            }
        }

        int j = vector.size();
        if (j > 0)
        {
            calledLetter = ((Integer) vector.elementAt(random(j))).intValue();
            return true;
        }
        return false;
    }

    private boolean tryCommonLetter(boolean flag)
    {
        if (playerStats[currentPlayer][9] > -18 && (commonWeightLeft >= 65 || commonWeightLeft > 0 && random(commonWeightLeft + lessCommonWeightLeft) < commonWeightLeft))
        {
            calledLetter = pickWeightedLetter(commonLetters, commonWeightLeft, flag);
            return calledLetter >= 0;
        }
        return false;
    }

    private boolean tryLessCommonLetter(boolean flag)
    {
        if (playerStats[currentPlayer][9] > -11 && lessCommonWeightLeft >= 36)
        {
            calledLetter = pickWeightedLetter(lessCommonLetters, lessCommonWeightLeft, flag);
            return calledLetter >= 0;
        }
        return false;
    }

    private void pickRandomLetter(boolean flag)
    {
        int i = random(flag ? weightLeft : consonantWeightLeft);
        for (int j = 0; j < 26; j++)
        {
            if (letterRemaining[j] < 0 || isVowelIndex(j) && !flag)
                continue;
            i -= letterWeights[j];
            if (i <= 0)
            {
                calledLetter = j;
                return;
            }
        }
    }

    private void pickLetter(boolean flag, boolean flag1, int i)
    {
        if (i > 0 && pickRandomAvailable(flag, flag1))
            return;
        if (tryCommonLetter(flag))
            return;
        if (tryLessCommonLetter(flag))
            return;
        pickRandomLetter(flag);
    }

    private int decideAiMove()
    {
        showActionLabel();
        int i = countKnownWords(currentPlayer);
        boolean flag = wantsToSolve(currentPlayer, i);
        boolean flag1 = isSatisfied(currentPlayer);
        if (consonantsLeft > 0 && (!flag || !flag1))
        {
            pickLetter(!flag && playerStats[currentPlayer][11] >= 250 &&
                    vowelsLeft > 0, flag, i);
            if (isVowelIndex(calledLetter))
                return 2;
            return 0;
        }
        return 1;
    }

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

    private static int listedLetterWeight(int i, byte abyte0[])
    {
        for (int j = 0; j < abyte0.length; j++)
            if (i == abyte0[j])
                return letterWeights[i];

        return 0;
    }

    public final void drawGame(Graphics graphics)
    {
        redrawNeeded |= menuScreen == 27 && inGameMenu;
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
                int j = graphics.getClipX();
                int k = graphics.getClipY();
                int l = graphics.getClipWidth();
                int i1 = graphics.getClipHeight();
                graphics.setClip(j, 42, l, 98);
                graphics.setColor(0x8800);
                graphics.fillRect(20, 115, 88, 25);
                paintBigWheel(graphics);
                graphics.setClip(j, k, l, i1);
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

    private void paintBoard(Graphics graphics)
    {
        int y = 4;
        int j = 0;
        for (int x = 0; x < 4; x++)
        {
            int k;
            int l;
            if (x != 0 && x != 3)
            {
                k = 14;
                l = 8;
            }
            else
            {
                k = 12;
                l = 16;
            }
            setFont(boardFont);
            for (int i1 = 0; i1 < k; i1++)
            {
                if (hasActiveFlag(0x1000) && j == cursorCell && !inGameMenu)
                {
                    drawAnimation(graphics, boardSprites, 17, l, y, 0);
                }
                else
                {
                    boolean flag1 = redrawNeeded || (boardState[j] & 0x10) != 0;
                    boardState[j] &= ~0x10;
                    byte byte0 = boardState[j];
                    if (inGameMenu)
                        byte0 = 1;
                    switch (byte0)
                    {
                        case 0:
                        case 1:
                            if (flag1)
                                drawAnimation(graphics, boardSprites, 8, l, y, 0);
                            break;

                        case 2:
                            drawAnimation(graphics, boardSprites, 10, l, y, 0);
                            break;

                        case 3:
                            drawAnimation(graphics, boardSprites, 11, l, y, 0);
                            break;

                        case 4:
                            drawAnimation(graphics, boardSprites, 12, l, y, 0);
                            break;

                        case 5:
                        case 6:
                            if (flag1)
                                drawAnimation(graphics, boardSprites, 7, l, y, 0);
                            break;

                        case 7:
                            drawAnimation(graphics, boardSprites, 9, l, y, 0);
                            break;

                        case 8:
                            drawAnimation(graphics, boardSprites, 13, l, y, 0);
                            break;

                        case 9:
                        case 10:
                            if (flag1)
                            {
                                drawAnimation(graphics, boardSprites, 7, l, y, 0);
                                drawChar(graphics, boardState[j] == 9 ? letterChars[j] : guessChars[j],
                                        l + 4, y + 2 + (languageIndex > 1 ? 1 : 0), centerAnchor);
                            }
                            break;

                        default:
                            break;
                    }
                }
                l += 8;
                j++;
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
                drawString(graphics, categoryName, 64, 51, 17);
            }
        }
    }

    private void paintMeter(Graphics graphics)
    {
        drawProgressBar(graphics, 38, 89, 50, meterLevel, 100);
        setFont(labelFont);
        drawString(graphics, getText(160), 10, 51, leftAnchor);
    }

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
                    int j = graphics.getClipX();
                    graphics.getClipY();
                    int l = graphics.getClipWidth();
                    graphics.getClipHeight();
                    graphics.setClip(j, 107, l, 45);
                    paintSmallWheel(graphics);
                    graphics.translate(0, -20);
                }
            }
        }
        resetClip(graphics);
    }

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
    private static int[] smallWheelSpoke(int i)
    {
        int j[] = new int[4];
        int k = xOffset(i);
        int l = yOffset(i);
        int i1 = ((l + 256) * 125 + (256 - l) * 65) / 512;
        int sx = k * i1 / 100;
        int sy = l * i1 / 100;
        j[0] = (32 * sx >> 8) + 64;
        j[1] = (65 * sx >> 8) + 64;
        j[2] = (32 * sy >> 8) / 8 + 116;
        j[3] = (65 * sy >> 8) / 8 + 116;
        return j;
    }

    private static int[] bigWheelSpoke(int i)
    {
        int j[] = new int[4];
        int k = xOffset(i);
        int l = yOffset(i);
        j[0] = 64 + ((45 * k) >> 8);
        j[1] = 64 + ((103 * k) >> 8);
        j[2] = wheelBaseY + ((45 * l) >> 8);
        j[3] = wheelBaseY + ((103 * l) >> 8);
        return j;
    }

    private void paintSmallWheel(Graphics graphics)
    {
        graphics.setColor(0x8800);
        graphics.fillRect(32, 114, 64, 7);
        for (int j1 = 0; j1 < 24; j1++)
        {
            int k1 = j1 * 360 / 24 - wheelAngle;
            if (k1 < 0)
                k1 += 360;
            int from[] = smallWheelSpoke(k1);
            k1 += 15;
            int to[] = smallWheelSpoke(k1);
            int k2 = wheelTypes[j1];
            if (k2 < 28)
                k2 += 14;
            graphics.setColor(palette[k2]);
            drawTriangle(graphics, from[0], from[2], from[1], from[3], to[0], to[2]);
            drawTriangle(graphics, from[1], from[3], to[1], to[3], to[0], to[2]);
        }
    }

    private void drawQuad(Graphics g, int x1, int y1, int x2, int y2,
            int x3, int y3, int x4, int y4)
    {
        drawTriangle(g, x1, y1, x2, y2, x4, y4);
        drawTriangle(g, x4, y4, x2, y2, x3, y3);
    }

    private void drawWildCard(Graphics graphics, int wheelIdxWorld)
    {
        int y1 = xOffset(wheelIdxWorld - 4);
        int z1 = yOffset(wheelIdxWorld - 4);
        int y2 = xOffset(wheelIdxWorld + 4);
        int z2 = yOffset(wheelIdxWorld + 4);
        int y3 = xOffset(wheelIdxWorld + 5);
        int z3 = yOffset(wheelIdxWorld + 5);
        int y4 = xOffset(wheelIdxWorld - 5);
        int z4 = yOffset(wheelIdxWorld - 5);
        int y5 = xOffset(wheelIdxWorld);
        int z5 = yOffset(wheelIdxWorld);
        int outerLeftX = 64 + ((98 * y1) >> 8);
        int outerLeftY = wheelBaseY + ((98 * z1) >> 8);
        int outerRightX = 64 + ((98 * y2) >> 8);
        int outerRightY = wheelBaseY + ((98 * z2) >> 8);
        int innerRightX = 64 + ((80 * y3) >> 8);
        int innerRightY = wheelBaseY + ((80 * z3) >> 8);
        int innerLeftX = 64 + ((80 * y4) >> 8);
        int innerLeftY = wheelBaseY + ((80 * z4) >> 8);
        int centerX = 64 + ((89 * y5) >> 8);
        int centerY = wheelBaseY + ((89 * z5) >> 8);
        graphics.setColor(11679618);
        drawQuad(graphics, outerLeftX, outerLeftY, outerRightX, outerRightY, innerRightX, innerRightY,
                innerLeftX, innerLeftY);
        graphics.setColor(5993860);
        graphics.drawLine(outerLeftX, outerLeftY, outerRightX, outerRightY);
        graphics.drawLine(outerRightX, outerRightY, innerRightX, innerRightY);
        graphics.drawLine(innerRightX, innerRightY, innerLeftX, innerLeftY);
        graphics.drawLine(innerLeftX, innerLeftY, outerLeftX, outerLeftY);
        graphics.drawImage(wildImage, centerX, centerY, 3);
    }

    private void paintBigWheel(Graphics graphics)
    {
        if (redrawNeeded)
        {
            graphics.setColor(2141951);
            graphics.fillRect(0, 50, 128, 22);
        }
        if (playMode == 10)
        {
        }
        wheelBaseY = 168;
        graphics.setColor(0x8800);
        graphics.fillRect(44, 145, 40, 5);
        if (isFinalRound() && playMode != 23)
            fillWheelBackground(graphics);
        int k1 = wheelAngle;
        if (playMode == 10)
            k1 += (currentPlayer - 1) * -30;
        else if (redrawNeeded)
            paintSky(graphics);
        for (int l = 0; l < 24; l++)
        {
            int l1 = l * 360 / 24 - k1;
            if (l1 < 0)
                l1 += 360;
            int from[] = bigWheelSpoke(l1);
            l1 += 15;
            int to[] = bigWheelSpoke(l1);
            graphics.setColor(palette[wheelTypes[l]]);
            drawTriangle(graphics, from[0], from[2], from[1], from[3], to[0], to[2]);
            drawTriangle(graphics, from[1], from[3], to[1], to[3], to[0], to[2]);
        }

        // Only the slots in the visible lower arc get their labels drawn
        for (int i = 0; i < 24; i++)
        {
            int l1 = i * 15 + 7 - k1;
            if (l1 < 0)
                l1 += 360;
            if (l1 > 210 && l1 < 330)
            {
                int y1 = xOffset(l1);
                int z1 = yOffset(l1);
                short j2 = wheelSlots[i];
                int digitSpacing = 53;
                int numericDigitSpacing = j2 >= 1000 ? 12 : 15;
                Math.max(0, Math.min(6, 7 - (l1 - 218) / 15 - 1));
                if (j2 > 0 || j2 == -4)
                {
                    int value = j2;
                    if (j2 == -4)
                    {
                        value = 1000;
                        digitSpacing = 52;
                        numericDigitSpacing = 12;
                    }
                    for (int digit = 0; digit < 4; digit++)
                    {
                        if (value > 0)
                        {
                            int x3 = (digitSpacing * y1 >> 8) + 64;
                            int y3 = (digitSpacing * z1 >> 8) + wheelBaseY;
                            Sprite digitSprite;
                            if (digit == 2 && i == freeSpinSlot && wildAvailable)
                            {
                                digitSprite = freeSpinSprites[0];
                            }
                            else
                            {
                                if (digit == 2 && i == wildCardSlot && bonusAvailable)
                                {
                                    drawWildCard(graphics, l1);
                                    break;
                                }
                                digitSprite = wheelLabelSprites[5 + value % 10];
                            }
                            value /= 10;
                            if (x3 + digitSprite.width > 0 && x3 < 128 && y3 <= 160)
                                digitSprite.draw(graphics, x3, y3, 0);
                            digitSpacing += numericDigitSpacing;
                        }
                    }

                    if (j2 == -4)
                    {
                        int x2 = (93 * y1 >> 8) + 64;
                        int y22 = (93 * z1 >> 8) + wheelBaseY;
                        jackpotMysterySprites[1].draw(graphics, x2, y22, 0);
                        jackpotMysterySprites[2].draw(graphics, x2, y22, 0);
                        continue;
                    }
                    if (i == wildCardSlot && bonusAvailable)
                        continue;
                    digitSpacing -= 3;
                    int x3 = (digitSpacing * y1 >> 8) + 64;
                    int y3 = (digitSpacing * z1 >> 8) + 168;
                    Sprite sprite = wheelLabelSprites[15];
                    if (x3 + sprite.width > 0 && x3 < 128 && y3 <= 160)
                        sprite.draw(graphics, x3, y3, 0);
                    continue;
                }
                if (j2 == -3)
                {
                    int x3 = (88 * y1 >> 8) + 64;
                    int y3 = (88 * z1 >> 8) + wheelBaseY;
                    jackpotMysterySprites[0].draw(graphics, x3, y3, 0);
                }
                else if (j2 == -5)
                {
                    int x3 = (96 * y1 >> 8) + 64;
                    int y3 = (96 * z1 >> 8) + wheelBaseY;
                    wheelLabelSprites[15].draw(graphics, x3, y3, 0);
                }
                else
                {
                    int namei;
                    int deltas[];
                    int deltaOffset;
                    int activeDeltaCount;
                    if (j2 == -1)
                    {
                        namei = 16;
                        deltas = bankruptSpacing;
                        deltaOffset = 51;
                        activeDeltaCount = 8;
                    }
                    else
                    {
                        if (j2 != -2)
                            continue;
                        namei = 27;
                        deltas = loseTurnSpacing;
                        deltaOffset = 51;
                        activeDeltaCount = 6;
                    }
                    for (int digit = activeDeltaCount - 1; digit >= 0; digit--)
                    {
                        if (digit == 0 && j2 == -2)
                        {
                            int namej = l1 - 6;
                            for (int digitOffset = 0; digitOffset < 4; digitOffset++)
                            {
                                int y2 = xOffset(namej);
                                int z2 = yOffset(namej);
                                int x3 = (deltaOffset * y2 >> 8) + 64;
                                int y3 = (deltaOffset * z2 >> 8) + wheelBaseY;
                                Math.max(0, Math.min(6, 7 - (namej - 218) / 15 - 1));
                                wheelLabelSprites[namei - digitOffset].draw(graphics, x3, y3, 0);
                                namej += 4;
                            }
                        }
                        else
                        {
                            wheelLabelSprites[namei + digit].draw(graphics, (deltaOffset * y1 >> 8) + 64,
                                    (deltaOffset * z1 >> 8) + wheelBaseY, 0);
                            deltaOffset += deltas[digit];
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

    private static int wheelFrame()
    {
        int j = 0;
        if (wheelAngle % 5 == 0)
            j = 1;
        else if (wheelAngle % 5 == 1)
            j = 2;
        if (wheelSpeed >> 8 > 2)
            j = 2;
        return j;
    }

    private void paintPointer(Graphics graphics)
    {
        paintWheelCenter(graphics);
    }

    private void paintWheelCenter(Graphics graphics)
    {
        int j = wheelFrame();
        graphics.setColor(2141951);
        if (!redrawNeeded)
            graphics.fillRect(59, 60, 10, 3);
        drawAnimation(graphics, centerSprites, 40, 0, 45, 0);
        wheelCenterSprites[j].draw(graphics, 0, -19, 0);
    }

    private static void drawPlayerSprite(Graphics graphics, int i, int j, int k)
    {
        int l = 2 * playerStats[i][3] + 6 * playerStats[i][2];
        playerSprites[l].draw(graphics, j, k, 0);
        playerSprites[l + 1].draw(graphics, j, k, 0);
    }

    private void drawPlayerAt(Graphics graphics, int i)
    {
        drawPlayerSprite(graphics, i, playerXs[i], 94);
    }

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

    private void paintBonusLetters(Graphics graphics)
    {
        String s = "R S T L N E    ";
        String s1 = "";
        boolean flag = true;
        for (int j = 0; j < pickedLetters.length; j++)
        {
            char c = (char) (65 + pickedLetters[j]);
            if (c >= 'A')
            {
                s1 = new StringBuffer().append(s1).append(c).toString();
            }
            else if (flag && idleTime < 300)
            {
                s1 = new StringBuffer().append(s1).append('_').toString();
                flag = false;
            }
            else
            {
                s1 = new StringBuffer().append(s1).append(' ').toString();
            }
            if (j < pickedLetters.length - 1)
                s1 = new StringBuffer().append(s1).append(' ').toString();
        }

        setFont(mainFont);
        int i = stringWidth(s) + charWidth('_') * (pickedLetters.length + 1);
        drawString(graphics, new StringBuffer().append(s).append(s1).toString(), (128 - i) >> 1, 118, leftAnchor);
    }

    private void paintClock(Graphics graphics)
    {
        int i = (90000 - solveTimer) / 1000;
        int j = i / 60;
        int k = i % 60;
        String s = Integer.toString(k);
        if (k < 10)
            s = new StringBuffer().append("0").append(s).toString();
        drawStatusLine(graphics, new StringBuffer().append(j).append(":").append(s).
                toString());
    }

    private void drawPlayerScore(Graphics graphics, int i)
    {
        setFont(scoreSprites);
        if (animatedScorePlayer != i)
        {
            int dispScore;
            if (playMode != 19 && playMode != 21)
                dispScore = playerStats[i][11];
            else
                dispScore = playerStats[i][12];
            if (dispScore > 0)
            {
                if (dispScore < 1000)
                {
                    drawString(graphics,
                            new StringBuffer().append("$").
                                    append(dispScore).toString(), scoreXs[i], 98, centerAnchor);
                    return;
                }
                String s1 = Integer.toString((dispScore % 1000) + 1000).substring(1);
                drawString(graphics, new StringBuffer().append("$").append(dispScore / 1000).append(",").
                        append(s1).toString(),
                        scoreXs[i], 98, centerAnchor);
            }
        }
        else
        {
            drawAnimation(graphics, bgSprites, 48, scoreXs[i], 98, 0);
        }
    }

    private void paintPlayers(Graphics graphics)
    {
        graphics.setClip(0, 60, 128, 90 - messageHeight);
        if (!redrawNeeded)
            bgSprites[4].draw(graphics, 0, 144, 0);
        paintCalledLetter(graphics);
        int i = playerStats[0][13];
        if (i > 0)
        {
            setAnimation(53, 3074, 1 + i - 1);
            drawAnimation(graphics, badgeSprites, 53, 0, -12, 0);
        }
        for (int j = 0; j < playerCount; j++)
            drawPlayerAt(graphics, j);

        resetClip(graphics);
    }

    private void paintBonusValue(Graphics graphics)
    {
        if ((jackpot > 0 && playMode != 34) || mode == 3 && playMode == 19)
        {
            if (redrawNeeded || hasPendingFlag(0x200) || mode == 3)
            {
                drawAnimation(graphics, badgeSprites, 54, 0, -5, 0);
                setFont(payoutSprites);
                drawString(graphics,
                        new StringBuffer().append("$").
                                append(formatMoney(Math.max(0, jackpot))).toString(),
                        108, 44, 17);
            }
        }
    }

    private void paintCard(Graphics graphics)
    {
        int flapLeft[] = null;
        int flapRight[] = null;
        int j = 100 * Math.min(1000, screenTimer) / 1000;
        int origin[];
        int width[];
        int k2[];
        int j2[];
        if (playMode == 24)
        {
            int i3[] = bigWheelSpoke(277 - ((wheelAngle - 2) % 15 + 2));
            int inner[] = {
                i3[0], i3[2]
            };
            int outer[] = {
                i3[1], i3[3]
            };
            origin = interpolatePoint(inner, bigCardCorners[0], j);
            width = interpolatePoint(outer, bigCardCorners[1], j);
            k2 = interpolatePoint(outer, bigCardCorners[2], j);
            j2 = interpolatePoint(inner, bigCardCorners[3], j);
        }
        else if (playMode == 25)
        {
            origin = interpolatePoint(bigCardCorners[0], smallCardCorners[0], j);
            width = interpolatePoint(bigCardCorners[1], smallCardCorners[1], j);
            k2 = interpolatePoint(bigCardCorners[2], smallCardCorners[2], j);
            j2 = interpolatePoint(bigCardCorners[3], smallCardCorners[3], j);
        }
        else if (playMode == 30)
        {
            origin = interpolatePoint(smallCardCorners[0], bigCardCorners[0], j);
            width = interpolatePoint(smallCardCorners[1], bigCardCorners[1], j);
            k2 = interpolatePoint(smallCardCorners[2], bigCardCorners[2], j);
            j2 = interpolatePoint(smallCardCorners[3], bigCardCorners[3], j);
        }
        else if (playMode == 31)
        {
            origin = bigCardCorners[0];
            width = bigCardCorners[1];
            k2 = bigCardCorners[2];
            j2 = bigCardCorners[3];
            // The flap first folds up to the card edge, then over the top
            if (j <= 50)
            {
                int computedJ = j << 1;
                flapLeft = interpolatePoint(j2, cardFlapPoints[0], computedJ);
                flapRight = interpolatePoint(k2, cardFlapPoints[1], computedJ);
            }
            else
            {
                int computedJ = j - 50 << 1;
                flapLeft = interpolatePoint(cardFlapPoints[0], cardFlapPoints[2], computedJ);
                flapRight = interpolatePoint(cardFlapPoints[1], cardFlapPoints[3], computedJ);
            }
        }
        else
        {
            if (messageHasBar && smallCardCorners[2][1] >= 118)
                return;
            origin = smallCardCorners[0];
            width = smallCardCorners[1];
            k2 = smallCardCorners[2];
            j2 = smallCardCorners[3];
        }
        graphics.setColor(16768059);
        drawTriangle(graphics, origin[0], origin[1], width[0], width[1], k2[0], k2[1]);
        drawTriangle(graphics, k2[0], k2[1], j2[0], j2[1], origin[0], origin[1]);
        graphics.setColor(averageColor(16768059, 0));
        graphics.drawLine(origin[0], origin[1], width[0], width[1]);
        graphics.drawLine(width[0], width[1], k2[0], k2[1]);
        graphics.drawLine(k2[0], k2[1], j2[0], j2[1]);
        graphics.drawLine(j2[0], j2[1], origin[0], origin[1]);
        if (flapLeft != null)
        {
            setFont(mainFont);
            drawString(graphics,
                    new StringBuffer().append("$").
                            append(prizeAmount / 1000).append(",000").toString(),
                    64, 75, centerAnchor);
            if (flapLeft[1] > origin[1])
                graphics.setColor(16768059);
            else
                graphics.setColor(13151277);
            drawTriangle(graphics, origin[0], origin[1], width[0], width[1], flapRight[0], flapRight[1]);
            drawTriangle(graphics, flapLeft[0], flapLeft[1], flapRight[0], flapRight[1], origin[0], origin[1]);
            graphics.setColor(averageColor(16768059, 0));
            graphics.drawLine(origin[0], origin[1], width[0], width[1]);
            graphics.drawLine(width[0], width[1], flapRight[0], flapRight[1]);
            graphics.drawLine(flapLeft[0], flapLeft[1], flapRight[0], flapRight[1]);
            graphics.drawLine(origin[0], origin[1], flapLeft[0], flapLeft[1]);
        }
    }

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
            int k0 = stringWidth(messageText);
            // Text is typed out over the first 500 ms
            int l = messageTime * messageText.length() / 500;
            if (k0 < 110)
            {
                drawString(graphics, messageText.substring(0, l), 128 - k0 >> 1, 134, leftAnchor);
                return;
            }
            if (k0 < 220)
            {
                int l1 = 0;
                int i1 = 0;
                int j1 = k0 * 4 / 10;
                for (int k1 = 0; k1 < messageText.length(); k1++)
                {
                    char c = messageText.charAt(k1);
                    i1 += charWidth(c);
                    if (i1 >= j1 && c == ' ')
                    {
                        l1 = k1;
                        break;
                    }
                }
                String s = messageText.substring(0, l1);
                String s1 = messageText.substring(l1);
                int l1i = 128 - stringWidth(s) >> 1;
                int i1i = 128 - stringWidth(s1) >> 1;
                if (l <= l1)
                {
                    drawString(graphics, s.substring(0, l), l1i, 129, leftAnchor);
                }
                else
                {
                    drawString(graphics, s, l1i, 129, leftAnchor);
                    drawString(graphics, s1.substring(0, l - l1), i1i, 138, leftAnchor);
                }
            }
            if (k0 >= 220)
            {
                int k1 = 150 - messageHeight - 9;
                drawColorLine(graphics, k1++, 16173595);
                drawColorLine(graphics, k1++, 14665567);
                drawColorLine(graphics, k1++, 15269887);
                graphics.setColor(13428724);
                graphics.fillRect(0, k1, 128, 28);
                resetClip(graphics);
                int i1k = 0;
                int j1k = 0;
                int l1k = k0 / 3;
                for (int i2k = 0; i2k < messageText.length(); i2k++)
                {
                    char c1 = messageText.charAt(i2k);
                    j1k += charWidth(c1);
                    if (j1k >= l1k && c1 == ' ')
                    {
                        i1k = i2k;
                        break;
                    }
                }

                String s2 = messageText.substring(0, i1k);
                String s3 = messageText.substring(i1k);
                int k2k = 0;
                for (int j2k = 0; j2k < s3.length(); j2k++)
                {
                    char c2 = s3.charAt(j2k);
                    k2k += charWidth(c2);
                    if (k2k >= l1k && c2 == ' ')
                    {
                        i1k = j2k;
                        break;
                    }
                }

                String s4 = s3.substring(i1k);
                String s5 = s3.substring(0, i1k);
                drawString(graphics, s2, 128 - stringWidth(s2) >> 1, 122, leftAnchor);
                drawString(graphics, s5, 128 - stringWidth(s5) >> 1, 131, leftAnchor);
                drawString(graphics, s4, 128 - stringWidth(s4) >> 1, 140, leftAnchor);
            }
        }
    }

    private static void paintMessageBar(Graphics graphics)
    {
        drawnMessageHeight = messageHeight + 9;
        graphics.setColor(10468809);
        graphics.fillRect(0, 119, 128, 8);
        graphics.setColor(16777215);
        graphics.drawLine(0, 118, 128, 118);
    }

    private static void drawColorLine(Graphics graphics, int j, int k)
    {
        graphics.setColor(k);
        graphics.drawLine(0, j, 128, j);
    }

    private void paintMessageBox(Graphics graphics)
    {
        int k = 150 - messageHeight;
        drawColorLine(graphics, k++, 16173595);
        drawColorLine(graphics, k++, 14665567);
        drawColorLine(graphics, k++, 15269887);
        graphics.setColor(13428724);
        graphics.fillRect(0, k, 128, 18);
        k += 18;
        drawColorLine(graphics, k++, 13428724);
        drawColorLine(graphics, k, 16173595);
        resetClip(graphics);
        if (messageHasBar && messageHeight == 23)
            paintMessageBar(graphics);
    }

    private void paintActionChoice(Graphics graphics)
    {
        boolean aflag[] = computeActionAvailability();
        String s = getText(115 + cursorIndex);
        setFont(mainFont);
        int j = stringWidth(s);
        drawString(graphics, s, 64, 134, centerAnchor);
        boolean flag = false;
        boolean flag1 = false;
        for (int k = 0; k < 4; k++)
        {
            flag |= aflag[k] && k < cursorIndex;
            flag1 |= aflag[k] && k > cursorIndex;
        }

        if (flag)
        {
            setAnimation(21, 0x400, 6);
            drawAnimation(graphics, iconSprites, 21, 128 - j >> 1, 134, 0);
        }
        if (flag1)
        {
            setAnimation(22, 0x400, 7);
            drawAnimation(graphics, iconSprites, 22, 128 + j >> 1, 134, 0);
        }
    }

    private void paintLetterPicker(Graphics graphics, boolean flag, boolean flag1)
    {
        boolean flag2 = flag1 & vowelsLeft > 0;
        boolean flag3 = flag & consonantsLeft > 0;
        setAnimation(18, 0xc00, 0);
        drawAnimation(graphics, cursorSprites, 18, cursorX, cursorY, 0);
        int j = 130;
        int k = 4;
        for (int l = 0; l < 26; l++)
        {
            boolean flag4 = isVowelIndex(l);
            if (letterRemaining[l] >= 0 && (!flag4 || vowelsLeft != 0) && (!flag4 && flag3 || flag4 && flag2))
                setFont(mainFont);
            else
                setFont(dimLetterSprites);
            drawChar(graphics, (char) (65 + l), k, j, 17);
            k += 10;
            if (l == 12)
            {
                k = 4;
                j = 139;
            }
        }
    }

    private void paintCalledLetter(Graphics graphics)
    {
        if (bubbleState == 3)
            return;
        int j = letterXs[bubblePlayer];
        int k;
        int l;
        if (bubblePlayer == 0)
        {
            k = 0;
            l = -1;
        }
        else
        {
            k = 2;
            l = 1;
        }
        char c = (char) (calledLetter + 65);
        drawAnimation(graphics, selectorSprites, 50, j, 62, k);
        if (bubbleState == 1)
        {
            setFont(boardFont);
            drawChar(graphics, c, j + l, 67, centerAnchor);
        }
    }

    private void paintStrip(Graphics graphics)
    {
        int l = graphics.getClipX();
        int i1 = graphics.getClipY();
        int j1 = graphics.getClipWidth();
        int k1 = graphics.getClipHeight();
        graphics.setClip(0, 118, 128, 12);
        graphics.setColor(blendColor(98512, 2141951, 230));
        graphics.fillRect(0, 118, 128, 12);
        graphics.setClip(l, i1, j1, k1);
    }
}
