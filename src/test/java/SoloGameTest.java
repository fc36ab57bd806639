/*
 * Plays round 1 alone with five lives. A consonant not in the puzzle costs a life, and a solve
 * moves play on to round 2 with 1000 won.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SoloGameTest {

    @Test
    public void oneRoundAloneWithFiveLives() {
        WordGameCanvas game = Phone.startToMainMenu();
        Game.start(7, 12);
        assertEquals(1, WheelGameScreen.playerCount);
        assertEquals("starts at round 1", 2, WordGameCanvas.stageIndex);

        Game.myTurn();
        assertEquals(5, WordGameCanvas.triesLeft);
        Game.spin(Game.MONEY_SLOT);
        Phone.waitFor("consonant picker", () -> Game.mode() == 4);
        Game.call(Game.letter(false, false));
        Game.myTurn();
        assertEquals("a wrong letter costs a life", 4, WordGameCanvas.triesLeft);
        Game.solve();
        Game.playUntil("round 2", () -> WordGameCanvas.stageIndex == 3 && Game.mode() == 34);
        // The 1000 is stored in roundScores at index 2, the stage index of round 1, and in
        // playerStats index 12.
        assertEquals(1000, WordGameCanvas.roundScores[2]);
        assertEquals(1000, WheelGameScreen.playerStats[0][12]);
    }
}
