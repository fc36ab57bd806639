import java.util.Random;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ComputerLettersTest {

    @Test
    public void mediumComputerPlayersSpinAndCallLettersUntilTheRoundIsSolved() {
        Phone.startToMainMenu();
        Game.start(7, 10);
        assertEquals(1, WheelGameScreen.difficulty);
        Game.buzz();
        Game.type(false);
        Game.playUntil("round 1", () -> WordGameCanvas.stageIndex == 2);
        Game.myTurn();
        // with this seed the first computer player's draw from the common letters ends on E,
        // a vowel that it has no money to buy
        WheelGameScreen.random = new Random(0);
        while (Game.mode() != 19) {
            // The player's spins always lose a turn, so only a computer player can solve the
            // round.
            Game.spin(Game.LOSE_A_TURN_SLOT);
            // The computer players' wheels stop freely here, so they can win money and call
            // letters.
            Game.playUntil("the player's turn or the round solved", () -> Game.mode() == 19 || Game.isMyTurn(),
                    true);
        }
        assertTrue("solved by a computer player", WordGameCanvas.isOpponent);
        int called = 0;
        for (int letter = 0; letter < 26; letter++) {
            // Called letters are marked with a negative count.
            called += WordGameCanvas.letterRemaining[letter] < 0 ? 1 : 0;
        }
        assertTrue("letters called", called > 0);
    }
}
