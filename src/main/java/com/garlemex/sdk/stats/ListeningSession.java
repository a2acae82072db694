package com.garlemex.sdk.stats;

import com.garlemex.sdk.player.impl.StreamRights;

/** The time a track was listened to, from the start of its stream. */
public final class ListeningSession {

    public final long startPosition;
    public final StreamRights.StreamMode mode;
    public final StreamRights.StreamInfo info;
    /**
     * The sum of the positive times added. Zero adds nothing either.
     */
    public long listeningTime;

    public ListeningSession(final long startPosition, final StreamRights.StreamMode mode,
            final StreamRights.StreamInfo info) {
        this.startPosition = startPosition;
        this.mode = mode;
        this.info = info;
    }

    /** Adds the time played since the last progress; a move backward adds nothing. */
    public void addListeningTime(final long time) {
        if (time > 0) {
            listeningTime += time;
        }
    }

    /** @return the time listened, in milliseconds. */
    public long getListeningTime() {
        return listeningTime;
    }
}
