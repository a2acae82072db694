package com.garlemex.sdk.player.event;

import com.garlemex.sdk.model.PlayableEntity;

/** Events of a player wrapper, given on the main thread. */
public interface PlayerWrapperListener {

    /** The player starts playing the given track or episode. */
    void onPlayTrack(PlayableEntity playableEntity);

    /** The given track or episode was played to its end. */
    void onTrackEnded(PlayableEntity playableEntity);

    /** The last track of the list ended and nothing is repeated. */
    void onAllTracksEnded();

    /** A request of the player, or the playback itself, failed. */
    void onRequestException(Exception exception, Object requestId);
}
