/*
 * Chooses main menu entry 6, confirms at level 12 with the left soft key and waits for the MIDlet
 * to be destroyed.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAfterConfirmationDestroysTheMidlet() {
        Phone.startToMainMenu();
        Phone.choose(6);
        Phone.waitFor("confirmation", () -> WheelGameScreen.currentLevel == 12);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != WheelOfFortuneMIDlet.instance);
    }
}
