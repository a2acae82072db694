package com.garlemex.sdk.network.support;

import android.os.Bundle;

import com.garlemex.sdk.common.Constants;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Http request executor.
 * Uses an {@link java.net.HttpURLConnection} to connect to Deezer's webservice.
 * Requests are executed according to the specified HTTP method : GET, DELETE or POST.
 * When an SSL error occurs, the request is sent a second time through an
 * {@link javax.net.ssl.HttpsURLConnection}.
 */
public class HttpRequestExecutor {

    /**
     * Internal logging tag.
     */
    public static final String TAG = "Blues";
    /**
     * User agent identify the http request from the deezer sdk.
     */
    public final String userAgent;
    /**
     * Hostname verifier to validate certificate hostname for secure response from deezer api.
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        /**
         * Checks the hostname with the platform's default verifier.
         * @param hostname hostname string used to allow or not the hostname.
         * @param session ssl socket session.
         * @return true if the hostname matches the session's certificate.
         */
        @Override
        public final boolean verify(final String hostname, final SSLSession session) {
            // The platform default verifier is looked up on every call, so a later change to the
            // process default also changes what this verifier accepts.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    /**
     * Trust manager to allow or not certificate during ssl exchange.
     */
    public static final TrustManager TRUST_MANAGER = new X509TrustManager() {
        /**
         * {@inheritDoc}
         */
        @Override
        public final void checkClientTrusted(final X509Certificate[] chain, final String authType)
                throws CertificateException {
            // Client and server checks both go to the platform trust manager, so a chain passes
            // only if the device's default trust store accepts it.
            platformTrustManager().checkClientTrusted(chain, authType);
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public final void checkServerTrusted(final X509Certificate[] chain, final String authType)
                throws CertificateException {
            // A CertificateException from the platform manager propagates and aborts the
            // handshake.
            platformTrustManager().checkServerTrusted(chain, authType);
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * Default constructor.
     * 
     * @param userAgent
     *            The User Agent to be used
     */
    public HttpRequestExecutor(final String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Returns the platform's default X509 trust manager.
     *
     * @return the default trust manager.
     * @throws CertificateException If no default trust manager is available.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        // A new factory is built on every call. Provider failures are wrapped so that callers only
        // ever see the CertificateException that the trust manager methods declare.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // With a null KeyStore the factory uses the platform's default set of trusted CAs.
            factory.init((KeyStore) null);
            // The first X509 manager wins, because a factory may also return other kinds of
            // TrustManager.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    /**
     * Send an HTTP request to the given server at the given URL with the given parameters. If secure parameter
     * is set to <code>true</code>, used a {@link javax.net.ssl.HttpsURLConnection} to send the request.
     *
     * @param url
     *            The URL to send the request
     * @param httpMethod
     *            The HTTP method to use
     * @param parameters
     *            The list of parameters to send
     * @param secure
     *            Flag to indicate if a {@link javax.net.ssl.HttpsURLConnection} is used
     * @return The response as a String.
     * @throws java.io.IOException
     *             If an exception was raised during the execution of the request
     */
    private String request(final String url,
            final String httpMethod, final Bundle parameters,final boolean secure) throws IOException {
        StringBuilder encodedURL = new StringBuilder(url);
        HttpURLConnection c;
        /* 1. Pre-process the request URL */
        if (httpMethod.equals("GET")
                || httpMethod.equals("DELETE")) {
            // GET and DELETE carry every parameter in the query string. The '?' is added even when
            // there are none, so "me" becomes "me?".
            encodedURL.append('?');

            encodedURL.append(NetworkUtils.toQueryString(parameters));
            c = openConnection(encodedURL.toString(), userAgent,secure);

            // The method must be set before getResponseCode below sends the request.
            c.setRequestMethod(httpMethod);
        } else if (httpMethod.equals("POST")) {
            // POST splits the parameters: keys accepted by isAuthKey go into the query string and
            // all others into the body. For example {access_token=t, title=x} gives the query
            // "access_token=t" and the body "title=x".
            Bundle bodyParams = NetworkUtils.nonAuthParams(parameters);
            Bundle queryParams = NetworkUtils.authParams(parameters);

            encodedURL.append('?');

            encodedURL.append(NetworkUtils.toQueryString(queryParams));
            // openPostConnection writes the body before returning, so only the response is left to
            // read.
            c = openPostConnection(encodedURL.toString(), userAgent, bodyParams,secure);

        } else {
            throw new IllegalArgumentException("Unknown HTTP method : "
                    + httpMethod);
        }

        /* 2. Perform the HTTP request and read the response */
        String json;
        // getInputStream throws an IOException for 4xx and 5xx statuses, and that case is handled
        // below by reading the error stream.
        try {
            // Sends the request
            c.getResponseCode();
            json = NetworkUtils.readStream(c.getInputStream());
        } catch (IOException e) {
            // SSL errors are passed on so that the caller can retry the request
            if (e instanceof SSLException || c.getErrorStream() == null) {
                // This is rethrown unchanged. An SSLException has to reach the public request() so
                // it can retry, and without an error stream there is no response body to return.
                throw e;
            }

            // The body of an HTTP error response is returned as a normal result, so callers must
            // inspect the content (for example with checkResponse) to detect the failure.
            json = NetworkUtils.readStream(c.getErrorStream());
        }

        return json;
    }

    /**
     * Open a {@link java.net.HttpURLConnection} connection to send a GET or DELETE request.
     * Indicates the User Agent. If secure, the method uses a {@link javax.net.ssl.HttpsURLConnection}
     * with {@link #HOSTNAME_VERIFIER}.
     *
     * @param methodURL The URL to connect to.
     * @param userAgent User Agent to identify the request.
     * @param secure Flag to indicate if it is a secure or simple {@link java.net.HttpURLConnection}
     * @return The <code>HttpURLConnection</code> to execute.
     * @throws IOException If an error occurs while opening the connection.
     */
    public static HttpURLConnection openConnection(final String methodURL,
            final String userAgent,final boolean secure) throws IOException {
        HttpURLConnection connection;
        if (secure) {
            // When secure is true the URL must be https, because any other scheme makes this cast
            // throw ClassCastException.
            HttpsURLConnection c = (HttpsURLConnection) new URL(methodURL).openConnection();
            c.setHostnameVerifier(HOSTNAME_VERIFIER);
            connection = c;
        } else {
            connection = (HttpURLConnection) new URL(methodURL).openConnection();
        }
        // The header is set while the connection is still unconnected, because request properties
        // cannot change afterwards.
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }

    /**
     * Open a {@link java.net.HttpURLConnection} connection to send an HTTP POST request. Indicates the User Agent.
     * If secure, the method uses a {@link javax.net.ssl.HttpsURLConnection} with {@link #HOSTNAME_VERIFIER}.
     * The parameters are written in the request body.
     *
     * @param methodURL The URL to connect to.
     * @param userAgent User Agent to identify the request.
     * @param parameters Parameters to add in the sent request.
     * @param secure Flag to indicate if it is a secure or simple {@link java.net.HttpURLConnection}
     * @return The <code>HttpURLConnection</code> to execute.
     * @throws IOException If an error occurs while opening the connection.
     */
    public static HttpURLConnection openPostConnection(final String methodURL,final String userAgent,
        final  Bundle parameters,final boolean secure) throws IOException {
        final HttpURLConnection connection;
        connection = openConnection(methodURL, userAgent,secure);
        // The method, output flag and headers must all be set before connect(), because
        // HttpURLConnection rejects these changes once connected.
        connection.setRequestMethod("POST");
        // postOutput contains the message needed for a POST method.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Connection", "Keep-Alive");

        connection.connect();

        PrintWriter postOutput = new PrintWriter(new OutputStreamWriter(
                connection.getOutputStream(), Constants.CHARSET));
        try {
            // println adds a line separator after the encoded parameters, so the body ends with a
            // newline.
            postOutput.println(NetworkUtils.toQueryString(parameters));
            postOutput.flush();
        } catch (Exception ignr) {
            // Connection won't be send.
        } finally {
            // Closing the writer also closes the connection's output stream, which ends the
            // request body.
            postOutput.close();
        }
        return connection;
    }

    /**
     * Send an HTTP request to the given server at the given URL with the given parameters. By default,
     * the request uses a simple {@link java.net.HttpURLConnection}. If an SSL exception occurred then the request
     * is send a second time and a {@link javax.net.ssl.HttpsURLConnection} is used for the second request
     * process.
     *
     * @param url        The URL to send the request
     * @param httpMethod The HTTP method to use
     * @param parameters The list of parameters to send
     * @return The response as a String.
     * @throws java.io.IOException If an exception was raised during the execution of the request
     */
    public final String request(final String url,
        final String httpMethod, final Bundle parameters) throws IOException {
        // The first attempt uses whatever connection class the URL scheme gives, with the
        // process-default SSL settings.
        try {
            // Connect with an HttpURLConnection
            return request(url, httpMethod, parameters, false);
        } catch (SSLException e) {
            // Retry the request process with an HttpsURLConnection
            TrustManager[] trustManagers = new TrustManager[] { TRUST_MANAGER };
            try {
                // setDefaultSSLSocketFactory applies to the whole process: every
                // HttpsURLConnection created afterwards, in this class or elsewhere, uses this
                // context. TRUST_MANAGER defers to the platform trust store.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustManagers, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // This is retried once only, and an SSLException from the second attempt reaches the
            // caller. The retry sends the whole request again, including any POST body.
            return request(url, httpMethod, parameters, true);
        }
    }

}
