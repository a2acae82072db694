package com.garlemex.sdk.player.event;

/**
 * Only listeners of this type hear of refused radio skips.
 */
public interface RadioPlayerListener extends PlayerWrapperListener {

    /** The radio refused a skip: too many skips in the last hour. */
    void onTooManySkipsException();
}
