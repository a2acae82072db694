package com.garlemex.sdk.network.request;

import android.os.Bundle;

/** A request of the API: a path (such as "user/me") or an absolute URL, its parameters and HTTP method. */
public class DeezerRequest {

    public final String deezerServicePath;
    public final Bundle params;
    public final String httpMethod;

    public DeezerRequest(final String deezerServicePath) {
        this(deezerServicePath, null);
    }

    public DeezerRequest(final String deezerServicePath, final Bundle params) {
        // Requests without a method are GET.
        this(deezerServicePath, params, "GET");
    }

    public DeezerRequest(final String deezerServicePath, final Bundle params, final String httpMethod) {
        this.deezerServicePath = deezerServicePath;
        // Null parameters become an empty Bundle, so getParams never returns null.
        this.params = params == null ? new Bundle() : params;
        this.httpMethod = httpMethod;
    }

    public String getDeezerServicePath() {
        return deezerServicePath;
    }

    /** @return the parameters, never null. */
    public Bundle getParams() {
        return params;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    @Override
    public String toString() {
        return httpMethod + " " + deezerServicePath + " " + params;
    }
}
