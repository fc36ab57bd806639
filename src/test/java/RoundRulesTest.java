/*
 * Plays a toss-up and the first round through the Game helpers and reads the results from
 * playerStats. Index 14 stays 0 after a failed solve, index 12 holds toss-up winnings and index 11
 * holds the round money.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoundRulesTest {

    @Test
    public void wrongSolveComputerSolvingWrongLetterAndBankrupt() {
        WordGameCanvas game = Phone.startToMainMenu();
        Game.start(7, 10);
        int[][] stats = WheelGameScreen.playerStats;

        // a wrong solve in a toss-up: no second try, and a computer player solves it
        Game.buzz();
        Game.type(true);
        Phone.waitFor("toss-up goes on", () -> Game.mode() == 20);
        assertEquals(0, stats[0][14]);
        Game.playUntil("toss-up solved", () -> Game.mode() == 19);
        // The winner is read from currentPlayer, which must be a computer player, while player 0
        // stays at 0.
        assertTrue(WordGameCanvas.isOpponent);
        assertEquals(1000, stats[WordGameCanvas.currentPlayer][12]);
        assertEquals(0, stats[0][12]);

        Game.buzz();
        Game.type(false);
        // Round 1 is stageIndex 2, as SoloGameTest also asserts.
        Game.playUntil("round 1", () -> WordGameCanvas.stageIndex == 2);

        // a letter not in the puzzle ends the turn
        Game.myTurn();
        Game.spin(Game.MONEY_SLOT);
        Phone.waitFor("consonant picker", () -> Game.mode() == 4);
        Game.call(Game.letter(false, false));
        Game.playUntil("next player", () -> WordGameCanvas.currentPlayer == 1);
        assertEquals(0, stats[0][11]);

        // bankrupt empties the round money
        Game.myTurn();
        Game.spin(Game.MONEY_SLOT);
        Phone.waitFor("consonant picker", () -> Game.mode() == 4);
        Game.call(Game.letter(false, true));
        // A letter that is in the puzzle keeps the turn, so the round money is positive before the
        // bankrupt spin.
        Game.myTurn();
        assertTrue(stats[0][11] > 0);
        Game.spin(Game.BANKRUPT_SLOT);
        Game.playUntil("next player", () -> WordGameCanvas.currentPlayer == 1);
        assertEquals(0, stats[0][11]);
    }
}
