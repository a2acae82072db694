package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.content.Context;

import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.RequestListener;

import java.io.IOException;

/** Interface defining the minimum functional set for implementing a DeezerConnect object. */
public interface IDeezerConnect {

    /** Perform a Deezer request synchronously. */
    String requestSync(DeezerRequest request) throws DeezerError, IOException;

    /** Perform a Deezer request asynchronously. */
    void requestAsync(DeezerRequest request, RequestListener listener);

    /** Authorize the DeezerConnect instance: i.e. request access rights for the listed permissions */
    void authorize(Activity activity, String[] permission, DialogListener listener);

    /** Log out - Delete the stored access token and expiration date. */
    void logout(Context context);

    /** @return The imei. */
    String getImei();

    /** @return The Radio Token. */
    String getRadioToken();

    /** @return the application ID. */
    String getAppId();

    /** @return the access token. */
    String getAccessToken();

    /** @return the date of the expiration of the access token. */
    long getAccessExpires();

    /** @return true if the access token is valid. */
    boolean isSessionValid();
}
