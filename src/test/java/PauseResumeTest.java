/*
 * Pauses the MIDlet through MIDletBridge while the power meter runs, then starts it again and
 * expects the in-game menu with a redraw pending. The right soft key then returns to the running
 * meter.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseResumeTest {

    @Test
    public void pausedGameStopsAndComesBackInTheInGameMenu() throws Exception {
        Phone.startToMainMenu();
        Game.start(7, 12);
        Game.myTurn();
        Game.act(0);
        Phone.waitFor("power meter", () -> Game.mode() == 2);

        MIDletBridge.getMIDletAccess().pauseApp();
        // The meter is read after the pause, so a meter that kept moving would differ from it 500
        // ms later.
        int meter = WordGameCanvas.meterLevel;
        Phone.sleep(500);
        assertEquals("the meter stands while paused", meter, WordGameCanvas.meterLevel);

        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor("in-game menu", () -> WheelGameScreen.inGameMenu && WheelGameScreen.currentLevel == 5);
        assertTrue(WheelGameScreen.forceRedraw || WheelGameScreen.redrawNeeded);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("back in the game", () -> !WheelGameScreen.inGameMenu && Game.mode() == 2);
    }
}
