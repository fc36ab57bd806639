import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Engine base of the game: the frame loop, keys, record store, resources by id,
 * sprite sets, animation slots, bitmap fonts, text tables and the sound thread.
 * <p>
 * Resources are classpath files named by their id: {@code /id} (raw bytes, sprite
 * definitions, animation groups, texts, sounds) and {@code /id.png} (images).
 */
public abstract class Loader extends Canvas implements Runnable {

    // base letter of the Latin-1 characters U+00C0..U+00FF
    private static final String BASE_LETTERS =
            "AAAAAAACEEEEIIIIDNOOOOO\u00D7OUUUUY\u00DE\u00DFAAAAAAACEEEEIIIIDNOOOOO\u00F7OUUUUY\u00FEY";

    public static int progress; // download progress in percent

    public MIDlet midlet;
    public SoundManager soundManager;
    public boolean soundEnabled = true;
    public byte[] resourceFlags = new byte[1024];
    public int frameDelay; // target frame period in ms
    public int frameDelta; // length of the last frame in ms
    public int keyRepeatDelay;
    public boolean fullRepaint = true;
    public Vector categoryList; // category names of the current language

    private Thread loop;
    private volatile boolean running;
    private boolean hidden;
    private boolean settingsRead;

    private final Object keyLock = new Object();
    private int keysDown; // bit per key byte, physically down
    private int keysPending; // pressed since the last poll
    private int keysPressed;
    private int keysHeld;

    private String[] texts = new String[0];
    private Sprite[] font;

    private final Hashtable groups = new Hashtable(); // animation group id -> definitions
    private final byte[][] slotData = new byte[55][];
    private final int[] slotAnim = new int[55]; // offset of the slot's animation in its group
    private final int[] slotTime = new int[55];

    public Loader(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void update();

    public abstract void render(Graphics g);

    public abstract void changeState(int nextState);

    // ---------------------------------------------------------------- lifecycle and loop

    public void showNotify() {
        // The first show starts the frame loop; later shows only resume it, and only after a hide.
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        } else if (hidden) {
            // Locks the same monitor as a frame, so the resume calls never run in the middle of
            // update or render.
            synchronized (this) {
                hidden = false;
                fullRepaint = true;
                onModeChange(1);
                onModeChange(5);
            }
        }
    }

    public void hideNotify() {
        if (loop != null && !hidden) {
            synchronized (this) {
                hidden = true;
                // Keys still down when hidden would count as held after the resume, so they are
                // forgotten.
                flushInput();
                soundManager.stopLatest();
                onModeChange(2);
            }
        }
    }

