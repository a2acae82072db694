/*
 * Uploads listen records one at a time on its own thread. addRecord appends to a queue and wakes
 * the thread; run peeks at the head, tries to send it, and then removes it whether or not the send
 * succeeded. Failed sends pause on a separate lock, which shutdown also wakes, so the thread can
 * stop without waiting out a delay. Each record is sent as song id, mode and preview flag, XORed
 * with the current token and passed through ByteEncoder.
 */
package com.garlemex.sdk.log;

import android.os.Bundle;

import com.garlemex.sdk.network.codec.ByteEncoder;
import com.garlemex.sdk.network.connect.IDeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

public final class LogSender extends Thread implements ILogSender {

    private static final long FAILURE_DELAY = 2000;
    private static final int MAX_RETRIES = 3;
    private static final long TIME_OUT_DELAY = 20000;
    public final Queue<LogRecord> queue = new LinkedList<LogRecord>();
    public final IDeezerConnect deezerConnect;
    public final Object lock = new Object();
    public boolean stopped;
    /**
     * Counts failed attempts for the record being sent; it is reset for each new record and raised
     * only by request errors in onSendFailure.
     */
    public int failureCount;

    public LogSender(final IDeezerConnect deezerConnect) {
        super();
        this.deezerConnect = deezerConnect;
    }

    @Override
    public final void run() {
        while (!this.stopped) {
            // takeNextRecord blocks until a record is queued, and it returns null only after
            // shutdown.
            final LogRecord record = this.takeNextRecord();
            if (record != null) {
                this.failureCount = 0;
                boolean sent = false;
                // Retries until a non-null response, a shutdown, or three counted failures, each
                // of which waits 2000 ms before the next attempt.
                while (!this.stopped && !sent && this.failureCount < MAX_RETRIES) {
                    if (this.sendRecord(record) != null) {
                        sent = true;
                    }
                }
                // The record was only peeked, so it is removed here once the attempts end, whether
                // they succeeded or not.
                synchronized (this.queue) {
                    this.queue.poll();
                }
                // After giving up, run waits the longer 20000 ms before taking the next record, so
                // a record that fails three times holds the thread for about 26 seconds plus
                // request time.
                if (!this.stopped && this.failureCount >= MAX_RETRIES) {
                    this.onSendFailure(record, new TimeoutException());
                }
            }
        }
    }

    @Override
    public final void addRecord(final LogRecord record) {
        synchronized (this.queue) {
            this.queue.add(record);
            this.queue.notifyAll();
        }
    }

    @Override
    public final void shutdown() {
        // Pending records are discarded before the flag is set, so nothing left in the queue is
        // sent.
        synchronized (this.queue) {
            this.queue.clear();
        }
        this.stopped = true;
        // Wakes run if it is blocked in takeNextRecord waiting for a record.
        synchronized (this.queue) {
            this.queue.notifyAll();
        }
        // Wakes run if it is pausing in onSendFailure.
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * Only non-timeout errors count toward MAX_RETRIES; the timeout case is run's give-up signal
     * and only waits longer.
     */
    private void onSendFailure(final LogRecord record, final Exception e) {
        long sleepDelay;
        StringBuilder msg;
        if (!(e instanceof TimeoutException)) {
            this.failureCount++;
            sleepDelay = FAILURE_DELAY;
            msg = new StringBuilder("Error while sending log record : ");
        } else {
            sleepDelay = TIME_OUT_DELAY;
            msg = new StringBuilder("Too many sending retries failure for log record : ");
        }
        msg.append(record);
        // Waits on lock rather than sleeping, so shutdown can cut the delay short; an interrupt
        // also ends the wait early.
        synchronized (this.lock) {
            try {
                this.lock.wait(sleepDelay);
            } catch (InterruptedException e1) {
            }
        }
    }

    private LogRecord takeNextRecord() {
        LogRecord record;
        synchronized (this.queue) {
            // Loops because wait can return before any record arrives.
            while (this.queue.isEmpty() && !this.stopped) {
                try {
                    this.queue.wait();
                } catch (InterruptedException e) {
                }
            }
            if (!this.stopped) {
                // Uses peek, not poll, so the record stays at the head until run has finished with
                // it.
                record = this.queue.peek();
            } else {
                record = null;
            }
        }
        return record;
    }

    /**
     * Returns the response text, or null when the request threw, in which case onSendFailure has
     * already counted the failure and waited.
     */
    private String sendRecord(final LogRecord record) {
        final Bundle params = new Bundle();
        params.putString("track", this.encodeRecord(record));
        params.putString("app_id", this.deezerConnect.getAppId());
        final DeezerRequest request = new DeezerRequest("log/listen", params);
        String result = null;
        try {
            result = this.deezerConnect.requestSync(request);
        } catch (IOException | DeezerError e) {
            this.onSendFailure(record, e);
        }
        return result;
    }

    private String encodeRecord(final LogRecord record) {
        // The plain form is the song id, the mode value and 1 or 0 for preview, separated by bars,
        // for example 42|<mode>|1.
        final String log = String.valueOf(record.getSongId()) + '|' + record.getMode().getValue()
                + '|' + (record.isPreview() ? 1 : 0);
        // Falls back to the radio token when there is no access token.
        String token = this.deezerConnect.getAccessToken();
        if (token == null) {
            token = this.deezerConnect.getRadioToken();
        }
        // the record is XORed with the user's token before encoding
        final int len = token == null ? 0 : Math.min(token.length(), log.length());
        final byte[] bytes = new byte[len];
        for (int i = 0; i < len; ++i) {
            bytes[i] = (byte) (token.charAt(i) ^ log.charAt(i));
        }
        return ByteEncoder.encode(bytes);
    }
}
