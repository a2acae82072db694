package com.garlemex.sdk.network.request.event;

/** Receives the result of an asynchronous request, on the main thread; requestId is the request. */
public interface RequestListener {

    /** The raw response of a request that succeeded. */
    void onComplete(String response, Object requestId);

    /** The request failed: an IOException, or a {@link DeezerError} from the API. */
    void onException(Exception exception, Object requestId);
}
