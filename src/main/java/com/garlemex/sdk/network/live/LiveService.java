package com.garlemex.sdk.network.live;

/** The live channel of the user: tells the other sessions what this one plays, and hears theirs. */
public interface LiveService {

    void connect();

    void notifyPlaying(long songId);

    void disconnect();

    /**
     * NetworkMonitor adds itself here before it calls connect.
     */
    void addListener(LimitationListener listener);
}
