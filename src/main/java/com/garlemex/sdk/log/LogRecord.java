/*
 * Holds one listen for logging: the song id, playback mode and preview flag are fixed at
 * construction, and a listening time grows as playback time is added. LogSender reads the id, mode
 * and preview flag to build the encoded record it uploads.
 */
package com.garlemex.sdk.log;

import com.garlemex.sdk.player.impl.PlayerLogging;

public final class LogRecord {

    public final long songId;
    public final boolean preview;
    public final PlayerLogging.Mode mode;
    /**
     * Starts at zero, and addListeningTime only ever adds to it.
     */
    public long listeningTime;

    public LogRecord(final long songId, final PlayerLogging.Mode mode, final boolean preview) {
        super();
        this.songId = songId;
        this.mode = mode;
        this.preview = preview;
    }

    public final long getSongId() {
        return this.songId;
    }

    public final void addListeningTime(final long time) {
        // Zero or negative times are ignored, so adding 500 and then -200 leaves 500.
        if (time > 0) {
            this.listeningTime += time;
        }
    }

    public final PlayerLogging.Mode getMode() {
        return this.mode;
    }

    public final boolean isPreview() {
        return this.preview;
    }

    public final long getListeningTime() {
        return this.listeningTime;
    }

    @Override
    public final String toString() {
        return "LogRecord [" + "songId=" + this.songId + ", listeningTime=" + this.listeningTime
                + ", mode=" + this.mode + ", preview=" + this.preview + "]";
    }
}
