/*
 * Starts a challenge game from entry 8, solves six puzzles by buzzing in, and checks each round's
 * score, the results page and a saved count.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ChallengeTest {

    @Test
    public void sixPuzzlesEachWorthItsCountdownValue() {
        WordGameCanvas game = Phone.startToMainMenu();
        Game.start(8);
        assertEquals(3, WheelGameScreen.mode);
        for (int puzzle = 0; puzzle < 6; puzzle++) {
            Game.buzz();
            Game.type(false);
            Game.playUntil("puzzle solved", () -> Game.mode() == 19);
            assertEquals(puzzle, WordGameCanvas.stageIndex);
            // The round score must equal the jackpot as read just after that puzzle is solved.
            assertEquals(game.jackpot, WordGameCanvas.roundScores[puzzle]);
        }
        Game.playUntil("results page", () -> WheelGameScreen.state == 3 && WheelGameScreen.currentLevel == 18);
        assertEquals("6", WheelGameScreen.secondaryTexts[3]);
        assertEquals(1, game.readInt(game.saveData, 34));
    }
}
