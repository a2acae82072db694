package com.garlemex.sdk.network.monitor.event;

import com.garlemex.sdk.network.live.message.LiveException;

/** A failure of the live channel that a player follows. */
public final class NetworkEvent {

    public enum Type {
        ERROR_NEED_API_AUTH,
        CONNECTION_LOST,
        UNABLE_TO_CONNECT,
        UNKNOWN_ERROR
    }

    public final Type type;

    public NetworkEvent(final Type type) {
        this.type = type;
    }

    /** @return the event of a live channel error. */
    public static NetworkEvent of(final LiveException error) {
        // Each LiveException type name must match a Type constant; otherwise valueOf throws
        // IllegalArgumentException.
        return new NetworkEvent(Type.valueOf(error.type().name()));
    }

    public Type getType() {
        return type;
    }
}
