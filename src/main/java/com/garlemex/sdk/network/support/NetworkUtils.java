package com.garlemex.sdk.network.support;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.DeezerErrorType;

import shared.base.url.helper.UrlResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for building and parsing query strings, splitting request parameters into
 * authentication keys and others, reading responses and checking them for errors.
 */
public final class NetworkUtils {
    /**
     * The tag for logs.
     */
    public static final String TAG = "ClassicRock";

    /**
     * The device id.
     */
    public static String androidId;

    /**
     * The "UTF-8" charset in lowercase.
     */
    public static final String CHARSET_NAME = "UTF-8"
            .toLowerCase(Locale.US);

    /**
     * Prefix used in deep links.
     */
    private static final String DEEP_LINK_PREFIX = "dzconnect://";

    /**
     * Gets the prefix that identifies deep links addressed to the Deezer SDK.
     *
     * @return The deep link prefix.
     */
    public static String getDeepLinkPrefix() {
        return DEEP_LINK_PREFIX;
    }
    /**
     * Parses a link that may be addressed to the SDK and extracts the parameters from the
     * query and the fragment of that link.
     *
     * @param link
     *            The link to parse.
     * @return the {@link Bundle} with the parsed parameters.
     */
    public static Bundle parseDeezerUrl(final String link) {
        try {
            URL url = new URL(link.replace(DEEP_LINK_PREFIX, "http://"));
            Bundle parameters = parseQuery(url.getQuery());
            // Fragment parameters are added after the query ones and win on duplicate keys. For
            // example, query "a=1" with fragment "a=2&b=3" gives a=2 and b=3.
            parameters.putAll(parseQuery(url.getRef()));
            return parameters;
        } catch (MalformedURLException | IllegalArgumentException e) { // NOSONAR
            // A malformed link, or a malformed % escape in its query or fragment, yields an empty
            // Bundle rather than an exception.
            return new Bundle();
        }
    }
    /**
     * Returns an url encoded string by
     * replacing all keys and values in the bundle by their url-encoded form.
     *
     * @param parameters to encode.
     * @return the url encoded string.
     */
    public static String toQueryString(final Bundle parameters) {
        // A null Bundle encodes to an empty string.
        if (parameters == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                // getString returns null for a key holding a non-String value, so such entries are
                // left out, along with null values and empty keys.
                final String value = parameters.getString(key);
                if (value != null) {
                    try {
                        // Keys and values are URL-encoded as UTF-8, and a space becomes '+'. For
                        // example {a=1, b=x y} gives "a=1&b=x+y", in the Bundle's key order.
                        sb.append(URLEncoder.encode(key, "UTF-8"))
                                .append("=")
                                .append(URLEncoder.encode(parameters.getString(key),
                                        "UTF-8")).append("&");
                    } catch (UnsupportedEncodingException e) {
                        // the pair is skipped
                    }
                }
            }
        }
        // Delete the last "&" character from sb
        if (sb.length() > 0) {
            // This drops the trailing '&' after the last pair, and an empty builder is left as it
            // is.
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Read an inputStream buffer and store the content in the returning String.
     * @param src The InputStream to read
     * @return The content as String
     * @throws IOException If an error occurs during the reading process
     */
    public static String readStream(final InputStream src) throws IOException {

        StringBuilder sb = new StringBuilder();
        // The stream is decoded with the platform default charset. readLine strips line
        // terminators, so "a\nb" comes back as "ab".
        BufferedReader r = new BufferedReader(new InputStreamReader(src,
                Charset.defaultCharset()), 1000);

        String line;
        while ((line = r.readLine()) != null) {
            sb.append(line);
        }

        // The caller's stream is closed here once it has been fully read.
        src.close();

        return sb.toString();
    }
    /**
     * Utility to extract covered parameters from a url
     * and add them in a {@link Bundle}.<br></br>
     * If the given url does not start with <code>relative</code>, it is completed with it.
     *
     * @param relative the base url.
     * @param url to be parsed.
     * @param result each param included in url will be put in that bundle.
     * @return the completed url without its query string
     */
    public static String parseUrl(String relative, String url, Bundle result) {
        // Only a url that does not already start with relative is resolved against it.
        if (!url.startsWith(relative)) {
            url = UrlResolver.resolve(relative, url);
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            // sneakyThrow lets the checked MalformedURLException leave this method even though it
            // is not declared.
            throw sneakyThrow(new MalformedURLException());
        }
        // get query parameters
        // Later duplicates of a query key overwrite earlier ones. The returned string keeps only
        // the scheme, authority and path, dropping the query and fragment.
        for (NameValuePair pair : URLEncodedUtils.parse(uri, (Charset) null)) {
            result.putString(pair.getName(), pair.getValue());
        }
        //rebuild url without query string
        return uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
    }

    /**
     * Return a hex string in lower case from a buffer.
     *
     * It uses normally to turn a MD5 digest to a string.
     *
     * @param buffer A buffer of bytes
     * @return The hex case representation of the buffer content.
     */
    public static String toHex(final byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (byte aBuffer : buffer) {
            // Masking with 0xFF reads the byte as unsigned: -1 gives "ff" rather than "ffffffff",
            // and 10 gives "a", which is padded below to "0a". The output always has two
            // characters per byte.
            String hex = Integer.toHexString(0xFF & aBuffer);
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Clean up all cookies stored by fragments.
     *
     * @param context Activity context
     */
    public static void clearCookies(final Context context) {
        try {
            // The sync manager is created before CookieManager is used. An IllegalStateException
            // from either call leaves the cookies in place.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        } catch(IllegalStateException e) {
            // No cookie cleared
        }
    }

    /**
     * Returns the non-authentication parameters of the given Bundle.
     *
     * @param allParams
     *            The Bundle that contains both the authentication and the
     *            non-authentication parameters
     * @return A new bundle that only contains the non authentication parameters
     */
    public static Bundle nonAuthParams(final Bundle allParams) {
        // Together with authParams this partitions every non-null key. Values are copied through
        // getString, so non-String values become null entries.
        Bundle nonAuthParams = new Bundle(allParams.size());
        for (final String key : allParams.keySet()) {
            if (key != null && !NetworkUtils.isAuthKey(key)) {
                nonAuthParams.putString(key, allParams.getString(key));
            }
        }
        return nonAuthParams;
    }

    /**
     * Gets the url where the login web view will be automatically redirected after successful
     * login.
     *
     * @param context The context.
     * @return A {@link String} that contains the success redirect url.
     */
    public static String getSuccessUrl(final Context context) {
        return getDeepLinkPrefix() + context.getPackageName() + "/success";
    }


    /**
     * Check the response return by the deezer webservice call.
     *
     * @param jsonResponse The sting response returned by the call.
     * @throws DeezerError Exception raised when an error is contained in the response.
     */
    public static void checkResponse(final String jsonResponse) throws DeezerError {
        try {
            // jsonResponse must not be null, because trim() runs before any check. Bare "true" and
            // "false" bodies are settled before JSON parsing.
            if ("false".equals(jsonResponse.trim())) {
                throw DeezerErrorType.REQUEST_FAILURE.toError();
            }
            if ("true".equals(jsonResponse.trim())) {
                return;
            }
            // A body that is not a JSON object fails here and is reported as
            // PARSING_RESPONSE_FAILURE. An object without an "error" key passes.
            JSONObject response = new JSONObject(jsonResponse);
            if (response.has("error")) {
                final JSONObject errorObject = response.getJSONObject("error");
                // A missing "type" or "message" throws JSONException, which is reported as a
                // parsing failure. A missing "code" defaults to 0.
                final String error = errorObject.getString("type");
                final int errorCode = errorObject.optInt("code", 0);
                if ("OAuthException".equals(error)) {
                    throw DeezerErrorType.OAUTH_FAILURE
                            .toError(errorObject.getString("message"));
                }
                throw new DeezerError(errorObject.getString("message"),
                        error, errorCode);
            }
        } catch (NumberFormatException|JSONException e) {
            throw DeezerErrorType.PARSING_RESPONSE_FAILURE.toError(e);
        }
    }

    /**
     * Returns the authentication parameters of the given Bundle.
     *
     * @param allParams
     *            The Bundle that contains both the authentication and the
     *            non-authentication parameters
     * @return A new bundle that only contains the authentication parameters
     */
    public static Bundle authParams(final Bundle allParams) {
        Bundle authParams = new Bundle(allParams.size());
        for (final String key : allParams.keySet()) {
            if (key != null && NetworkUtils.isAuthKey(key)) {
                authParams.putString(key, allParams.getString(key));
            }
        }
        return authParams;
    }

    /**
     * Returns the device ID (as a String).
     *
     * @param context
     *            The application context or an activity
     * @return the Android ID
     */
    public static String getDeviceId(final Context context) {
        // The id is looked up once and then cached in the static androidId for the rest of the
        // process.
        if (null == androidId) {
            // On some devices this value is null, a default id is used then.
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (null == androidId) {
                androidId = "0123456789ABCDEF";
            }
        }
        return androidId;
    }

    /**
     * Returns the md5 hash of a string.
     *
     * @param str The input string to encode
     * @return the md5 hex representation of <code>str</code>
     * @throws UnsupportedEncodingException If an error occurs when getting the
     *             byte representation of <code>str</code>
     * @throws NoSuchAlgorithmException If there is no md5 algorithm on this
     *             device
     */
    public static String md5(final String str) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {

        byte[] strArray;

        // The string is hashed over its UTF-8 bytes, and the 16-byte digest becomes 32 lowercase
        // hex characters.
        strArray = str.getBytes(CHARSET_NAME);

        return toHex(MessageDigest.getInstance("MD5").digest(strArray));

    }

    /**
     * States if a bundle key is a known authentication key
     * @param key to check
     * @return <code>true</code> if the authentication list contains the
     *         key
     */
    public static boolean isAuthKey(final String key) {
        // A switch on a String compares with equals(), so matching is case-sensitive and a null
        // key throws NullPointerException. This is why callers check for null first.
        switch (key) {
            case "access_token" :
            case "radio_token" :
            case "request_method" :
            case "imei" :
            case "sdk" :
            case "output" :
                return true;
            default:
                return false;
        }
    }

    /**
     * Parses the parameters of a query string specified as a string. This
     * method is mainly designed to parse the query string contained in a URL.
     * The supplied string is parsed as follows.
     * <ul>
     * <li>The string is first split along the &amp; and each of the resulting
     * tokens then split along the =.</li>
     * <li>If containing =, each token is further split into a key and a value
     * part around the =</li>
     * <li>Both the key and value will be passed through <code>URLDecoder.decode()</code></li>
     * <li>If there is no value, the value is set to the empty string</li>
     * <li>Later occurrences of a value for a key will replace previous ones</li>
     * <li>The key is assumed to be correctly encoded ie. a legal URL name with only
     * legal characters.
     * </ul>
     *
     * @param source A string of the form <code>k1=v1&amp;k2=v2&amp;...</code>
     * @return A Bundle mapping each k to its corresponding v
     */
    public static Bundle parseQuery(final String source) {
        Bundle parameters = new Bundle();
        if (source == null) {
            return parameters;
        }
        // split drops trailing empty strings: "k=" yields one element and an empty value, and "="
        // yields none and is skipped. For example "a=1&b&c=" gives a="1", b="" and c="".
        for (String pair : source.split("&")) {
            String[] vals = pair.split("=");
            try {
                switch (vals.length) {
                    case 0: break;
                    case 1:
                        parameters.putString(URLDecoder.decode(vals[0], "UTF-8"), "");
                        break;
                    default:
                        // Only the first two '='-separated parts are read. A malformed % escape
                        // throws IllegalArgumentException out of this method, and a later pair
                        // with the same key replaces the earlier one.
                        parameters.putString(URLDecoder.decode(vals[0], "UTF-8"),
                                URLDecoder.decode(vals[1], "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // if there is an exception, just ignore the key-value pair
            }
        }
        return parameters;
    }

    /**
     * Throws the given throwable without declaring it.
     *
     * @param thrown The throwable to throw.
     * @return never returns.
     * @throws T always.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable escapes without a throws clause. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }


}
