import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Plays the human side of a game by key presses, reading the board from the game's state as a
 * player reads the screen. Where a test needs a wheel result, it stops the wheel on that slot.
 */
final class Game {

    static final int MONEY_SLOT = 1; // $600 or $700 on the wheel of every round
    static final int BANKRUPT_SLOT = 7;
    static final int LOSE_A_TURN_SLOT = 16;

    // play modes that only wait for the left soft key
    private static final int[] WAITING = {5, 6, 7, 13, 15, 16, 19, 21, 22, 23, 24, 25, 26, 27, 30, 31, 32, 33, 34, 35,
        36, 37};

    private Game() {
    }

    static int mode() {
        return WheelGameScreen.playMode;
    }

    static int picked() {
        return Phone.canvas().cursorIndex;
    }

    /** From the main menu: Play, keep the new player's look, then the entries of the game menus. */
    static void start(int... entries) {
        Phone.choose(0);
        Phone.waitFor("look screen", () -> WheelGameScreen.currentLevel == 25);
        Phone.press(Phone.RIGHT_SOFT);
        for (int entry : entries) {
            Phone.waitFor("menu with entry " + entry, () -> WheelGameScreen.firstEntry <= entry
                    && entry <= WheelGameScreen.lastEntry);
            Phone.choose(entry);
        }
        Phone.waitFor("game", () -> WheelGameScreen.state == 5);
    }

    /**
     * Presses the left soft key on the screens that wait for it and lets the computer players'
     * spins lose their turn, until the condition holds.
     */
    static void playUntil(String what, BooleanSupplier condition) {
        playUntil(what, condition, false);
    }

    /** As above; with spinFreely the computer players' wheels stop where they stop. */
    static void playUntil(String what, BooleanSupplier condition, boolean spinFreely) {
        // Gives up after 60 s; the assertion then reports the play mode reached.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            int mode = mode();
            boolean opponent = WordGameCanvas.isOpponent;
            // Mode 10 is the wheel slowing down; a computer player's spin is stopped on Lose a
            // Turn unless spinFreely is set.
            if (opponent && mode == 10 && !spinFreely) {
                stopWheelOn(LOSE_A_TURN_SLOT);
            } else if (java.util.Arrays.binarySearch(WAITING, mode) >= 0 || opponent && (mode == 9 || mode == 17
                    || mode == 18 || mode == 38)) {
                Phone.press(Phone.LEFT_SOFT);
            }
            Phone.sleep(20);
        }
        assertTrue("played until " + what + " (play mode " + mode() + ")", condition.getAsBoolean());
    }

    static boolean isMyTurn() {
        return mode() == 1 && !WordGameCanvas.isOpponent && WordGameCanvas.messageHeight >= 23;
    }

    static void myTurn() {
        playUntil("the player's turn", Game::isMyTurn);
    }

    /** In the action choice: moves to the action (0 spin, 1 solve, 2 buy a vowel) and confirms it. */
    static void act(int action) {
        // At most 4 presses, so a missing action still ends in a confirm.
        for (int i = 0; i < 4 && picked() != action; i++) {
            Phone.press(picked() < action ? Phone.RIGHT : Phone.LEFT);
        }
        Phone.press(Phone.LEFT_SOFT);
    }

    /** Spins with the least power and stops the wheel on the slot. */
    static void spin(int slot) {
        act(0);
        Phone.waitFor("power meter", () -> mode() == 2);
        Phone.press(Phone.LEFT_SOFT);
        stopWheelOn(slot);
    }

    static void stopWheelOn(int slot) {
        Phone.waitFor("wheel slowing down", () -> mode() == 10);
        WordGameCanvas.wheelSpeed = 0;
        // 15 degrees per slot on a 24-slot wheel, shifted 30 degrees per player after the first:
        // slot 1 for player 1 gives 114.
        int angle = 15 * ((slot + 6) % 24) + 7 + 2 + 30 * (WordGameCanvas.currentPlayer - 1);
        // Adding 360 keeps a negative angle inside 0..359.
        WordGameCanvas.wheelAngle = (angle + 360) % 360;
    }

    /** A letter of the kind still hidden in the puzzle, else one not in it. */
    static int letter(boolean vowel, boolean inPuzzle) {
        for (int letter = 0; letter < 26; letter++) {
            boolean isVowel = "AEIOU".indexOf('A' + letter) >= 0;
            if (isVowel == vowel && (inPuzzle ? WordGameCanvas.letterRemaining[letter] > 0
                    : WordGameCanvas.letterRemaining[letter] == 0)) {
                return letter;
            }
        }
        // When no letter fits, looks for the other case: a hidden letter if none outside the
        // puzzle is left, and the reverse.
        return letter(vowel, !inPuzzle);
    }

    /** Moves the letter picker (two rows: A-M, N-Z) to the letter, or off it. */
    static void moveTo(int letter, boolean off) {
        // At most 30 presses; stops once on the letter, or once off it when off is set.
        for (int i = 0; i < 30 && (picked() == letter) == off; i++) {
            // Within the letter's row, or when only leaving the letter, moves sideways; otherwise
            // changes row first.
            if (off || (picked() < 13) == (letter < 13)) {
                Phone.press(letter > picked() ? Phone.RIGHT : Phone.LEFT);
            } else {
                Phone.press(letter < 13 ? Phone.UP : Phone.DOWN);
            }
        }
    }

    /** Moves the letter picker to the letter and confirms it. */
    static void call(int letter) {
        moveTo(letter, false);
        Phone.press(Phone.LEFT_SOFT);
    }

    static void buyVowel(int letter) {
        act(2);
        Phone.waitFor("vowel picker", () -> mode() == 3);
        call(letter);
    }

    static void solve() {
        act(1);
        Phone.waitFor("solving", () -> mode() == 17);
        type(false);
    }

    /** Types the puzzle's hidden letters, or a wrong one, into its blanks. */
    static void type(boolean wrong) {
        // Stops once the game leaves the typing modes or the turn passes to a computer player.
        for (int i = 0; i < 60 && (mode() == 17 || mode() == 18 || mode() == 29) && !WordGameCanvas.isOpponent; i++) {
            // With wrong set, the picker is moved off the cell's letter, so a wrong letter is
            // typed.
            moveTo(WordGameCanvas.letterChars[WordGameCanvas.cursorCell] - 'A', wrong);
            Phone.press(Phone.FIRE);
        }
    }

    /** Buzzes in as soon as the toss-up starts. */
    static void buzz() {
        playUntil("a toss-up", () -> mode() == 20);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the player solving", () -> mode() == 18);
    }
}
