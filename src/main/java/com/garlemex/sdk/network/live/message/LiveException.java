/*
 * Describes a live connection failure by a Type and a message, and compares exceptions by both so
 * they can be matched by value.
 */
package com.garlemex.sdk.network.live.message;

public final class LiveException extends Exception {

    public final Type type;

    public LiveException() {
        // The default is UNKNOWN_ERROR with a fixed generic message.
        this(Type.UNKNOWN_ERROR, "Live Websocket Error", (byte) 0);
    }

    public LiveException(final Type type, final String message) {
        // No cause is ever attached.
        super(message, null);
        this.type = type;
    }

    /**
     * The byte argument is ignored, so this builds the same exception as the two-argument
     * constructor.
     */
    public LiveException(final Type type, final String message, final byte marker) {
        this(type, message);
    }

    public final Type type() {
        return this.type;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final LiveException other = (LiveException) obj;
        if (this.type != other.type) {
            return false;
        } else if (this.getMessage() == null && other.getMessage() != null) {
            return false;
        } else if (this.getMessage() != null && !this.getMessage().equals(other.getMessage())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the type is hashed, which still agrees with equals because equal exceptions share a
        // type.
        result = prime * result + (this.type == null ? 0 : this.type.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "LiveException [" + "type=" + this.type + ", getMessage()=" + this.getMessage()
                + "]";
    }

    public static enum Type {

        ERROR_NEED_API_AUTH,
        CONNECTION_LOST,
        UNABLE_TO_CONNECT,
        UNKNOWN_ERROR
    }
}
