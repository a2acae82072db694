package com.garlemex.sdk.network.request.event;

/** An error of the Deezer API or of the SDK; the API sends it as {"error":{"type","message","code"}}. */
public class DeezerError extends Exception {

    /** The type of the error: the API's "type", or the name of a {@link DeezerErrorType}. */
    public final String errorType;

    /** The code of the error, 0 when there is none. */
    public final int errorCode;

    public DeezerError(final String message, final String errorType, final int errorCode) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    /**
     * An error built from a cause carries code 0, the same as having no code.
     */
    public DeezerError(final String message, final String errorType, final Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
        this.errorCode = 0;
    }

    public String getErrorType() {
        return errorType;
    }
}
