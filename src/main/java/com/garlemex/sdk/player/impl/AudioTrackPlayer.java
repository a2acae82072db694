/*
 * Plays a WAV file, possibly still being written, through an AudioTrack, on a thread started by
 * each play call. Each run reads the header first. It then writes chunks of progressInterval
 * milliseconds, waits while the file is too short, and sleeps until the device clock catches up,
 * updating position after each chunk. A generation counter ties each run to the call that started
 * it. halt, used by init, pause, stop and seek, bumps that counter, so an old thread stops at its
 * next check and the events it posts to the handler are dropped.
 */
package com.garlemex.sdk.player.impl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The native player: plays the WAV file a stream buffers through the device's audio output
 * ({@link AudioTrack}), at the pace of the device's clock, from its own thread. Progress and errors
 * are given on the thread of the handler it is built with.
 */
public final class AudioTrackPlayer extends NativePlayerDispatcher implements NativePlayer {

    /** The one format of the streams: a WAV file of linear PCM. */
    public static final int FORMAT_WAV = 1;

    private static final AtomicInteger IDS = new AtomicInteger();

    public final int id = IDS.incrementAndGet();
    public final int uniquePlayerId = new Random().nextInt(Integer.MAX_VALUE);
    public final Handler handler;
    /**
     * The volatile fields are written by callers and read by the playback thread without a lock.
     */
    public volatile String filePath;
    public volatile long trackLength;
    public volatile long headerLength;
    public volatile long position;
    /**
     * Milliseconds between progress events, and also the span of audio each chunk writes.
     */
    public volatile long progressInterval = 100;
    public volatile boolean playing;
    /**
     * Run number: a thread keeps going only while this matches the value captured when it started.
     */
    public volatile int generation;
    public float leftVolume = 1f;
    public float rightVolume = 1f;
    public AudioTrack audioTrack;
    /**
     * Format the current AudioTrack was built for; a header that differs forces a new one.
     */
    public WavHeader trackFormat;

    public AudioTrackPlayer(final Handler handler) {
        this.handler = handler;
    }

    @Override
    public synchronized void init(final long position, final int formatId, final int streamOffset) {
        // Only FORMAT_WAV is accepted. Any run is then halted, a negative position clamps to 0,
        // and both lengths are forgotten.
        if (formatId != FORMAT_WAV) {
            throw new IllegalStateException("Unsupported stream format " + formatId);
        }
        halt();
        this.position = Math.max(0, position);
        this.trackLength = 0;
        this.headerLength = 0;
    }

    @Override
    public void setFilePath(final String path) {
        this.filePath = path;
    }

    @Override
    public void setTrackLength(final long length) {
        this.trackLength = length;
    }

