package com.garlemex.sdk.player.impl;

import java.io.IOException;

/** The header of a WAV file of linear PCM: its format and where its samples lie. */
public final class WavHeader {

    public final int channels;
    public final int sampleRate;
    public final int bitsPerSample;
    public final int dataOffset;
    public final long dataSize;

    public WavHeader(final int channels, final int sampleRate, final int bitsPerSample, final int dataOffset,
            final long dataSize) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.dataOffset = dataOffset;
        this.dataSize = dataSize;
    }

    /** @return the bytes of one frame (one sample of each channel). */
    public int frameSize() {
        // Example: 2 channels of 16 bits give 4 bytes.
        return channels * bitsPerSample / 8;
    }

    /** @return the duration of the samples in milliseconds. */
    public long durationMs() {
        // Dividing by the frame size first drops a trailing partial frame. Example: 176400 bytes,
        // 4-byte frames, 44100 Hz give 44100 frames, so 1000 ms. A zero frame size or rate would
        // throw.
        return dataSize / frameSize() * 1000 / sampleRate;
    }

    /** @return the offset in the file of the frame at the given time. */
    public long offsetOf(final long positionMs) {
        // Multiplying by the rate before dividing by 1000 keeps the result on a frame boundary.
        // Example: 1500 ms at 44100 Hz with 4-byte frames and a data offset of 44 gives 44 + 66150
        // * 4 = 264644.
        return dataOffset + positionMs * sampleRate / 1000 * frameSize();
    }

    /**
     * Reads the header from the first bytes of a file.
     *
     * @return the header, or null if the bytes don't hold all of it yet.
     * @throws IOException if the bytes are no WAV file of 8 or 16 bit PCM.
     */
    public static WavHeader parse(final byte[] b, final int length) throws IOException {
        // The 12-byte RIFF/WAVE preamble is not complete yet: wait for more bytes.
        if (length < 12) {
            return null;
        }
        if (!"RIFF".equals(new String(b, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(b, 8, 4, "US-ASCII"))) {
            throw new IOException("The stream is no WAV file");
        }
        int channels = 0;
        int sampleRate = 0;
        int bits = 0;
        int pos = 12;
        // Each chunk starts with an 8-byte header: a 4-letter id, then a little-endian size.
        while (pos + 8 <= length) {
            final String id = new String(b, pos, 4, "US-ASCII");
            // The size is unsigned 32 bit, so it is masked to a long.
            final long size = le(b, pos + 4, 4) & 0xFFFFFFFFL;
            if ("fmt ".equals(id)) {
                // The fmt fields read run up to pos + 24.
                if (pos + 24 > length) {
                    return null;
                }
                // Format tag 1 is linear PCM.
                if (le(b, pos + 8, 2) != 1) {
                    throw new IOException("The WAV file holds no linear PCM");
                }
                channels = le(b, pos + 10, 2);
                sampleRate = le(b, pos + 12, 4);
                bits = le(b, pos + 22, 2);
                if ((bits != 8 && bits != 16) || channels < 1 || channels > 2 || sampleRate <= 0) {
                    throw new IOException("Unsupported WAV format: " + channels + " channels, " + bits + " bits");
                }
            } else if ("data".equals(id)) {
                // The format must come before the data chunk, or the samples cannot be read.
                if (channels == 0) {
                    throw new IOException("The WAV file has no format before its samples");
                }
                // Only the data chunk's header is needed; its samples may not have arrived yet.
                return new WavHeader(channels, sampleRate, bits, pos + 8, size);
            }
            // Chunks are padded to an even length. Example: a chunk of size 3 at pos 12 leads to
            // the next one at 24.
            pos += 8 + size + (size & 1);
        }
        // The bytes end before a data chunk: wait for more.
        return null;
    }

    private static int le(final byte[] b, final int offset, final int count) {
        int value = 0;
        // Little-endian: the last byte ends up highest. Four bytes may give a negative int, which
        // callers mask.
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (b[offset + i] & 0xFF);
        }
        return value;
    }
}
