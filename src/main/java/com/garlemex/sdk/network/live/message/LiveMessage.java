/*
 * Base for live messages: a type tag and a string value, both fixed at construction.
 */
package com.garlemex.sdk.network.live.message;

public abstract class LiveMessage {

    public final String type;
    public final String value;

    public LiveMessage(final String type, final String value) {
        this.type = type;
        this.value = value;
    }
}
