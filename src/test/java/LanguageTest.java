/*
 * Picks entry 35 in the language menu, reached from main menu entry 3, and checks that Spanish
 * texts and puzzles are loaded and that the choice is stored.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LanguageTest {

    @Test
    public void spanishFromTheMainMenuLoadsItsTextsAndPuzzlesAndIsSaved() throws Exception {
        WordGameCanvas game = Phone.startToMainMenu();
        Phone.choose(3);
        Phone.waitFor("language menu", () -> WheelGameScreen.currentLevel == 30);
        Phone.choose(35);
        Phone.waitFor("main menu", () -> WheelGameScreen.currentLevel == 0);
        assertEquals("Jugar", game.getText(16));
        assertTrue(new String(game.builtInPuzzles, "UTF-8").contains("QUIJOTE"));
        // Byte 82 of record 1 holds the language number plus one, so language 2 is stored as 3.
        assertEquals("language 2, saved plus one", 3, game.loadRecord(1)[82]);
        assertEquals("games left, a four-byte value", 10, game.readInt(game.loadRecord(1), 10));
    }
}
