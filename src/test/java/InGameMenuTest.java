/*
 * Drives a running game through its in-game menu with key presses and checks each way out of it.
 * The right soft key opens and closes the menu, entry 20 turns sound on, entry 21 opens help that
 * the right soft key leaves, and entry 22 asks to quit, which the left soft key confirms.
 */
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InGameMenuTest {

    @Test
    public void menuResumesTogglesSoundShowsHelpAndQuits() {
        Phone.startToMainMenu();
        Game.start(7, 12);
        Game.myTurn();

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("in-game menu", () -> WheelGameScreen.inGameMenu && WheelGameScreen.currentLevel == 5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("back in the game", () -> !WheelGameScreen.inGameMenu);
        assertEquals(1, Game.mode());
        assertEquals(8, WheelGameScreen.rightLabelId);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("in-game menu", () -> WheelGameScreen.currentLevel == 5);
        Phone.choose(20);
        assertTrue(WheelGameScreen.sound.isEnabled());
        Phone.choose(21);
        Phone.waitFor("in-game help", () -> WheelGameScreen.currentLevel == 4);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("in-game menu", () -> WheelGameScreen.currentLevel == 5);
        Phone.choose(22);
        Phone.waitFor("quit question", () -> WheelGameScreen.currentLevel == 21);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("main menu", () -> WheelGameScreen.state == 3 && WheelGameScreen.currentLevel == 0);
        // A positive saveData[8] would mean a game was kept to continue, so after quitting it must
        // be zero or less.
        assertFalse("nothing saved to continue", Phone.canvas().saveData[8] > 0);
        // The count is polled rather than asserted once, since players may still be closing when
        // the main menu appears.
        Phone.waitFor("only the menu music's player left open", () -> openPlayers() == 1);
    }

    /** The players MicroEmulator keeps until they are closed. */
    private static int openPlayers() {
        try {
            // MIDletBridge keeps its players in a private static list, so the list is read by
            // reflection with get(null); a missing field becomes an IllegalStateException.
            Field players = MIDletBridge.class.getDeclaredField("players");
            players.setAccessible(true);
            return ((List<?>) players.get(null)).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
