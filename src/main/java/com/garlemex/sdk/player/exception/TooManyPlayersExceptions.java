package com.garlemex.sdk.player.exception;

import com.garlemex.sdk.network.request.event.DeezerError;

/** Thrown when a player is created while too many players are alive (not released). */
public class TooManyPlayersExceptions extends DeezerError {

    /**
     * A DeezerError, so constructors declaring DeezerError, as the players' do, can throw it.
     */
    public TooManyPlayersExceptions(final int maxPlayers) {
        super("No more than " + maxPlayers + " players may be alive; release one first", "TOO_MANY_PLAYERS", 0);
    }
}
