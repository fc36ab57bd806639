/*
 * Opens the About page from main menu entry 5 and checks its texts for the version and the start
 * of the first info line.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AboutTest {

    @Test
    public void aboutShowsTheInfoTextsAndTheVersion() {
        Phone.startToMainMenu();
        Phone.choose(5);
        Phone.waitFor("about page", () -> WheelGameScreen.currentLevel == 10);
        String page = Arrays.toString(WheelGameScreen.menuTexts);
        assertTrue(page, page.contains("Version 1.0.0") && page.contains(WheelGameScreen.infoLine1.substring(0, 8)));
    }
}
