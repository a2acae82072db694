package com.garlemex.sdk.util;

/** Text encodings of the SDK. */
public final class Encoding {

    /** The charset name of payloads. */
    public static final String CHARSET = "UTF-8";

    private Encoding() {
    }
}
