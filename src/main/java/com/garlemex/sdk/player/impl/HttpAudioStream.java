/*
 * Downloads a track over HTTP into a temporary WAV file on a worker thread, reads its WAV header
 * from the first bytes to learn the track length, and reports start, progress, completion and
 * errors as buffer events. start() binds a Handler to the calling thread's looper, or to the main
 * looper, and then spawns the download thread. Every event is posted through that handler and
 * dropped if stopped is set by the time it runs. stop() sets the flag, aborts the request in
 * flight and deletes the file, and the download loop checks the flag before each read. start()
 * must come first, since handler is only set there.
 */
package com.garlemex.sdk.player.impl;

import android.os.Handler;
import android.os.Looper;

import com.garlemex.sdk.network.support.NetworkUtils;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Buffers the audio of a track (a WAV file) from its HTTP address into a file, on its own thread.
 * Buffer events are given on the thread that started the stream.
 */
public final class HttpAudioStream extends BufferEventDispatcher implements AudioStream {

    /** The request header that carries the stream key. */
    public static final String KEY_HEADER = "X-Stream-Key";

    public final HttpClient httpClient;
    public final URI uri;
    /**
     * When null, the request is sent without the key header.
     */
    public final byte[] encryptionKey;
    public final String userAgent;
    public final NetworkStateChecker networkStateChecker;
    public final File file;
    /**
     * Written by stop() on the caller's thread and read by the download thread and the handler
     * thread, hence volatile.
     */
    public volatile boolean stopped;
    /**
     * Stays 0 until the WAV header is parsed, then holds the header's duration in milliseconds.
     */
    public volatile long trackLength;
    /**
     * Set before execute so that stop() can abort a request that is already in flight; null until
     * then.
     */
    public volatile HttpGet request;
    /**
     * Set in start() before the thread starts, and Thread.start makes that write visible to the
     * download thread.
     */
    public Handler handler;

    public HttpAudioStream(final HttpClient httpClient, final String url, final byte[] encryptionKey,
            final String userAgent, final NetworkStateChecker networkStateChecker) throws URISyntaxException {
        this.httpClient = httpClient;
        this.uri = new URI(url);
        this.encryptionKey = encryptionKey;
        this.userAgent = userAgent;
        this.networkStateChecker = networkStateChecker;
        // A random name per stream keeps two streams from writing to the same file.
        this.file = new File(System.getProperty("java.io.tmpdir"), "garlemex-" + UUID.randomUUID() + ".wav");
    }

    @Override
    public void start() {
        final Looper looper = Looper.myLooper();
        // On a thread without a looper, events arrive on the main thread instead.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "HttpAudioStream").start();
    }

    @Override
    public void stop() {
        // The flag is set before the abort, so the download thread, which then gets an IOException
        // from its read, finds stopped true and reports no error.
        stopped = true;
        final HttpGet get = request;
        if (get != null) {
            get.abort();
        }
        // The download thread may still hold the file open; its finally block deletes the file
        // again once it sees stopped.
        file.delete();
    }

    @Override
    public long getTrackLength() {
        return trackLength;
    }

    @Override
    public String getFilePath() {
        return file.getPath();
    }

    private void download() {
        HttpEntity entity = null;
        try {
            // A null checker skips this check; an unavailable network is reported as an ordinary
            // buffer error through the catch below.
            if (networkStateChecker != null && !networkStateChecker.isNetworkAvailable()) {
                throw new IOException("No network available to stream " + uri);
            }
            final HttpGet get = new HttpGet(uri);
            get.setHeader("User-Agent", userAgent);
            if (encryptionKey != null) {
                // The key is sent as hex text.
                get.setHeader(KEY_HEADER, NetworkUtils.toHex(encryptionKey));
            }
            // The request is stored before stopped is checked, so either stop() sees this request
            // and aborts it, or this check sees the flag; a stop can't slip between them.
            request = get;
            if (stopped) {
                return;
            }
            final HttpResponse response = httpClient.execute(get);
            entity = response.getEntity();
            final int status = response.getStatusLine().getStatusCode();
            // Any status but 200, or a response with no body, is an error, and the body text (if
            // any) goes into the message.
            if (status != 200 || entity == null) {
                throw new IOException("The stream " + uri + " answered " + status
                        + (entity == null ? "" : ": " + EntityUtils.toString(entity)));
            }
            // A negative length (unknown) disables progress events until the final 100.
            final long total = entity.getContentLength();
            postState(BufferState.STARTED, 0);
            // The whole header must fit in these first 4096 bytes.
            final byte[] head = new byte[4096];
            int headLength = 0;
            WavHeader header = null;
            long read = 0;
            final byte[] buffer = new byte[8192];
            // try-with-resources closes both streams before the finally below may delete the file.
            try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(file)) {
                int n;
                // stopped is checked before each read, so a stop ends the loop within one chunk;
                // an aborted request makes read throw instead.
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    out.flush();
                    read += n;
                    if (header == null) {
                        // The first bytes are also collected into head and parsed again after each
                        // chunk; one 8192-byte chunk fills head at once, but with 10-byte chunks
                        // parse returns null until the fmt and data chunk headers have both
                        // arrived.
                        final int copy = Math.min(n, head.length - headLength);
                        System.arraycopy(buffer, 0, head, headLength, copy);
                        headLength += copy;
                        // Bytes that are not WAV, or not 8 or 16 bit PCM, make parse throw, which
                        // ends the download as an error.
                        header = WavHeader.parse(head, headLength);
                        if (header == null && headLength == head.length) {
                            throw new IOException("The WAV header of " + uri + " is too long");
                        }
                        if (header != null) {
                            // E.g. 16-bit stereo at 44100 Hz with 1,764,000 data bytes: 4-byte
                            // frames, 441,000 frames, 10,000 ms.
                            trackLength = header.durationMs();
                        }
                    }
                    if (header != null && total > 0) {
                        // Counts all bytes, header included, capped at 100: 2,048,000 of 4,096,000
                        // bytes gives 50.0.
                        postProgress(Math.min(100d, read * 100d / total));
                    }
                }
            }
            // A stopped download ends silently; a finished one without a data chunk is an error,
            // so COMPLETED is posted only after a header was parsed.
            if (!stopped) {
                if (header == null) {
                    throw new IOException("The stream " + uri + " holds no audio");
                }
                postProgress(100d);
                postState(BufferState.COMPLETED, 100d);
            }
        } catch (final IOException | RuntimeException e) {
            // Checked here to avoid posting after a stop, and again on the handler thread because
            // stop() can run between the post and its delivery.
            if (!stopped) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            notifyBufferError(e, 0);
                        }
                    }
                });
            }
        } finally {
            try {
                // Releases the connection after success, error or stop alike.
                EntityUtils.consume(entity);
            } catch (IOException e) {
                // the connection is given back to the client anyway
            }
            // A stop leaves a partial file, which is deleted here once the stream is closed.
            if (stopped) {
                file.delete();
            }
        }
    }

    /**
     * As with every posted event, stopped is checked again on delivery, so listeners hear nothing
     * after stop().
     */
    private void postProgress(final double percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    notifyBufferProgress(percent);
                }
            }
        });
    }

    private void postState(final BufferState state, final double percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    notifyBufferStateChange(state, percent);
                }
            }
        });
    }
}
