/*
 * Opens a new player from main menu entry 0 and checks that the look in saveData[1] reaches
 * playerStats[0][3] and, after the right soft key, record 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayerLookTest {

    @Test
    public void aNewPlayerGetsALookThatFireRerollsAndOkKeeps() {
        WordGameCanvas game = Phone.startToMainMenu();
        Phone.choose(0);
        Phone.waitFor("look screen", () -> WheelGameScreen.currentLevel == 25);
        assertTrue(game.saveData[1] >= 0);
        // Fire rerolls the look, so the checks that follow read saveData[1] again rather than
        // keeping an earlier value.
        Phone.press(Phone.FIRE);
        assertTrue(WheelGameScreen.pendingSave);
        assertEquals(game.saveData[1], WheelGameScreen.playerStats[0][3]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("new game menu", () -> WheelGameScreen.currentLevel == 1);
        assertEquals(game.saveData[1], game.loadRecord(1)[1]);
    }
}
