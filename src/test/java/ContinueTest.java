/*
 * Saves a game in round 2, quits the MIDlet, restarts it in the same emulator and checks that
 * continuing restores the stage, the player's total and the board letters.
 */
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoaderConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ContinueTest {

    /** A static field of the game started anew, whose classes MicroEmulator loads again. */
    static Object field(String type, String name) {
        try {
            ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            return loader.loadClass(type).getField(name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static BooleanSupplier level(int level) {
        // Matches the results screen at the given level, comparing boxed values read from the
        // restarted game's classes.
        return () -> field("WheelGameScreen", "state").equals(3) && field("WheelGameScreen", "currentLevel").equals(level);
    }

    @Test
    public void savedGameContinuesAfterARestart() throws Exception {
        Phone.startToMainMenu();
        Game.start(7, 12);
        Game.myTurn();
        Game.solve();
        Game.playUntil("round 2", () -> WordGameCanvas.stageIndex == 3);
        Game.myTurn();
        // Taken before quitting, to compare with the continued game.
        int total = WheelGameScreen.playerStats[0][12];
        char[] board = WordGameCanvas.letterChars.clone();

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("in-game menu", () -> WheelGameScreen.currentLevel == 5);
        Phone.choose(23);
        Phone.waitFor("save question", () -> WheelGameScreen.currentLevel == 24);
        Phone.press(Phone.LEFT_SOFT);
        // The MIDlet counts as destroyed once the emulator's current MIDlet is no longer this
        // run's instance.
        Phone.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != WheelOfFortuneMIDlet.instance);

        // start the MIDlet again on the same record store, its classes loaded anew
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        Field config = Common.class.getDeclaredField("mIDletClassLoaderConfig");
        config.setAccessible(true);
        Field delegation = MIDletClassLoaderConfig.class.getDeclaredField("delegationType");
        delegation.setAccessible(true);
        // Reflection sets the emulator's private class loader config to relaxed delegation before
        // the MIDlet is started again.
        delegation.setInt(config.get(phone), MIDletClassLoaderConfig.DELEGATION_RELAXED);
        phone.initMIDlet(true);
        // The restarted game asks about sound first at level 16, and the right soft key leaves it
        // for the main menu.
        Phone.waitFor("sound question", level(16));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("main menu", level(0));
        Phone.press(Phone.FIRE);
        Phone.waitFor("saved game menu", level(7));
        Phone.press(Phone.FIRE);
        // State 5 is the running game, the same state Game.start waits for.
        Phone.waitFor("game", () -> field("WheelGameScreen", "state").equals(5));

        // Read through field so the values come from the restarted game's classes, not from the
        // ones this test class referred to before the restart.
        assertEquals(3, field("WordGameCanvas", "stageIndex"));
        assertEquals(total, ((int[][]) field("WheelGameScreen", "playerStats"))[0][12]);
        assertArrayEquals(Arrays.toString(board), board, (char[]) field("WordGameCanvas", "letterChars"));
    }
}
