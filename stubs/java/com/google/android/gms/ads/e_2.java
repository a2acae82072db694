package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for the ads library's AdRequest (minified name as called); a_2 is its builder. */
public class e_2 {
    /** The request's parameters, as handed to the ad views. */
    public final Bundle a;

    public e_2(a_2 builder) {
        a = new Bundle(builder.a);
    }

    public static class a_2 {
        public final Bundle a = new Bundle();

        /** build */
        public e_2 a() {
            return new e_2(this);
        }
    }
}
