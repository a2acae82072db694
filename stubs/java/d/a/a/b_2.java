/*
 * Stand-in for the web-socket client library of the SDK's live channel: the task that connects a d_2
 * (handed on to org.java-websocket:Java-WebSocket).
 */
package d.a.a;

/** Connects a web-socket (run on its connecting thread). */
public class b_2 implements Runnable {

    public final d_2 a;

    public b_2(final d_2 client) {
        this.a = client;
    }

    @Override
    public void run() {
        try {
            a.connect();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
