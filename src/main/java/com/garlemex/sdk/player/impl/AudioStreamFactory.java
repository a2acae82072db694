/*
 * Builds an AudioStream from a stream URL and key; malformed URLs throw URISyntaxException.
 */
package com.garlemex.sdk.player.impl;

import java.net.URISyntaxException;

public interface AudioStreamFactory {

    public AudioStream createStream(String url, byte[] encryptionKey) throws URISyntaxException;
}
