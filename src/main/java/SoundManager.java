/**
 * Manages a fixed set of sound slots, each holding a SoundPlayer built from loaded resource data,
 * with a per-slot priority and loop count. Callers ask for a slot with queue, which only records
 * it as pending unless priority rules reject it. run then stops the active slot, reloads the
 * pending one and restarts it, all under this object's lock. stopCurrent and unload clear the
 * pending and active indices, and shutdown unloads every slot once. Slot 8 also sets the static
 * playing flag and startTime, which onStateChanged and stopCurrent clear only after more than 7000
 * ms.
 */
public final class SoundManager implements Runnable {

    /**
     * Static, so shared by all instances; set when run starts slot 8, and cleared when run starts
     * any other slot or when slot 8 stops after more than 7000 ms.
     */
    public static boolean playing = false;
    public int currentSound = -1;
    public long startTime = 0;
    private Loader owner;
    private int slotCount;
    private SoundPlayer[] players;
    private int[] priorities;
    private int[] loopCounts;
    private int pendingSound,  // player (slot) preparado para ser ativado
            activeSound;  // player (slot) ativo
    private volatile boolean stopped;       // flag indicando que o gerenciador foi encerrado

    public final synchronized void shutdown() {
        if (stopped == false) {
            stopped = true;
            // Passing -1 makes unload walk every slot, stopping playback first.
            unload(-1);
        }
    }

    public final boolean isEnabled() {
        owner.syncSettings(false);

        if (stopped || owner.soundEnabled == false) {
            return false;
        }

        return true;
    }

    public final void setEnabled(boolean enabled) {
        if (isEnabled() != enabled) {
            // Runs only when the requested value differs from isEnabled, which also reports false
            // after shutdown; any playing sound is stopped before the flag changes.
            stopCurrent();
            owner.soundEnabled = enabled;
            owner.syncSettings(true);
        }
    }

    public final synchronized void run() {
        int sndIdx;

        // Does nothing unless sound is enabled and queue has left a pending slot (pendingSound at
        // least 0).
        if (isEnabled() && (sndIdx = pendingSound) >= 0) {
            if (activeSound >= 0) {
                stopCurrent();
            }
            // The pending slot is reloaded from its resource before playing: slot 8 reads resource
            // 2051, and any other slot n reads 3105 + n (slot 2 reads 3107), always with loop
            // count 1 and priority 0.
            unload(sndIdx);
            loadSound(sndIdx, (sndIdx == 8 ? 2051 : 3105 + sndIdx), 1, 0);

            activeSound = sndIdx;
            pendingSound = -1;

            players[sndIdx].restart(loopCounts[sndIdx]);

            try {
                // The half-second pause holds the lock, so queue and the other synchronized calls
                // wait until it ends.
                Thread.sleep(500);
            } catch (Exception e) {
            }
            currentSound = sndIdx;
            if (currentSound == 8) {

                playing = true;

                startTime = System.currentTimeMillis();
                return;
            }
            playing = false;
        }
    }

    public final synchronized void loadSound(int index, int resourceId, int loopCount, int priority) {
        if (stopped) {
            return;
        }

        if (players[index] != null) {
            unload(index);
        }

        byte[] data = owner.loadResource(resourceId);

        // The second argument is 5 when resourceFlags at the low ten bits of the id equals 1,
        // otherwise 1; for id 3107 the index is 3107 & 1023 = 35, and for 2051 it is 3.
        players[index] = new SoundPlayer(data, owner.resourceFlags[resourceId & 1023] != 1 ? 1 : 5);
        players[index].listener = this;
        // A count of -1 is stored as 0, and SoundPlayer.restart maps 0 to -1, so both end up as
        // the same count on the player.
        loopCounts[index] = (loopCount == -1 ? 0 : loopCount);
        priorities[index] = priority;
    }

    public final synchronized void unload(int index) {
        // -1 means every slot from 0 to slotCount - 1.
        if (index == -1) {
            for (int i = 0; i < slotCount; ++i) {
                unload(i);
            }
            return;
        }

        // Stopping first resets both indices, so a released slot is left neither pending nor
        // active.
        if (activeSound == index || pendingSound == index) {
            stopCurrent();
        }

        if (players[index] != null) {
            players[index].release();
        }
        players[index] = null;
    }

    public final synchronized void queue(int index) {
        try {
            // The 100 ms pause runs while the lock is held, so run and the other synchronized
            // calls are blocked meanwhile.
            Thread.sleep(100);
        } catch (Exception e) {
        }
        // Rejected when sound is off, the slot is empty, or the slot already pending has strictly
        // higher priority; an equal priority lets the newer request take its place.
        if (!isEnabled() || players[index] == null || (pendingSound >= 0 && priorities[pendingSound] > priorities[index])) {
            return;
        }

        // An active slot whose player is started (state code 0) blocks requests of lower priority:
        // with active priority 2, a request of priority 1 is dropped but one of priority 2 is
        // kept.
        if (activeSound >= 0 && players[activeSound] != null && SoundPlayer.getPlayerState() == 0 && priorities[index] < priorities[activeSound]) {
            return;
        }

        // Only records the slot; run does the actual stop, reload and start.
        pendingSound = index;
    }

    public final synchronized void stopCurrent() {
        if (activeSound >= 0 && players[activeSound] != null) {
            players[activeSound].stopPlayback();
            // For slot 8 the playing flag is cleared only if more than 7000 ms have passed since
            // run started it.
            if (currentSound == 8 && System.currentTimeMillis() - startTime > 7000) {
                playing = false;
            }
        }

        pendingSound = -1;
        activeSound = -1;
    }

    public SoundManager(Loader owner, int slotCount) {
        this.owner = owner;
        // -1 in both indices means no pending and no active slot.
        this.pendingSound = -1;
        this.activeSound = -1;
        this.slotCount = slotCount;
        this.players = new SoundPlayer[slotCount];
        this.priorities = new int[slotCount];
        this.loopCounts = new int[slotCount];
        owner.soundManager = this;
    }

    /**
     * Called from SoundPlayer.playerUpdate; state 1 follows a STOPPED or END_OF_MEDIA event, and
     * for slot 8 it clears playing only after 7000 ms.
     */
    public final void onStateChanged(int state) {
        System.out.println("sndstate = " + state);
        if (state == 1) {
            if (currentSound == 8) {
                if (System.currentTimeMillis() - startTime > 7000) {
                    playing = false;
                }
            }
        }
    }

    /**
     * Stops the slot that run started last, without resetting activeSound or pendingSound as
     * stopCurrent does.
     */
    public final void stopLatest() {
        System.out.println("latsSnd: " + currentSound);
        if (currentSound == -1) {
            return;
        }
        if (players[currentSound] != null) {
            players[currentSound].stopPlayback();
        }
    }
}
