import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Wraps one MMAPI Player created from an in-memory byte array, choosing its content type from
 * header bytes. The static activePlayer tracks the player started most recently by any instance,
 * so startPlayback can stop and deallocate the previous one before starting its own, and
 * getPlayerState reports on it. restart rewinds and sets the loop count, stopPlayback stops, and
 * release stops and closes. Player events update an internal state code (0 started, 1 stopped, 3
 * closed) and are forwarded to the owning SoundManager.
 */
public final class SoundPlayer implements PlayerListener {

    /**
     * Shared by every instance; holds the player that startPlayback last started.
     */
    public static Player activePlayer = null;
    private byte[] data;
    private int state;
    private Player player;
    private int loopCount;
    /**
     * When nonzero, startPlayback plays a tone with Manager.playTone instead of using the player;
     * the constructor sets it to 0.
     */
    private int toneNote;
    private int toneDuration;
    SoundManager listener;
    private static final int[][] toneTable = new int[][]{
        {28, 21},
        {31, 23},
        {33, 24},
        {37, 26},
        {41, 28},
        {44, 29},
        {49, 31},
        {55, 33},
        {62, 35},
        {65, 36},
        {73, 38},
        {82, 40},
        {87, 41},
        {98, 43},
        {110, 45},
        {123, 47},
        {131, 48},
        {147, 50},
        {165, 52},
        {175, 53},
        {196, 55},
        {220, 57},
        {247, 59},
        {262, 60},
        {294, 62},
        {330, 64},
        {349, 65},
        {392, 67},
        {440, 69},
        {494, 71},
        {523, 72},
        {587, 74},
        {659, 76},
        {698, 77},
        {784, 79},
        {880, 81},
        {988, 83},
        {1047, 84},
        {1175, 86},
        {1319, 88},
        {1397, 89},
        {1568, 91},
        {1760, 93},
        {1976, 95},
        {2093, 96},
        {2349, 98},
        {2637, 100},
        {2793, 101},
        {3136, 103},
        {3520, 105},
        {3951, 107},
        {4186, 108}
    };

    public SoundPlayer(byte[] data, int toneDuration)
    {
        this.data = null;
        // The state is 3 until setData has tried to build the player, after which it is 1 even if
        // creation failed.
        this.state = 3;
        this.loopCount = 1;
        this.toneNote = 0;

        setData(data);
    }

    private void createPlayer() {
        try {
            // The content type is chosen from the header bytes before the array is wrapped in a
            // stream.
            String dataType = detectMimeType(this.data);

            ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
            // Only realize happens here; prefetch is left to startPlayback when it switches
            // players.
            this.player = Manager.createPlayer(bais, dataType);
            this.player.addPlayerListener(this);
            this.player.realize();

            this.player.setLoopCount(1);

            bais.close();

        } catch (Exception e) {
            // On failure the message is printed, and if the player was never assigned,
            // startPlayback calls createPlayer again.
            System.out.println(e.toString());
            return;
        }
    }

    /**
     * Each check compares single header bytes; any header that matches none of them, including a
     * RIFF file of another kind, falls back to audio/midi. An empty array throws here, and
     * createPlayer catches it.
     */
    private static String detectMimeType(byte[] data) {
        int len;

        if (data[0] == 82) // RIFF
        {
            switch (data[8]) {
                case 87: // WAVE
                    return "audio/x-wav";

                case 81: // QCEL
                    return "audio/vnd.qcelp";
            }

        } else if (data[0] == 77 && data[1] == 84) {
            return "audio/midi"; // MThd
        } else if (data[0] == 35) {
            return "audio/amr";
        } else if ((data[0] == 77 && data[1] == 77)) // MMMm
        {
            // In the MMMm case the byte at offset 15 is a length, and the three tag bytes checked
            // start 16 bytes past it; a value of 20 makes the check read offsets 36 to 38.
            len = data[15];

            if (data[(len += 16)] == 65 && data[len + 1] == 84 && data[len + 2] == 82) {
                return "audio/adpmc";
            } else if (data[len] == 77 && data[len + 1] == 84 && data[len + 2] == 82) // MTR
            {
                return "audio/adpmc";
            } else if (data[len] == 77 && data[len + 1] == 77 && data[len + 2] == 77) {
                return "audio/smaf-phrase";
            }
        } else if ((data[0] & 0xFF) == 255) {
            return "audio/mp3";
        }

        return "audio/midi";
    }

    private void setData(byte[] data) throws IllegalArgumentException
    {
        this.data = data;
        createPlayer();
        this.state = 1;
    }

    public final synchronized void restart(int loopCount) throws IllegalArgumentException
    {
        try {
            // Rewinds only if not already at time 0; any error is printed and playback still
            // starts.
            if (this.player != null && this.player.getMediaTime() != 0) {
                this.player.setMediaTime(0);
            }
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        // Under the MMAPI rules, a loop count of -1 plays indefinitely.
        this.loopCount = (loopCount == 0) ? -1 : loopCount;  // -1 = infinito

        startPlayback();
    }

    private synchronized void startPlayback() {
        try {
            // Tone mode bypasses the player entirely, at volume 100.
            if (this.toneNote != 0) {
                Manager.playTone(this.toneNote, this.toneDuration, 100);
                return;
            }

            if (this.player == null) {
                createPlayer();
            }

            // Only one player plays at a time: a different, unclosed active player is stopped and
            // deallocated, and this one is prefetched before it starts.
            if (activePlayer != null && activePlayer != this.player) {
                if (activePlayer.getState() != Player.CLOSED) {
                    activePlayer.stop();
                    activePlayer.deallocate();
                }
                this.player.prefetch();
            }

            activePlayer = this.player;

            // Under MMAPI, setLoopCount is not allowed on a started or closed player, so the count
            // is applied only in other states.
            if (this.player.getState() != Player.STARTED && this.player.getState() != Player.CLOSED) {
                this.player.setLoopCount(this.loopCount);
            }

            if (this.player.getState() != Player.CLOSED) {
                this.player.start();
            }

            // State 0 is set right after start, before the STARTED event arrives and sets it
            // again.
            this.state = 0;

        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public final synchronized void stopPlayback() {
        try {
            // tenta parar o som
            if (this.toneNote == 0 && this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.stop();
                this.state = 1;
            }
        } catch (MediaException e) {
            System.out.println(e.toString());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Maps the static active player's state to the codes used here: started gives 0, prefetched
     * gives 1, and any other state or no player gives 3.
     */
    public static int getPlayerState() {
        if (activePlayer != null) {
            switch (activePlayer.getState()) {
                case Player.CLOSED: // 0
                case Player.UNREALIZED: // 100
                case Player.REALIZED: // 200
                    return 3;

                case Player.PREFETCHED: // 300
                    return 1;

                case Player.STARTED: // 400
                    return 0;
            }
        }

        return 3;
    }

    public final void release() {
        try {
            // tenta parar o som
            if (this.toneNote == 0 && this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.stop();
            }
        } catch (MediaException e) {
            System.out.println(e.toString());
        }

        try {
            // Close is attempted even if stopping failed.
            this.player.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }

        this.state = 3;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Events are compared with == against the PlayerListener constants; any other event leaves
        // the state unchanged but is still forwarded.
        if (event == PlayerListener.STARTED) {
            this.state = 0;
        } else if (event == PlayerListener.STOPPED
                || event == PlayerListener.END_OF_MEDIA) {
            this.state = 1;
        } else if (event == PlayerListener.CLOSED) {
            this.state = 3;
        }

        if (this.listener != null) {
            this.listener.onStateChanged(this.state);
        }
    }
}
