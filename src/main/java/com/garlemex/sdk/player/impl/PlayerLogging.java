package com.garlemex.sdk.player.impl;

/** What the listening logs say about how a track was played. */
public final class PlayerLogging {

    /** The way a track was played, as log/listen receives it. */
    public enum Mode {
        /**
         * The values are what log/listen receives, so they must not change.
         */
        ON_DEMAND(0),
        RADIO(1);

        public final int value;

        Mode(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private PlayerLogging() {
    }

    /** @return the logging mode of a stream mode. */
    public static Mode modeOf(final StreamRights.StreamMode streamMode) {
        // Every mode but RADIO, MOD included, is logged as on demand.
        return streamMode == StreamRights.StreamMode.RADIO ? Mode.RADIO : Mode.ON_DEMAND;
    }
}
