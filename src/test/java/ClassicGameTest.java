/*
 * Plays a full three-player game from entries 7 and 9: the toss-up, one wheel round with a spin, a
 * consonant and a vowel, two quick solves and the bonus round, checking money, board and saved
 * stats along the way.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClassicGameTest {

    /**
     * Row 0 is the human player's money; index 12 takes the toss-up prize, index 11 the wheel
     * round's winnings.
     */
    static int[] money() {
        return WheelGameScreen.playerStats[0];
    }

    @Test
    public void tossUpWheelRoundAndBonusRoundAgainstTwoComputerPlayers() {
        WordGameCanvas game = Phone.startToMainMenu();
        Game.start(7, 9);
        assertEquals(3, WheelGameScreen.playerCount);

        Game.buzz();
        Game.type(false);
        Game.playUntil("toss-up won", () -> Game.mode() == 19);
        assertEquals(1000, money()[12]);

        Game.playUntil("round 1", () -> WordGameCanvas.stageIndex == 2);
        Game.myTurn();
        Game.spin(Game.MONEY_SLOT);
        Phone.waitFor("consonant picker", () -> Game.mode() == 4);
        int consonant = Game.letter(false, true);
        int count = WordGameCanvas.letterRemaining[consonant];
        Game.call(consonant);
        Game.myTurn();
        // MONEY_SLOT pays 600 per copy of the called letter in this round, so two hidden copies
        // give 1200.
        assertEquals(600 * count, money()[11]);
        for (int i = 0; i < 52; i++) {
            if (WordGameCanvas.letterChars[i] == 'A' + consonant) {
                // A board cell whose low four bits are 9 shows its letter.
                assertEquals("letter shown", 9, WordGameCanvas.boardState[i] & 15);
            }
        }
        Game.buyVowel(Game.letter(true, true));
        Game.myTurn();
        // A vowel costs 250, so 1200 drops to 950.
        assertEquals(600 * count - 250, money()[11]);
        Game.solve();
        Game.playUntil("round 1 won", () -> Game.mode() == 19);
        // The round score is the winnings, or 1000 if they are less: 950 yields 1000.
        assertEquals(Math.max(1000, 600 * count - 250), WordGameCanvas.roundScores[2]);

        for (int stage = 3; stage <= 4; stage++) {
            int round = stage;
            Game.playUntil("round " + (stage - 1), () -> WordGameCanvas.stageIndex == round);
            Game.myTurn();
            Game.solve();
            Game.playUntil("round won", () -> Game.mode() == 19);
        }

        Game.playUntil("bonus round letters", () -> Game.mode() == 28);
        assertEquals(5, WordGameCanvas.stageIndex);
        for (char c : "RSTLNE".toCharArray()) {
            assertEquals(-1, WordGameCanvas.letterRemaining[c - 'A']);
        }
        int prize = game.prizeAmount;
        int total = money()[12];
        while (Game.mode() == 28) {
            // The last pick is a vowel and the earlier ones are consonants, each taken from the
            // puzzle's hidden letters where there are any.
            Game.call(Game.letter(game.pickCount == game.pickedLetters.length - 1, true));
        }
        Game.playUntil("bonus solving", () -> Game.mode() == 29);
        Game.type(false);
        Game.playUntil("results page", () -> WheelGameScreen.state == 3 && WheelGameScreen.currentLevel == 18);
        assertEquals(prize, WordGameCanvas.roundScores[5]);
        // The results page shows the total from before the bonus round plus the bonus prize,
        // formatted with a dollar sign.
        assertEquals("$" + WheelGameScreen.formatMoney(total + prize), WheelGameScreen.secondaryTexts[1]);
        assertEquals("3-player games won", 1, game.readInt(game.saveData, 42));
    }
}
