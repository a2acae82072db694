/*
 * Holds one app's session with the API: the access token, the user it belongs to and a radio
 * token. requestSync builds the URL from the API base, the request path and a copy of the
 * parameters, adds access_token when the session is valid, sends the request through the shared
 * executor and checks the response. requestAsync passes the work to AsyncDeezerTask, which calls
 * requestSync on a background thread. authorize gets a token through a redirect on a worker thread
 * and then loads the current user with requestSync. logout empties the session in memory, in
 * cookies and in SessionStore.
 */
package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garlemex.sdk.common.Constants;
import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.DeezerErrorType;
import com.garlemex.sdk.network.request.event.RequestListener;
import com.garlemex.sdk.network.support.HttpRequestExecutor;
import com.garlemex.sdk.network.support.NetworkUtils;
import com.garlemex.sdk.util.SdkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/** The session of an app with the Deezer API: its access token, its user, and the requests sent under it. */
public class DeezerConnect implements IDeezerConnect {

    public final String appId;
    public final Context context;
    public final HttpRequestExecutor executor;
    /**
     * Starts as a fresh AccessToken, the same value logout puts back, so the getters and
     * isSessionValid have a token object to ask until setAccessToken replaces it.
     */
    public AccessToken accessToken = new AccessToken();
    public User currentUser;
    public String radioToken;

    /** Builds DeezerConnect objects; a builder can build several. */
    public static final class Builder {
        public final String appId;
        public Context context;

        public Builder(final String appId) {
            this.appId = appId;
        }

        public Builder withContext(final Context context) {
            this.context = context;
            return this;
        }

        public DeezerConnect build() {
            return new DeezerConnect(context, appId);
        }
    }

    public static Builder forApp(final String appId) {
        return new Builder(appId);
    }

    public DeezerConnect(final Context context, final String appId) {
        this.context = context;
        this.appId = appId;
        // The user agent is fixed here from the context and app id, and every request of this
        // session, including authorize's, sends it.
        this.executor = new HttpRequestExecutor(SdkUtils.userAgent(context, appId));
    }

    @Override
    public String requestSync(final DeezerRequest request) throws DeezerError, IOException {
        // Works on a copy so that adding access_token leaves the DeezerRequest's own Bundle
        // unchanged, and the request can be sent again.
        Bundle params = new Bundle(request.getParams());
        String url = NetworkUtils.parseUrl(Constants.getApiUrl(), request.getDeezerServicePath(), params);
        // Without a valid session the request goes out with no token at all, for example the chart
        // or search requests.
        if (isSessionValid()) {
            params.putString("access_token", getAccessToken());
        }
        String response = executor.request(url, request.getHttpMethod(), params);
        // A response that passes this check is returned as raw text; callers such as authorize or
        // JsonRequestListener parse it themselves.
        NetworkUtils.checkResponse(response);
        return response;
    }

    @Override
    public void requestAsync(final DeezerRequest request, final RequestListener listener) {
        new AsyncDeezerTask(this, listener).execute(request);
    }

    /**
     * Opens the sign-in page off the main thread and reads where it redirects: the success URL
     * carries the token, which becomes the session; then the current user is read. The listener
     * is called on the main thread.
     */
    @Override
    public void authorize(final Activity activity, final String[] permissions, final DialogListener listener) {
        final String successUrl = NetworkUtils.getSuccessUrl(activity);
        final Bundle query = new Bundle();
        query.putString("app_id", appId);
        // Permissions are joined with commas, e.g. {"basic_access","email"} becomes
        // "basic_access,email".
        query.putString("perms", TextUtils.join(",", permissions));
        query.putString("redirect_uri", successUrl);
        // With response_type "token", the sign-in page answers with a redirect whose URL carries
        // the token itself.
        query.putString("response_type", "token");
        final String url = Constants.getConnectUrl() + "oauth/auth.php?" + NetworkUtils.toQueryString(query);
        // Created on the calling thread but bound to the main looper, so every listener call runs
        // on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable outcome;
                try {
                    HttpURLConnection c = HttpRequestExecutor.openConnection(url, executor.userAgent, false);
                    // Redirects are not followed, so the Location header of this first response
                    // can be read; it is the URL that holds the token.
                    c.setInstanceFollowRedirects(false);
                    // Sends the request and reads the headers; only the Location header is used,
                    // not the code.
                    c.getResponseCode();
                    String location = c.getHeaderField("Location");
                    c.disconnect();
                    final Bundle values = location == null ? new Bundle() : NetworkUtils.parseDeezerUrl(location);
                    // Counts as a cancel when there is no redirect, when the redirect does not
                    // start with successUrl, or when it has no token.
                    if (location == null || !location.startsWith(successUrl)
                            || TextUtils.isEmpty(values.getString("access_token"))) {
                        outcome = new Runnable() {
                            @Override
                            public void run() {
                                listener.onCancel();
                            }
                        };
                    } else {
                        // The token is set before user/me is requested, so requestSync adds
                        // access_token to that request.
                        setAccessToken(new AccessToken(values.getString("access_token"), values.getString("expires")));
                        String me = requestSync(DeezerRequestFactory.requestCurrentUser());
                        // If user/me fails or cannot be parsed, the catch below reports
                        // onException, yet the token set above stays in place.
                        setCurrentUser(new User(new JSONObject(me)));
                        outcome = new Runnable() {
                            @Override
                            public void run() {
                                listener.onComplete(values);
                            }
                        };
                    }
                } catch (final IOException | DeezerError | JSONException e) {
                    // Only JSON errors are wrapped, as a PARSING_RESPONSE_FAILURE DeezerError.
                    // IOException and DeezerError reach the listener unchanged.
                    final Exception error = e instanceof JSONException
                            ? DeezerErrorType.PARSING_RESPONSE_FAILURE.toError(e) : e;
                    outcome = new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(error);
                        }
                    };
                }
                // Each path assigns outcome exactly once, so the listener gets exactly one
                // callback.
                main.post(outcome);
            }
        }).start();
    }

    @Override
    public void logout(final Context context) {
        // radioToken is not touched; only the token, the user, the cookies and the saved session
        // are reset.
        accessToken = new AccessToken();
        currentUser = null;
        NetworkUtils.clearCookies(context);
        new SessionStore().clear(context);
    }

    @Override
    public String getImei() {
        return NetworkUtils.getDeviceId(context);
    }

    @Override
    public String getRadioToken() {
        return radioToken;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getAccessToken() {
        return accessToken.getAccessToken();
    }

    @Override
    public long getAccessExpires() {
        return accessToken.getAccessExpires();
    }

    @Override
    public boolean isSessionValid() {
        return accessToken.isValid();
    }

    /** @return the user of the session, or null when there is none. */
    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Package-private so that SessionStore.restore and authorize can set the session.
     */
    void setAccessToken(final AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    void setCurrentUser(final User currentUser) {
        this.currentUser = currentUser;
    }
}
