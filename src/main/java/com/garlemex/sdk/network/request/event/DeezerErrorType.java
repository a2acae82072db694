package com.garlemex.sdk.network.request.event;

/** The errors the SDK raises itself; {@link #toError} makes the {@link DeezerError} to throw. */
public enum DeezerErrorType {
    REQUEST_FAILURE("The request failed"),
    OAUTH_FAILURE("The session is not valid"),
    PARSING_RESPONSE_FAILURE("The response could not be parsed"),
    MISSING_PERMISSION("A permission is missing"),
    UNKNOWN_FAILURE("Unknown failure");

    /** The message of an error of this type when no other is given. */
    public final String message;

    DeezerErrorType(final String message) {
        this.message = message;
    }

    public DeezerError toError() {
        return toError(message);
    }

    public DeezerError toError(final String detail) {
        // The detail replaces the default message; the type is the constant's name and the code is
        // 0.
        return new DeezerError(detail, name(), 0);
    }

    public DeezerError toError(final Throwable cause) {
        // E.g. a cause message "bad" gives "The response could not be parsed: bad"; a null cause
        // message prints "null".
        return new DeezerError(message + ": " + cause.getMessage(), name(), cause);
    }
}
