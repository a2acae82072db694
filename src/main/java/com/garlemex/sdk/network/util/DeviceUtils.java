package com.garlemex.sdk.network.util;

import com.garlemex.sdk.network.support.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/** Device helpers of the stream payload; the device id itself is {@link NetworkUtils#getDeviceId}. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * @param value the text to encode, such as a track id.
     * @return the lowercase hex md5 of the text.
     */
    public static String encode(final String value)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Only forwards to NetworkUtils.md5; its checked exceptions pass through unchanged.
        return NetworkUtils.md5(value);
    }
}
