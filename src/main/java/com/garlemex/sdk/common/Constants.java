package com.garlemex.sdk.common;

/**
 * Constants of the SDK. The base addresses are read from the System properties
 * garlemex.api.url / garlemex.connect.url / garlemex.live.url each time an address is built.
 */
public final class Constants {

    /** Charset of requests and responses. */
    public static final String CHARSET = "UTF-8";

    /**
     * Holds only static members and is never instantiated.
     */
    private Constants() {
    }

    /** @return the base address of the REST API, ending in "/". */
    public static String getApiUrl() {
        // Read on each call, so a property set at run time applies to the next address built. The
        // default applies while the property is unset.
        return System.getProperty("garlemex.api.url", "https://api.garlemex.com/");
    }

    /** @return the base address of the sign-in pages, ending in "/". */
    public static String getConnectUrl() {
        return System.getProperty("garlemex.connect.url", "https://connect.garlemex.com/");
    }

    /** @return the base address of the live channel, ending in "/". */
    public static String getLiveUrl() {
        return System.getProperty("garlemex.live.url", "https://live.garlemex.com/");
    }
}
