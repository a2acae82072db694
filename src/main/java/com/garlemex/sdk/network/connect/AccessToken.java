package com.garlemex.sdk.network.connect;

import android.text.TextUtils;

/** Representation of a Deezer access token. */
public final class AccessToken {
    /**
     * The access token of the session
     */
    public String accessToken;

    /**
     * Date at which the access token expires
     */
    public long expires;

    /**
     * Instantiates a new access token.
     *
     * @param accessToken the access token of the session.
     * @param expires the date at which the access token expires.
     */
    public AccessToken(final String accessToken, final long expires) {
        this.accessToken = accessToken;
        this.expires = expires;
    }

    /**
     * Instantiates a new access token.
     *
     * @param accessToken the access token of the session.
     * @param expiresString the date at which the access token expires as a string.
     */
    public AccessToken(final String accessToken, final String expiresString) {
        this.accessToken = accessToken;

        // try to parse, invalid values are just ignored
        if (!TextUtils.isEmpty(expiresString)) {
            try {
                // Integer.parseInt rejects values outside the int range, so they land in the catch
                // below. An empty or unparsable string leaves expires at 0, which isValid treats
                // as never expiring.
                long expiresInSec = Integer.parseInt(expiresString);
                if (expiresInSec > 0) {
                    // The value is a lifetime in seconds, turned into an absolute
                    // epoch-millisecond deadline. For example, "3600" gives now + 3,600,000 ms.
                    // The 1000L keeps the product in long.
                    this.expires = System.currentTimeMillis() + expiresInSec * 1000L;
                } else if (expiresInSec == 0) {
                    this.expires = 0L;
                } else {
                    this.expires = -1L;
                }
            } catch (NumberFormatException nfe) {
                /* just do nothing */
            }
        }
    }

    public AccessToken() {
        // An expires value of -1 makes this default token invalid.
        this(null, -1);
    }

    /**
     * @return the accessToken
     */
    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * @return the accessExpires
     */
    public final long getAccessExpires() {
        return expires;
    }

    /** @return true if an access token exists and if it is still valid. */
    public final boolean isValid() {
        if (TextUtils.isEmpty(accessToken)) {
            // No accessToken
            return false;
        }
        // Expires encoding: -1 means invalid, 0 means no expiry, and anything else is the deadline
        // in epoch milliseconds.
        if (expires == -1) {
            // Invalid expires
            return false;
        }
        if (expires == 0) {
            // Token will never expire
            return true;
        }
        return System.currentTimeMillis() < expires;
    }
}