    @Override
    public synchronized void play() {
        // A second play while a run is live does nothing; otherwise a new thread gets a fresh run
        // number.
        if (playing) {
            return;
        }
        playing = true;
        final int run = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                playFile(run);
            }
        }, "AudioTrackPlayer-" + id).start();
    }

    @Override
    public synchronized void pause() {
        // Halting keeps position, so the next play resumes from the last finished chunk.
        halt();
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    @Override
    public synchronized void stop() {
        halt();
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.flush();
        }
        position = 0;
    }

    @Override
    public synchronized void release() {
        stop();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public synchronized void seek(final long seek) {
        final boolean wasPlaying = playing;
        halt();
        // Clamped to [0, duration]. With 180000 ms known, 5000 stays 5000 and -20 becomes 0. While
        // the duration is still 0, every seek lands on 0.
        position = Math.max(0, Math.min(seek, getTrackDuration()));
        if (wasPlaying) {
            play();
        }
    }

    @Override
    public synchronized boolean setStereoVolume(final float left, final float right) {
        leftVolume = left;
        rightVolume = right;
        // Without an AudioTrack it reports success; the stored volumes are applied when one is
        // built.
        return audioTrack == null || audioTrack.setStereoVolume(left, right) == AudioTrack.SUCCESS;
    }

    @Override
    public synchronized int getAudioSessionId() {
        return audioTrack == null ? 0 : audioTrack.getAudioSessionId();
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getTrackDuration() {
        // A length set by setTrackLength wins; otherwise the one from the WAV header is used, and
        // 0 before either is known.
        return trackLength > 0 ? trackLength : headerLength;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getUniquePlayerId() {
        return uniquePlayerId;
    }

    @Override
    public void setPlayerProgressInterval(final long interval) {
        // Floored at 10 ms, so a chunk never spans zero time and the loop cannot spin without
        // writing.
        progressInterval = Math.max(10, interval);
    }

    /** Ends the current playback run, if any; its pending events are dropped. */
    private void halt() {
        playing = false;
        generation++;
    }

    private boolean running(final int run) {
        return playing && generation == run;
    }

    /** One playback run: from the current position to the end of the file or until halted. */
    private void playFile(final int run) {
        try {
            final String path = filePath;
            if (path == null) {
                throw new IOException("No audio to play");
            }
            final File file = new File(path);
            final WavHeader header = readHeader(file, run);
            if (header == null) {
                return;
            }
            headerLength = header.durationMs();
            final long end = getTrackDuration();
            final AudioTrack track = openTrack(header);
            // A run starting at or past the end restarts from 0.
            if (position >= end) {
                position = 0;
            }
            final long startPosition = position;
            // Pacing counts from this run's start: the chunk ending at to must not finish before
            // to - startPosition ms have passed.
            final long startClock = SystemClock.uptimeMillis();
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                while (running(run)) {
                    final long from = position;
                    // Each chunk is cut at the end: from 1000, with end 1050 and interval 100, it
                    // covers 1000 to 1050.
                    final long to = Math.min(end, from + progressInterval);
                    final long fromOffset = header.offsetOf(from);
                    final int length = (int) (header.offsetOf(to) - fromOffset);
                    // wait for the buffer to hold the samples (the player pauses us while it is behind)
                    if (in.length() < fromOffset + length) {
                        Thread.sleep(10);
                        continue;
                    }
                    final byte[] samples = new byte[length];
                    in.seek(fromOffset);
                    in.readFully(samples);
                    track.write(samples, 0, length);
                    // the device plays at its clock's pace
                    while (running(run) && SystemClock.uptimeMillis() - startClock < to - startPosition) {
                        // With startPosition 1000 and to 1300, this sleeps until 300 ms have
                        // passed since startClock.
                        Thread.sleep(5);
                    }
                    // A halt during the wait returns before position moves, so position stays at
                    // the previous chunk's end.
                    if (!running(run)) {
                        return;
                    }
                    position = to;
                    postProgress(run, to);
                    // At the end the track is stopped under the lock, and only if no halt or new
                    // run has come since.
                    if (to >= end) {
                        synchronized (this) {
                            if (running(run)) {
                                playing = false;
                                track.stop();
                            }
                        }
                        return;
                    }
                }
            }
        } catch (final IOException | RuntimeException e) {
            // Errors go to the handler's thread and are dropped if a halt or a new run came first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (generation == run) {
                        notifyError(e);
                    }
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Polls every 10 ms until the file exists and its first 4096 bytes parse as a header; returns
     * null once halted. A read of -1 on an empty file is passed as length 0.
     */
    private WavHeader readHeader(final File file, final int run) throws IOException, InterruptedException {
        final byte[] head = new byte[4096];
        while (running(run)) {
            if (file.exists()) {
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    final int length = in.read(head);
                    final WavHeader header = WavHeader.parse(head, Math.max(0, length));
                    if (header != null) {
                        return header;
                    }
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    private synchronized AudioTrack openTrack(final WavHeader header) {
        // The existing AudioTrack is reused when rate, channels and sample size all match the last
        // header.
        if (audioTrack == null || trackFormat == null || trackFormat.sampleRate != header.sampleRate
                || trackFormat.channels != header.channels || trackFormat.bitsPerSample != header.bitsPerSample) {
            if (audioTrack != null) {
                audioTrack.release();
            }
            // One channel maps to mono and any other count to stereo; 8 bits map to 8-bit PCM and
            // any other size to 16-bit.
            final int channelConfig = header.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            final int encoding = header.bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
            // Takes the platform minimum or a quarter second of audio, whichever is larger: 44100
            // Hz with a 4-byte frame gives 44100 bytes.
            final int bufferSize = Math.max(AudioTrack.getMinBufferSize(header.sampleRate, channelConfig, encoding),
                    header.sampleRate * header.frameSize() / 4);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, header.sampleRate, channelConfig, encoding,
                    bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(leftVolume, rightVolume);
            trackFormat = header;
        }
        audioTrack.play();
        return audioTrack;
    }

    private void postProgress(final int run, final long at) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Dropped when the run is no longer current, so no progress arrives after a halt.
                if (generation == run) {
                    notifyProgress(at);
                }
            }
        });
    }
}
