/*
 * Checks that the first-start answer leaves sound off and that options entry 15 turns it on, with
 * both stored in byte 0 of record 4. It also checks that MP3 data is given the audio/mp3 type.
 */
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SoundTest {

    @Test
    public void startUpAnswerAndOptionsToggleAreSaved() {
        WordGameCanvas game = Phone.startToMainMenu();
        assertFalse(WheelGameScreen.sound.isEnabled());
        assertEquals(0, game.loadRecord(4)[0]);

        Phone.choose(1);
        Phone.waitFor("options", () -> WheelGameScreen.currentLevel == 8);
        Phone.choose(15);
        assertTrue(WheelGameScreen.sound.isEnabled());
        assertEquals(1, game.loadRecord(4)[0]);
    }

    @Test
    public void mp3DataGetsTheMp3Type() throws Exception {
        Method detect = SoundPlayer.class.getDeclaredMethod("detectMimeType", byte[].class);
        // detectMimeType is private and static, so it is called by reflection with a null
        // instance.
        detect.setAccessible(true);
        // 0xFF followed by 0xFB is an MPEG-1 Layer III frame sync, so the data is MP3.
        byte[] mp3Frame = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64};
        assertEquals("audio/mp3", detect.invoke(null, (Object) mp3Frame));
    }
}
