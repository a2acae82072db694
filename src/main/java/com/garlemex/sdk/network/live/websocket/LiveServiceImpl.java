/*
 * Tracks plays on the live channel and tells LimitationListeners when a play limitation arrives
 * that this client did not cause. The constructor asks for the current user in the background;
 * when the user arrives, a WsLiveManager is created and userId is set, which releases threads
 * blocked in awaitUserId. connect and notifyPlaying each start a thread that waits for that user
 * and then subscribes or sends a play message through the manager. Each play is tagged with a
 * timestamp kept in a shared ring of five, and an incoming LimitationMessage whose id is in that
 * ring is ignored.
 */
package com.garlemex.sdk.network.live.websocket;

import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.live.LimitationListener;
import com.garlemex.sdk.network.live.LiveListener;
import com.garlemex.sdk.network.live.LiveProtocol;
import com.garlemex.sdk.network.live.LiveService;
import com.garlemex.sdk.network.live.message.LimitationMessage;
import com.garlemex.sdk.network.live.message.LiveException;
import com.garlemex.sdk.network.live.message.LiveMessage;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.JsonRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveServiceImpl implements LiveService {

    private static final int slotsCount = 5;
    /**
     * Ring of the last five ids from nextTimestamp, shared by all instances; nextSlot points at
     * the slot to overwrite next.
     */
    public static final long[] recentTimes = new long[slotsCount];
    public static final Object timestampLock = new Object();
    public final List<LimitationListener> listeners = new ArrayList<LimitationListener>();

    public static int nextSlot;
    public final DeezerConnect deezerConnect;
    /**
     * A value of -1 means the user is not known yet, and awaitUserId waits while it holds this
     * value.
     */
    public long userId = -1;
    public final Object userIdLock = new Object();
    public WsLiveManager liveManager;
    /**
     * Volatile because disconnect sets it while worker threads and callbacks read it.
     */
    public volatile boolean disconnected;

    public LiveServiceImpl(final DeezerConnect deezerConnect) {
        super();
        this.deezerConnect = deezerConnect;
        final DeezerRequest request = DeezerRequestFactory.requestCurrentUser();
        new AsyncDeezerTask(this.deezerConnect, this.userRequestListener).execute(request);
    }

    // true when the id is none of the last ids this client sent
    public static boolean isUnique(final long timestamp) {
        boolean unique = true;
        synchronized (timestampLock) {
            // For example, after six sends the first id has been overwritten by the sixth, so it
            // counts as unique again.
            for (final long t : recentTimes) {
                if (t == timestamp) {
                    unique = false;
                    break;
                }
            }
        }
        return unique;
    }

    // stores the new id in a ring of the last slotsCount ids
    public static long nextTimestamp() {
        long t;
        synchronized (timestampLock) {
            t = System.currentTimeMillis();
            recentTimes[nextSlot] = t;
            // Wraps the index: from 4, ++ gives 5 and 5 % 5 gives 0.
            nextSlot = ++nextSlot % slotsCount;
        }
        return t;
    }

    @Override
    public final void connect() {
        // Runs on a new thread because subscribeWhenReady can block until the user request
        // completes.
        new Thread() {

            @Override
            public final void run() {
                subscribeWhenReady(LiveServiceImpl.this);
            }
        }.start();
    }

    @Override
    public final void notifyPlaying(final long songId) {
        new Thread() {

            @Override
            public final void run() {
                sendPlay(LiveServiceImpl.this, songId);
            }
        }.start();
    }

    @Override
    public final void disconnect() {
        // Set before notifying, so woken waiters see it and stop waiting.
        this.disconnected = true;
        synchronized (this.userIdLock) {
            this.userIdLock.notifyAll();
        }
        // The manager is null while the user request has not completed, and then there is nothing
        // to unsubscribe.
        if (this.liveManager != null) {
            this.liveManager.unsubscribe();
        }
    }

    @Override
    public final void addListener(final LimitationListener audioController) {
        if (audioController != null) {
            this.listeners.add(audioController);
        }
    }

    /**
     * Blocks until the user id is known or disconnect is called; interrupts are swallowed and the
     * loop checks again.
     */
    private void awaitUserId() {
        synchronized (this.userIdLock) {
            while (this.userId == -1 && !this.disconnected) {
                try {
                    this.userIdLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public static void subscribeWhenReady(final LiveServiceImpl liveService) {
        liveService.awaitUserId();
        // After disconnect the manager may never have been created, so nothing is subscribed.
        if (liveService.disconnected) {
            return;
        }
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
        }
        // The sub frame is only queued here and is written once the socket connects and starts the
        // message queue thread.
        liveService.liveManager.subscribe(liveService.liveListener);
    }

    /**
     * Calls onLimitation on every registered listener, in the order they were added.
     */
    public final void notifyReady() {
        for (final LimitationListener listener : this.listeners) {
            listener.onLimitation();
        }
    }

    public static void sendPlay(final LiveServiceImpl liveService, final long songId) {
        // Any exception while waiting, building or queueing is caught, and this play notice is
        // then not sent.
        try {
            liveService.awaitUserId();
            // The id is recorded in the ring first, so a LimitationMessage carrying this id is
            // later ignored by isUnique.
            final long uniqueId = nextTimestamp();
            final long userId = liveService.userId;
            final JSONObject value = new JSONObject();
            value.accumulate("USER_ID", userId);
            // UNIQID goes out as a string, while USER_ID and SNG_ID stay numbers.
            value.accumulate("UNIQID", String.valueOf(uniqueId));
            value.accumulate("SNG_ID", songId);
            final JSONObject message = new JSONObject();
            message.accumulate("APP", "LIMITATION");
            message.accumulate("ACTION", "PLAY");
            message.accumulate("VALUE", value);
            // The frame is ["send", channel, message], with the message holding APP, ACTION and
            // VALUE.
            final JSONArray json = new JSONArray();
            json.put("send");
            json.put(LiveProtocol.channel(userId));
            json.put(message);
            liveService.liveManager.send(json.toString());
        } catch (Exception e) {
        }
    }

    public final JsonRequestListener userRequestListener = new JsonRequestListener() {

        @Override
        public final void onResult(final Object result, final Object requestId) {
            // Results that are not a User, or that arrive after disconnect, are ignored, and
            // waiting threads stay blocked until disconnect is called.
            if (result instanceof User && !LiveServiceImpl.this.disconnected) {
                final User me = (User) result;
                // the manager exists before the id that the waiting threads look for
                LiveServiceImpl.this.liveManager = new WsLiveManager(
                        LiveServiceImpl.this.deezerConnect.getAccessToken(), me.getId());
                LiveServiceImpl.this.userId = me.getId();
                synchronized (LiveServiceImpl.this.userIdLock) {
                    LiveServiceImpl.this.userIdLock.notifyAll();
                }
            }
        }

        @Override
        public final void onUnparsedResult(final String requestResponse, final Object requestId) {
            // A failed user request is reported as a generic error, and disconnect then releases
            // any threads waiting for the user id.
            LiveServiceImpl.this.notifyError(new LiveException());
            LiveServiceImpl.this.disconnect();
        }

        @Override
        public final void onException(final Exception exception, final Object requestId) {
            // Handled the same way as an unparsed result.
            LiveServiceImpl.this.notifyError(new LiveException());
            LiveServiceImpl.this.disconnect();
        }
    };

    public final LiveListener liveListener =
            new LiveListener() {

                @Override
                public final void onMessage(final LiveMessage msgLive) {
                    if (msgLive instanceof LimitationMessage) {
                        // Only a limitation whose id is not among this client's last five play ids
                        // is passed on.
                        if (isUnique(((LimitationMessage) msgLive).getUniqueId())) {
                            notifyReady();
                        }
                    }
                }

                @Override
                public final void onError(final LiveException error) {
                    // A lost connection after disconnect is expected and not reported; every other
                    // error, and a lost connection while still connected, reaches the listeners.
                    if (error.type() != LiveException.Type.CONNECTION_LOST || !disconnected) {
                        LiveServiceImpl.this.notifyError(error);
                    }
                }
            };

    public final void notifyError(final LiveException error) {
        for (final LimitationListener listener : this.listeners) {
            listener.onError(error);
        }
    }
}
