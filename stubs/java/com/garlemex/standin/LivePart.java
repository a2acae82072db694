/*
 * Stand-in for the music service's live channel server: part of the stand-in server (StandIn), a web-socket
 * server (org.java-websocket:Java-WebSocket) on 127.0.0.1 at a free port of its own, whose address it writes
 * into the setting garlemex.live.url. A session connects to ws://.../ws/{access token} (refused for an unknown
 * token), subscribes to its user's channel with ["sub","USER_{id}"] (["unsub",..] leaves it), and
 * ["send","USER_{id}",message] relays ["msg","USER_{id}",message] to the other sessions subscribed to it.
 */
package com.garlemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The live channel of the stand-in. */
public final class LivePart implements StandIn.Part {

    /** Channel -> the sessions subscribed to it. */
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();

    @Override
    public void attach(final HttpServer server, final String base) {
        final CountDownLatch started = new CountDownLatch(1);
        final WebSocketServer live = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override
            public void onOpen(final WebSocket conn, final ClientHandshake handshake) {
                final String path = handshake.getResourceDescriptor();
                final Long user = path.startsWith("/ws/") ? StandIn.userOf(path.substring(4)) : null;
                if (user == null) {
                    conn.close(CloseFrame.POLICY_VALIDATION, "Invalid OAuth access token.");
                } else {
                    conn.setAttachment(user);
                }
            }

            @Override
            public void onMessage(final WebSocket conn, final String message) {
                final Long user = conn.getAttachment();
                final JsonArray frame = JsonParser.parseString(message).getAsJsonArray();
                final String channel = frame.size() > 1 ? frame.get(1).getAsString() : "";
                if (user == null || !channel.equals("USER_" + user)) {
                    return;
                }
                final Set<WebSocket> sessions = channels.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet());
                switch (frame.get(0).getAsString()) {
                    case "sub":
                        sessions.add(conn);
                        break;
                    case "unsub":
                        sessions.remove(conn);
                        break;
                    case "send":
                        final JsonElement payload = frame.size() > 2 ? frame.get(2) : null;
                        final JsonArray relay = new JsonArray();
                        relay.add("msg");
                        relay.add(channel);
                        relay.add(payload);
                        for (WebSocket other : sessions) {
                            if (other != conn && other.isOpen()) {
                                other.send(relay.toString());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClose(final WebSocket conn, final int code, final String reason, final boolean remote) {
                for (Set<WebSocket> sessions : channels.values()) {
                    sessions.remove(conn);
                }
            }

            @Override
            public void onError(final WebSocket conn, final Exception ex) {
                if (conn == null) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        live.setReuseAddr(true);
        live.setDaemon(true);
        live.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("live channel of the stand-in did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.setProperty("garlemex.live.url", "http://127.0.0.1:" + live.getPort() + "/");
    }
}
