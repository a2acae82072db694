package com.garlemex.sdk.player.impl;

/** Loads the key that asks the service for the stream of the player's track (see {@link PayloadEncoder}). */
public final class StreamLoader {

    public final PayloadEncoder payloadEncoder;
    public final StreamRights streamRights;
    public final NativePlayer nativePlayer;

    public StreamLoader(final PayloadEncoder payloadEncoder, final StreamRights streamRights,
            final NativePlayer nativePlayer) {
        this.payloadEncoder = payloadEncoder;
        this.streamRights = streamRights;
        this.nativePlayer = nativePlayer;
    }

    /**
     * @param position where the playback starts, in milliseconds.
     * @param streamToken the stream token of the track.
     * @return the stream key, sent with the stream request.
     */
    public byte[] loadStreamKey(final long position, final String streamToken) throws StreamLoadingException {
        // The track is found by the player's id, not by streamToken, which only goes into the
        // payload and the message.
        final StreamRights.StreamInfo info = streamRights.getStreamInfo(nativePlayer.getId());
        if (info == null) {
            // No track was given to this player through newStreamToken.
            throw new StreamLoadingException("No track for the stream token " + streamToken, null);
        }
        try {
            return payloadEncoder.encrypt(info.getSongId(), streamToken);
        } catch (PayloadException e) {
            throw new StreamLoadingException("The stream key could not be made", e);
        }
    }
}
