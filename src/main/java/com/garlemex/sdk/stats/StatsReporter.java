package com.garlemex.sdk.stats;

import com.garlemex.sdk.log.ILogSender;
import com.garlemex.sdk.log.LogRecord;
import com.garlemex.sdk.player.impl.PlayerLogging;

/** Reports the listening sessions of a player to the service (log/listen) through a log sender. */
public final class StatsReporter {

    public final ILogSender logSender;

    public StatsReporter(final ILogSender logSender) {
        this.logSender = logSender;
    }

    public void start() {
        logSender.start();
    }

    public void stop() {
        logSender.shutdown();
    }

    /** Queues the record of a session: the track, how it was played and for how long. */
    public void report(final ListeningSession session) {
        // A RADIO session is logged as radio; any other mode is logged as on demand.
        final LogRecord record = new LogRecord(session.info.getSongId(), PlayerLogging.modeOf(session.mode),
                session.info.isPreview());
        // The time is read once here; time added to the session later is not in this record.
        record.addListeningTime(session.getListeningTime());
        logSender.addRecord(record);
    }
}
