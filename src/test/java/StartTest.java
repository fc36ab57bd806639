/*
 * First start must end in the main menu with the cursor on entry 0, and pressing down must move it
 * to 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {

    @Test
    public void firstStartLeadsThroughLanguageAndSoundToTheMainMenu() {
        Phone.startToMainMenu();
        assertEquals(0, WheelGameScreen.cursorEntry);
        Phone.press(Phone.DOWN);
        Phone.waitFor("cursor on Options", () -> WheelGameScreen.cursorEntry == 1);
    }
}
