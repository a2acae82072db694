package com.garlemex.sdk.network.codec;

import android.util.Base64;

/** Encodes bytes as text that a request parameter can carry. */
public final class ByteEncoder {

    private ByteEncoder() {
    }

    /** @return the bytes in URL-safe Base64, without line breaks. */
    public static String encode(final byte[] bytes) {
        // URL_SAFE uses - and _ for + and /; the '=' padding stays, since NO_PADDING is not set.
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
