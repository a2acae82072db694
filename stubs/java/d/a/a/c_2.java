/*
 * Stand-in for the web-socket client library of the SDK's live channel: the task that closes a d_2
 * (handed on to org.java-websocket:Java-WebSocket).
 */
package d.a.a;

import org.java_websocket.client.WebSocketClient;

/** Closes a web-socket. */
public class c_2 implements Runnable {

    public final d_2 a;

    public c_2(final d_2 client) {
        this.a = client;
    }

    @Override
    public void run() {
        a.k = true;
        final WebSocketClient client = a.c;
        if (client != null) {
            client.close();
        }
    }
}
