/*
 * Opens help from main menu entry 2, checks the first page line, scrolls one line down and returns
 * with the right soft key.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpTest {

    @Test
    public void helpPagesOpenScrollAndGoBack() {
        WordGameCanvas game = Phone.startToMainMenu();
        Phone.choose(2);
        Phone.waitFor("help page", () -> WheelGameScreen.currentLevel == 9 && WheelGameScreen.canScrollDown);
        // Compares just five characters, so the rest of the first line may differ from text 63.
        assertEquals(game.getText(63).substring(0, 5), WheelGameScreen.menuTexts[0].substring(0, 5));
        Phone.press(Phone.DOWN);
        Phone.waitFor("scrolled a line", () -> WheelGameScreen.scrollIndex == 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("main menu", () -> WheelGameScreen.currentLevel == 0);
    }
}
