import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a region of a larger image, clipped to its box and optionally flipped.
 */
public final class Sprite {

    /**
     * Indexed by the transform argument from 0 to 3. Bit 1 flips vertically and bit 2 flips
     * horizontally.
     */
    private static final short[] transforms = new short[]{0, DirectGraphics.FLIP_VERTICAL,
        DirectGraphics.FLIP_HORIZONTAL, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL};
    private Image image;        // imagem

    public short originX;         // origem
    public short originY;
    public short width;        // tamanho
    public short height;
    public short sourceX;        // origem na fonte
    public short sourceY;
    public short sourceWidth;        // tamanho na fonte
    public short sourceHeight;
    public short offsetX;        // offset de leitura na fonte
    public short offsetY;

    public Sprite(Image img) {
        this.image = img;
    }

    /**
     * params needs at least 10 entries in this order: origin, offset, size, source position,
     * source size.
     */
    public final void setParams(short[] params) {
        this.originX = params[0];
        this.originY = params[1];
        this.offsetX = params[2];
        this.offsetY = params[3];
        this.width = params[4];
        this.height = params[5];
        this.sourceX = params[6];
        this.sourceY = params[7];
        this.sourceWidth = params[8];
        this.sourceHeight = params[9];
    }

    public final void draw(Graphics g, int x, int y, int transform) {
        int oldclpx, oldclpy, oldclpw, oldclph;
        // limita os pixels pintados de acordo com o clipping do Graphics
        int startx, starty, endx, endy;
        // A flipped axis mirrors the box around x: with originX 3 and width 10, a horizontal flip
        // starts it at x - 13.
        int dx, dy, dw, dh;

        // coordenadas iniciais e finais
        x += (transform & 2) != 0 ? -(originX + width) : originX;
        y += (transform & 1) != 0 ? -(originY + height) : originY;

        // salva o clip original
        oldclpx = g.getClipX();
        oldclpy = g.getClipY();
        oldclpw = g.getClipWidth();
        oldclph = g.getClipHeight();

        // limita os pixels pintados de acordo com o clipping do Graphics
        startx = x;
        starty = y;
        endx = x + width;
        endy = y + height;

        // coloca os pontos dentro dos limites da janela
        if (startx < (dx = oldclpx)) {
            startx = dx;
        }
        if (starty < (dy = oldclpy)) {
            starty = dy;
        }
        if (endx > (dx + (dw = oldclpw))) {
            endx = dx + dw;
        }
        if (endy > (dy + (dh = oldclph))) {
            endy = dy + dh;
        }

        // tamanho da area visivel dentro do clipping
        dw = endx - startx;
        dh = endy - starty;

        // When the box lies fully outside the current clip, nothing is drawn and the clip is left
        // unchanged.
        if (dw <= 0 || dh <= 0) // se não houver area util, sai
        {
            return;
        }

        // Narrows the clip to the visible box so only that part of the image shows. The old clip
        // is restored after drawing.
        g.setClip(startx, starty, dw, dh);

        // posiciona a imagem a partir da posicao nao recortada
        x += ((transform & 2) != 0 ? offsetX + width - image.getWidth() : -offsetX);
        // A flipped image is placed from its far edge: with offsetX 20, width 10 and an image 64
        // wide, x moves by -34.
        y += ((transform & 1) != 0 ? offsetY + height - image.getHeight() : -offsetY);

        // desenha a imagem
        if (transform == 0) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            DirectUtils.getDirectGraphics(g).drawImage(
                    image, x, y,
                    Graphics.TOP | Graphics.LEFT, transforms[transform]);
        }

        // restaura o clip original
        g.setClip(oldclpx, oldclpy, oldclpw, oldclph);
    }
}
