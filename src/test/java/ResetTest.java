/*
 * Opens the reset confirmation from options entry 18 twice. Declining keeps the saved language,
 * and accepting clears it and lands in the player menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ResetTest {

    @Test
    public void resetAfterConfirmationErasesTheSaveData() {
        WordGameCanvas game = Phone.startToMainMenu();
        Phone.choose(1);
        Phone.waitFor("options", () -> WheelGameScreen.currentLevel == 8);
        Phone.choose(18);
        Phone.waitFor("confirmation", () -> WheelGameScreen.currentLevel == 13);
        // The right soft key declines, so byte 82 of record 1 still holds the language saved at
        // first start.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("options again", () -> WheelGameScreen.currentLevel == 8);
        assertEquals(2, game.loadRecord(1)[82]);
        Phone.choose(18);
        Phone.waitFor("confirmation", () -> WheelGameScreen.currentLevel == 13);
        // The left soft key accepts and erases the save data.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("player menu", () -> WheelGameScreen.currentLevel == 3);
        assertEquals("language forgotten", 0, game.loadRecord(1)[82]);
    }
}
