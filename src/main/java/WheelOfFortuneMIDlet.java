/*
 * Starts the game by reading the LANG property into one digit per character. It sets
 * WheelGameScreen.languageIndex when LANG is absent (default 1) or has a single character. It
 * creates and shows a WordGameCanvas on first start and calls showNotify on later starts. Pause
 * and destroy are passed on to the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WheelOfFortuneMIDlet extends MIDlet {

    private Loader canvas;
    public static WheelOfFortuneMIDlet instance;
    public static int langLength;
    public int[] langDigits;

    public void startApp() {
        instance = this;

        try {
            getAppProperty("MoreGamesURL");
        } catch (Exception e) {
        }

        String langStr = getAppProperty("LANG");
        langDigits = new int[langLength = 1];
        langDigits[0] = 1;

        if (langStr != null) {
            // The array has one extra slot left at 0, and parsing stops at the first non-digit,
            // leaving later entries 0; "2x" gives 2, 0, 0.
            int[] digits = new int[(langLength = langStr.length()) + 1];

            try {
                for (int i = 0; i < langLength; ++i) {
                    digits[i] = Integer.parseInt(langStr.substring(i, i + 1));
                }
            } catch (Exception e) {
            }

            langDigits = digits;
        }

        if (langLength == 1) {
            WheelGameScreen.languageIndex = langDigits[0];
        }

        if (canvas == null) {
            canvas = new WordGameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            canvas.showNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        canvas.changeState(3);
    }

    public void pauseApp() {
        canvas.hideNotify();
    }
}
