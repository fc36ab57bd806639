/*
 * Holds a shared static 128 by 160 image and its graphics field, initially null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenBuffer {

    public static Image buffer = Image.createImage( 128, 160 );
    public static Graphics bufferGraphics = null;
}
