/*
 * Holds one websocket to the live endpoint for a single user and moves outgoing text through a
 * blocking queue. The constructor opens the socket and starts its connection thread. send only
 * queues; the LiveMessageQueue thread, started when the socket reports a connection, takes each
 * queued message and passes it to the socket, so messages sent earlier wait until then. subscribe
 * registers the one listener and queues a sub frame for the user's channel; incoming text is
 * parsed and handed to that listener, and disconnects and errors reach it as LiveExceptions.
 */
package com.garlemex.sdk.network.live.websocket;

import com.garlemex.sdk.common.Constants;
import com.garlemex.sdk.network.live.LiveListener;
import com.garlemex.sdk.network.live.LiveProtocol;
import com.garlemex.sdk.network.live.message.LiveException;
import com.garlemex.sdk.network.live.message.LiveMessage;

import d.a.a.b_2;
import d.a.a.c_2;
import d.a.a.d_2;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public final class WsLiveManager {

    /**
     * Unbounded, so the offer in send succeeds at once.
     */
    public final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    public final long userId;
    public LiveListener listener;
    public d_2 socket;

    public final LiveMessageQueue messageQueue = new LiveMessageQueue();

    public final class LiveMessageQueue extends Thread {

        public boolean stopped;

        public LiveMessageQueue() {
            this.setName("LiveMessageQueue");
        }

        @Override
        public final void run() {
            // Runs until shutdown, and take blocks while the queue is empty.
            while (!this.stopped) {
                try {
                    final String msg = queue.take();
                    if (msg != null) {
                        socket.a(socket.h.a(msg, 1));
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        public final void shutdown() {
            this.stopped = true;
            // wakes the thread from take() so that it sees the flag
            this.interrupt();
        }
    }

    public WsLiveManager(final String deezerToken, final long userId) {
        super();
        // Rejected up front because the token becomes part of the socket address.
        if (deezerToken == null) {
            throw new IllegalArgumentException(
                    "WSLiveManager doesn't support null deezerToken.");
        }
        this.userId = userId;
        // Any failure here is caught; if the socket was not created it stays null, and unsubscribe
        // then returns at once.
        try {
            // An https base becomes wss and an http base becomes ws, and then ws/ and the token
            // are appended.
            final String endpoint =
                    Constants.getLiveUrl().replaceFirst("^http(s?)://", "ws$1://") + "ws/";
            final String uri = endpoint + deezerToken;
            this.socket = new d_2(URI.create(uri), this.socketListener);
            // start the connection thread unless one is already running
            final d_2 client = this.socket;
            final Thread connectThread = client.d;
            if (connectThread == null || !connectThread.isAlive()) {
                client.k = false;
                client.d = new Thread(new b_2(client));
                client.d.start();
            }
        } catch (Exception e) {
        }
    }

    public final void subscribe(final LiveListener liveListener) {
        if (liveListener == null) {
            throw new IllegalArgumentException("The listener can't be null.");
        }
        // A second call throws while a listener is set; unsubscribe clears it.
        if (this.listener != null) {
            throw new IllegalStateException(
                    "LiveManager had already been started. Can't be started again.");
        }
        this.listener = liveListener;
        final JSONArray json = new JSONArray();
        json.put("sub");
        json.put(LiveProtocol.channel(this.userId));
        this.send(json.toString());
    }

    public final void unsubscribe() {
        if (this.socket == null || !this.socket.i) {
            return;
        }
        final JSONArray json = new JSONArray();
        json.put("unsub");
        json.put(LiveProtocol.channel(this.userId));
        this.send(json.toString());
        try {
            // Gives the queue thread 250 ms to take the unsub frame before it is shut down.
            Thread.sleep(250);
        } catch (InterruptedException e) {
        }
        this.messageQueue.shutdown();
        if (this.socket.c != null) {
            this.socket.f.post(new c_2(this.socket));
        }
        // Clearing the listener stops later messages and errors from being delivered and lets
        // subscribe be called again.
        this.listener = null;
    }

    public final void send(final String message) {
        boolean sent = false;
        // Retries until the queue accepts the message; with an unbounded queue the first offer
        // succeeds.
        while (!sent) {
            sent = this.queue.offer(message);
        }
    }

    public final d_2.b_2 socketListener = new d_2.b_2() {

        @Override
        public final void onConnect() {
            // The queue thread starts only here, so frames queued before the connection are
            // written once the socket connects.
            messageQueue.start();
        }

        @Override
        public final void onMessage(final String data) {
            final LiveMessage msg = LiveProtocol.parse(data);
            if (listener != null) {
                listener.onMessage(msg);
            }
        }

        @Override
        public final void onDisconnect(final int code, final String reason) {
            // Stops the sender thread; frames still queued are left in the queue.
            messageQueue.shutdown();
            if (listener != null) {
                listener.onError(new LiveException(
                        LiveException.Type.CONNECTION_LOST,
                        "Connection lost", (byte) 0));
            }
        }

        @Override
        public final void onError() {
            // Unsubscribes first when the socket's i flag is set; that clears the listener, so the
            // error below is then only reported if no unsubscribe happened.
            if (socket != null && socket.i) {
                WsLiveManager.this.unsubscribe();
            }
            if (listener != null) {
                listener.onError(new LiveException());
            }
        }
    };

}
