import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the game in MicroEmulator's headless host, in this JVM (the game's static state is
 * readable), and presses its keys as MicroEmulator sends them.
 */
final class Phone {

    /**
     * Key codes as MicroEmulator sends them for the soft keys and the navigation keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    private Phone() {
    }

    static void start() {
        // The system class loader makes the game's statics the same ones the tests read.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "WheelOfFortune.jad",
                "WheelOfFortuneMIDlet"});
    }

    /** Starts the game and answers the first-start questions: English, sound off; ends in the main menu. */
    static WordGameCanvas startToMainMenu() {
        start();
        waitFor("language menu", () -> WheelGameScreen.state == 7 && WheelGameScreen.currentLevel == 30);
        // Fire takes the entry under the cursor, English.
        press(FIRE);
        waitFor("sound question", () -> WheelGameScreen.state == 3 && WheelGameScreen.currentLevel == 16);
        // Right soft answers no to sound.
        press(RIGHT_SOFT);
        waitFor("main menu", () -> WheelGameScreen.currentLevel == 0);
        return canvas();
    }

    static WordGameCanvas canvas() {
        // The cast fails if a screen other than the game canvas is current.
        return (WordGameCanvas) Display.getDisplay(WheelOfFortuneMIDlet.instance).getCurrent();
    }

    /** Moves the menu cursor to the entry and activates it with fire. */
    static void choose(int entry) {
        // One press per step toward the entry. After 40 presses the assert below fails instead of
        // looping forever.
        for (int i = 0; i < 40 && WheelGameScreen.cursorEntry != entry; i++) {
            press(WheelGameScreen.cursorEntry < entry ? DOWN : UP);
        }
        assertEquals("cursor on entry", entry, WheelGameScreen.cursorEntry);
        press(FIRE);
    }

    static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // Gives the game time to handle the key before the next press or check.
        sleep(120);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(20);
        }
        // Checked once more after the 20 seconds, so a condition met at the deadline still passes.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
