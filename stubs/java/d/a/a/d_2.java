/*
 * Stand-in for the web-socket client library the SDK's live channel (WsLiveManager) was built with, under the
 * names it calls. Only the members WsLiveManager uses; the work is handed on to the served package
 * org.java-websocket:Java-WebSocket (WebSocketClient).
 */
package d.a.a;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/** A web-socket connection to one address. */
public class d_2 {

    /** The events of the connection. */
    public interface b_2 {
        /** The connection is open. */
        void onConnect();

        /** A text message arrived. */
        void onMessage(String data);

        /** The connection closed. */
        void onDisconnect(int code, String reason);

        /** The connection failed. */
        void onError();
    }

    public final URI a;
    public final b_2 b;
    /** The underlying client, once a connection was started. */
    public volatile WebSocketClient c;
    /** The thread that connects. */
    public Thread d;
    /** Runs the closing off the caller's thread. */
    public final a_2 f = new a_2();
    /** Makes the frames of a message. */
    public final e_2 h = new e_2();
    /** True while the connection is open. */
    public volatile boolean i;
    /** True once a close was asked for. */
    public volatile boolean k;

    public d_2(final URI uri, final b_2 listener) {
        this.a = uri;
        this.b = listener;
    }

    /** Connects and waits for the outcome (run by {@link d.a.a.b_2} on the connecting thread). */
    void connect() throws InterruptedException {
        final WebSocketClient client = new WebSocketClient(a) {
            @Override
            public void onOpen(final ServerHandshake handshake) {
                i = true;
                b.onConnect();
            }

            @Override
            public void onMessage(final String message) {
                b.onMessage(message);
            }

            @Override
            public void onClose(final int code, final String reason, final boolean remote) {
                i = false;
                b.onDisconnect(code, reason);
            }

            @Override
            public void onError(final Exception ex) {
                b.onError();
            }
        };
        c = client;
        client.connectBlocking();
    }

    /** Sends a frame; a frame for a closed connection is dropped. */
    public void a(final Framedata frame) {
        final WebSocketClient client = c;
        if (client != null && client.isOpen()) {
            client.sendFrame(frame);
        }
    }
}
