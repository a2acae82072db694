package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for the ads library's AdRequest; Builder builds it. */
public class AdRequest {
    /** The request's parameters, as handed to the ad views. */
    public final Bundle parameters;

    public AdRequest(Builder builder) {
        parameters = new Bundle(builder.parameters);
    }

    public static class Builder {
        public final Bundle parameters = new Bundle();

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
