package com.garlemex.sdk.network.request;

import android.os.AsyncTask;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.RequestListener;

/**
 * Sends a request off the main thread and gives its result to the listener on the main thread,
 * with the request as requestId.
 */
public class AsyncDeezerTask extends AsyncTask<DeezerRequest, Void, Object> {

    public final DeezerConnect deezerConnect;
    public final RequestListener listener;
    public DeezerRequest request;

    public AsyncDeezerTask(final DeezerConnect deezerConnect, final RequestListener listener) {
        this.deezerConnect = deezerConnect;
        this.listener = listener;
    }

    /** @return the response, or the exception that stopped the request. */
    @Override
    protected Object doInBackground(final DeezerRequest... requests) {
        // Only the first request is sent; it is kept in a field so onPostExecute can pass it as
        // requestId.
        request = requests[0];
        try {
            return deezerConnect.requestSync(request);
        } catch (Exception e) {
            // Every Exception, runtime ones too, comes back as the result instead of being thrown
            // on the worker thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        // A response is a String, never an Exception, so the type tells the two apart.
        if (result instanceof Exception) {
            listener.onException((Exception) result, request);
        } else {
            listener.onComplete((String) result, request);
        }
    }
}
