package com.garlemex.sdk.network.connect.event;

import android.os.Bundle;

/** Receives the end of {@code DeezerConnect.authorize}, on the main thread. */
public interface DialogListener {

    /** The user signed in; values holds the parameters of the success URL (access_token, expires). */
    void onComplete(Bundle values);

    /** The sign-in was refused or left. */
    void onCancel();

    /** The sign-in failed. */
    void onException(Exception exception);
}
