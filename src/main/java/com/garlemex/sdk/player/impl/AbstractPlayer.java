package com.garlemex.sdk.player.impl;

/** Base of the players: the listeners of {@link PlayerListenerManager} and the {@link com.garlemex.sdk.player.Player} calls. */
public abstract class AbstractPlayer extends PlayerListenerManager {
}
