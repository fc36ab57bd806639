/*
 * On a fresh start, statistics open from main menu entry 4 with text 78 first, "$0" as the second
 * value and 18 lines.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StatisticsTest {

    @Test
    public void statisticsOpenOnAFreshStart() {
        WordGameCanvas game = Phone.startToMainMenu();
        Phone.choose(4);
        Phone.waitFor("statistics", () -> WheelGameScreen.currentLevel == 17);
        assertEquals(game.getText(78), WheelGameScreen.menuTexts[0]);
        assertEquals("$0", WheelGameScreen.secondaryTexts[1]);
        assertEquals(18, WheelGameScreen.lineCount);
    }
}
