/*
 * Creates HTTP-backed AudioStream instances. Every stream from createStream gets the same
 * HttpClient, plus the user agent and network-state checker fixed at construction.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public final class HttpAudioStreamFactory
        implements AudioStreamFactory {

    /**
     * Built once per factory with empty BasicHttpParams, then handed to every stream this factory
     * creates rather than one client per stream.
     */
    public final HttpClient httpClient = new DefaultHttpClient(
            new BasicHttpParams());

    public final String userAgent;

    public final NetworkStateChecker networkStateChecker;

    public HttpAudioStreamFactory(final String userAgent, final NetworkStateChecker networkStateChecker) {
        this.userAgent = userAgent;
        this.networkStateChecker = networkStateChecker;
    }

    @Override
    public final AudioStream createStream(final String url, byte[] encryptionKey) throws URISyntaxException {
        return new HttpAudioStream(httpClient, url, encryptionKey, userAgent, networkStateChecker);
    }

}
