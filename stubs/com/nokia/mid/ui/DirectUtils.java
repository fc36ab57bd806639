/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which is the phone maker's and not served:
 * only what Sprite.draw calls. The flips are drawn with MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