    public void run() {
        onModeChange(0);
        // Sound is driven from its own thread, about every 30 ms, until running is cleared.
        new Thread() {
            public void run() {
                while (running) {
                    soundManager.run();
                    pause(30);
                }
            }
        }.start();
        // The buffer's Graphics is taken once and reused by every frame.
        ScreenBuffer.bufferGraphics = ScreenBuffer.buffer.getGraphics();
        Graphics g = ScreenBuffer.bufferGraphics;
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            frameDelta = (int) (now - last);
            last = now;
            synchronized (this) {
                if (!hidden) {
                    try {
                        update();
                        // Moves the origin back to the buffer's corner, undoing any translation
                        // the last render left.
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        g.setClip(0, 0, 128, 160);
                        render(g);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared only after a frame was drawn while shown, so a full repaint asked
                    // for while hidden waits for the next visible frame.
                    fullRepaint = false;
                }
            }
            repaint();
            serviceRepaints();
            // Sleeps for the rest of the frame period, at least 1 ms: with frameDelay 50 a 12 ms
            // frame sleeps 38 ms, a 60 ms frame sleeps 1 ms.
            pause(Math.max(1, frameDelay - (System.currentTimeMillis() - now)));
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Centres the 128x160 buffer on black: a 176x208 screen draws it at (24, 24).
        g.drawImage(ScreenBuffer.buffer, (getWidth() - 128) / 2, (getHeight() - 160) / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Mode 3 quits the game; the other modes (0 start, 1 shown, 2 hidden, 5 resumed) are the game's.
     */
    public void onModeChange(int mode) {
        if (mode == 3) {
            running = false;
            soundManager.shutdown();
            midlet.notifyDestroyed();
        }
    }

    public void beforeModeChange() {
    }

    public void beforeStateChange() {
        fullRepaint = true;
    }

    public void requestRepaint(boolean now, boolean full) {
        fullRepaint |= full;
    }

    // ---------------------------------------------------------------- keys

    /**
     * The key byte the game uses for a key code: 27 left soft, 29 right soft, 15 clear,
     * else the game action (1 up, 6 down, 2 left, 5 right, 8 fire, 9 game A); 0 for none.
     */
    private int keyByte(int keyCode) {
        switch (keyCode) {
            case -6:
                return 27;
            case -7:
                return 29;
            case -8:
                return 15;
            case 0:
                return 0;
        }
        try {
            int action = getGameAction(keyCode);
            // Actions past GAME_A (GAME_B..GAME_D) map to 0, the bit that pollKeys drops.
            return action > GAME_A ? 0 : action;
        } catch (Exception e) {
            return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        int key = keyByte(keyCode);
        synchronized (keyLock) {
            keysDown |= 1 << key;
            // A press is remembered until the next poll, so a press and release between two polls
            // still counts once.
            keysPending |= 1 << key;
        }
    }

    protected void keyReleased(int keyCode) {
        int key = keyByte(keyCode);
        synchronized (keyLock) {
            keysDown &= ~(1 << key);
        }
    }

    public void pollKeys() {
        synchronized (keyLock) {
            // bit 0 collects the keys the game does not use
            keysPressed = keysPending & ~1;
            keysPending = 0;
            // Pressed keys count as held for that poll even if already released.
            keysHeld = (keysDown | keysPressed) & ~1;
        }
    }

    public void clearKeys() {
        synchronized (keyLock) {
            keysPressed = keysHeld = keysPending = 0;
        }
    }

    /** Also forgets the keys that are down: they count again once pressed anew. */
    public void flushInput() {
        synchronized (keyLock) {
            clearKeys();
            keysDown = 0;
        }
    }

    public boolean isKeyPressed(byte key) {
        return (keysPressed & 1 << key) != 0;
    }

    public boolean isKeyHeld(byte key) {
        return (keysHeld & 1 << key) != 0;
    }

    // ---------------------------------------------------------------- records and settings

    public byte[] loadRecord(int id) {
        RecordStore store = null;
        try {
            // Each id has its own store holding a single record with id 1.
            store = RecordStore.openRecordStore("wof" + id, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            // Also reached when the store does not exist yet: openRecordStore without create
            // throws.
            closeStore(store);
            return null;
        }
    }

    public boolean saveRecord(int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("wof" + id, true);
            // The first record of a new store gets id 1, the id every later save and load uses.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            closeStore(store);
            return false;
        }
    }

    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the sound setting (record 4), or reads it once when not writing.
     */
    public void syncSettings(boolean write) {
        if (write) {
            saveRecord(4, new byte[] {(byte) (soundEnabled ? 1 : 0)});
        } else if (!settingsRead) {
            byte[] settings = loadRecord(4);
            // No record means sound on; any stored byte other than 1 means off.
            soundEnabled = settings == null || settings[0] == 1;
            settingsRead = true;
        }
    }

    // ---------------------------------------------------------------- resources

    public byte[] loadResource(int id) {
        try {
            // A missing resource makes the read throw, which ends up as null.
            InputStream in = getClass().getResourceAsStream("/" + id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public Image loadImage(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A sprite set: a count, then 10 shorts per sprite (see {@link Sprite#setParams}), all cut from /id.png.
     */
    public Sprite[] loadSprites(int id) {
        byte[] data = loadResource(id);
        Image sheet = loadImage(id);
        // The count is 16 bits at offset 0; sprite i's ten shorts start at 2 + 20 * i, so sprite 3
        // starts at 62.
        Sprite[] sprites = new Sprite[WheelGameScreen.readUnsigned(data, 0, 2)];
        short[] params = new short[10];
        for (int i = 0; i < sprites.length; i++) {
            for (int k = 0; k < 10; k++) {
                // Values of 32768 and up become negative: 65535 is read as -1.
                params[k] = (short) WheelGameScreen.readUnsigned(data, 2 + 20 * i + 2 * k, 2);
            }
            sprites[i] = new Sprite(sheet);
            sprites[i].setParams(params);
        }
        return sprites;
    }

    // ---------------------------------------------------------------- animations

    /**
     * Group: a count of animations, each a frame count, flags (bit 0 loops) and per frame
     * first sprite, last sprite, duration (ms, 16 bits), dx, dy.
     */
    public void loadAnimationGroup(int id) {
        // Kept as raw bytes; setAnimation and the frame lookups read them in place.
        groups.put(new Integer(id), loadResource(id));
    }

    public void prepareGroup(int id, boolean resident) {
    }

    public void resetAnimations() {
        for (int slot = 0; slot < slotData.length; slot++) {
            slotData[slot] = null;
        }
    }

    public void setAnimation(int slot, int group, int anim) {
        byte[] data = (byte[]) groups.get(new Integer(group));
        // Byte 0 is the animation count; each animation takes 2 header bytes plus 6 per frame, so
        // after a 4-frame animation 0 the next one starts at 1 + 26 = 27.
        int offset = 1;
        for (int i = 0; i < anim; i++) {
            offset += 2 + 6 * (data[offset] & 255);
        }
        slotData[slot] = data;
        slotAnim[slot] = offset;
        slotTime[slot] = 0;
    }

    private int frames(int slot) {
        return slotData[slot][slotAnim[slot]] & 255;
    }

    private boolean loops(int slot) {
        return (slotData[slot][slotAnim[slot] + 1] & 1) != 0;
    }

    private int frameTime(int slot, int frame) {
        // A frame record starts 2 bytes past the header, and its duration follows the two sprite
        // bytes.
        return WheelGameScreen.readUnsigned(slotData[slot], slotAnim[slot] + 4 + 6 * frame, 2);
    }

    /** Time from the start of the slot's animation to the start of the given frame. */
    private int timeTo(int slot, int frame) {
        int time = 0;
        for (int f = 0; f < frame; f++) {
            time += frameTime(slot, f);
        }
        return time;
    }

    /** Jumps to the given frame. */
    public void setAnimationParam(int slot, int frame) {
        // Frames past the end are clamped to the last one; the slot must already have an
        // animation.
        slotTime[slot] = timeTo(slot, Math.min(frame, frames(slot) - 1));
    }

    /**
     * Advances the slot; false once a non-looping animation has ended (it then holds its last frame).
     */
    public boolean updateAnimation(int slot, int ms) {
        if (slotData[slot] == null) {
            return false;
        }
        slotTime[slot] += ms;
        // A looping animation never ends; a non-looping one ends once its time reaches the sum of
        // all frame durations.
        return loops(slot) || slotTime[slot] < timeTo(slot, frames(slot));
    }

    public void drawAnimation(Graphics g, Sprite[] sprites, int slot, int x, int y, int transform) {
        byte[] data = slotData[slot];
        if (data == null || sprites == null) {
            return;
        }
        int time = slotTime[slot];
        if (loops(slot)) {
            // Wraps the time into one cycle; the max guards an all-zero-duration animation against
            // division by zero.
            time %= Math.max(1, timeTo(slot, frames(slot)));
        }
        int frame = 0;
        // Subtracts durations until the time runs out: with 100 ms frames, 150 ms shows frame 1,
        // and any time past the end shows the last frame.
        while (frame < frames(slot) - 1 && (time -= frameTime(slot, frame)) >= 0) {
            frame++;
        }
        int offset = slotAnim[slot] + 2 + 6 * frame;
        // Offsets are signed bytes; transform bit 2 mirrors dx and bit 1 mirrors dy.
        int dx = (transform & 2) != 0 ? -data[offset + 4] : data[offset + 4];
        int dy = (transform & 1) != 0 ? -data[offset + 5] : data[offset + 5];
        // Draws the inclusive sprite range of the frame, skipping indices past the end of the set.
        for (int i = data[offset] & 255; i <= (data[offset + 1] & 255) && i < sprites.length; i++) {
            sprites[i].draw(g, x + dx, y + dy, transform);
        }
    }

    // ---------------------------------------------------------------- bitmap fonts

    /**
     * A font is a sprite set of glyphs for ' '..'~' followed by U+00C0..U+00FF.
     */
    public void setFont(Sprite[] glyphs) {
        font = glyphs;
    }

    private static int glyphIndex(char c) {
        if (c >= ' ' && c <= '~') {
            return c - ' ';
        }
        if (c >= '\u00C0' && c <= '\u00FF') {
            // ' ' is glyph 0, '~' glyph 94 and U+00C0 glyph 95; 'A' is glyph 33.
            return 95 + c - '\u00C0';
        }
        return -1;
    }

    private Sprite glyph(char c) {
        int i = glyphIndex(c);
        if (i < 0 || i >= font.length) {
            // A character without its own glyph falls back to its normalized form, and glyph 0
            // (space) when that has none either.
            i = glyphIndex(normalizeChar(c));
        }
        return font[i < 0 || i >= font.length ? 0 : i];
    }

    public char normalizeChar(char c) {
        if (c >= 'a' && c <= 'z') {
            return (char) (c - 32);
        }
        if (c >= '\u00C0' && c <= '\u00FF') {
            // Index is the offset from U+00C0: U+00E9 maps to 'E'.
            return BASE_LETTERS.charAt(c - '\u00C0');
        }
        return c;
    }

    public int charWidth(char c) {
        // One pixel of spacing follows every glyph.
        return glyph(c).width + 1;
    }

    public int stringWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += charWidth(s.charAt(i));
        }
        return width;
    }

    public int fontHeight() {
        // The height is taken from glyph 'A' (index 33), so a font needs at least 34 glyphs.
        return font['A' - ' '].height + 2;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // HCENTER wins when both HCENTER and RIGHT are set.
            x -= stringWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        for (int i = 0; i < s.length(); i++) {
            glyph(s.charAt(i)).draw(g, x, y, 0);
            x += charWidth(s.charAt(i));
        }
    }

    public void drawChar(Graphics g, char c, int x, int y, int anchor) {
        drawString(g, String.valueOf(c), x, y, anchor);
    }

    public void finishText(Graphics g) {
    }

    // ---------------------------------------------------------------- texts

    /**
     * A text table: UTF-8 lines, line n is text n; a backslash and 'n' stand for a line break.
     */
    public void loadTexts(int id) {
        try {
            String all = new String(loadResource(id), "UTF-8");
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < all.length(); i++) {
                char c = all.charAt(i);
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c == '\\' && i + 1 < all.length() && all.charAt(i + 1) == 'n') {
                    line.append('\n');
                    // Skips the 'n' so the pair yields a single line break.
                    i++;
                } else {
                    line.append(c);
                }
            }
            // The last line is kept even without a final newline; a final newline gives one extra
            // empty text.
            lines.addElement(line.toString());
            texts = new String[lines.size()];
            lines.copyInto(texts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Text ids are unsigned bytes: the tables store them as signed ones. */
    public String getText(int id) {
        // A stored byte of -56 becomes text 200.
        id &= 255;
        // Ids past the end of the table read as an empty string.
        return id < texts.length ? texts[id] : "";
    }

    public String getInfoText(int id) {
        return getText(id);
    }

    /**
     * Called once the language's main texts are loaded: its category names are texts 173 to 180.
     */
    public void setLanguage(int language) {
        categoryList = new Vector();
        for (int id = 173; id <= 180; id++) {
            categoryList.addElement(getText(id));
        }
    }

    // ---------------------------------------------------------------- drawing

    public void drawTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Vertical gradient from c1 (top) to c2; a height of 0 or less reaches the bottom of the clip.
     */
    public void fillGradient(Graphics g, int x, int y, int width, int height, int c1, int c2) {
        if (height <= 0) {
            // With a clip from 0 of height 160 and y 40, the gradient covers 120 rows.
            height = g.getClipY() + g.getClipHeight() - y;
        }
        for (int row = 0; row < height; row++) {
            // The weight runs from 0 on the first row to below 256 on the last: a height of 4
            // gives 0, 64, 128, 192.
            g.setColor(WheelGameScreen.blendColor(c2, c1, row * 256 / height));
            g.fillRect(x, y + row, width, 1);
        }
    }
}
