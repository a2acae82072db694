package com.garlemex.sdk.player.impl;

/** Makes the payload that asks the service for the stream of a track. */
public interface PayloadEncoder {

    /**
     * StreamLoader passes the song id as track and the stream token as session.
     */
    byte[] encrypt(long track, String session) throws PayloadException;
}
