package shared.base.url.helper;

import java.net.URI;

/** Resolves a relative address against a base address, as a browser does. */
public final class UrlResolver {

    private UrlResolver() {
    }

    /**
     * @param base an absolute address, such as "https://api.garlemex.com/".
     * @param relative a path ("user/me?index=25") or an absolute address, which is kept.
     * @return the absolute address.
     */
    public static String resolve(final String base, final String relative) {
        // A base path without a trailing slash loses its last segment when resolved. Malformed
        // input throws IllegalArgumentException.
        return URI.create(base).resolve(relative).toString();
    }
}
