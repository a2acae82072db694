package com.garlemex.sdk.player;

import java.util.concurrent.TimeUnit;

public final class UnitConverter {

    /** All units handled by the class. */
    public static final class Unit {
        /** Represents the bit. */
        public static final int BITS            = 1;

        /** Represents the kilobit. */
        public static final int KILOBITS        = 2;

        /** Represents the byte. */
        public static final int BYTES           = 3;

        /** Represents the millisecond. */
        public static final int MILLISECONDS    = 4;

        /** Represents the second. */
        public static final int SECONDS         = 5;

        /** All units handled. **/
        public static final int[] ALL_UNITS = {   BITS, KILOBITS, BYTES, MILLISECONDS, SECONDS };

        /**
         * Returns a copy of the enumerable that contains all units.
         * @return A list containing all units.
         */
        public static int[] getAllUnits() {
            // Cloning keeps callers from changing ALL_UNITS through the returned array.
            return ALL_UNITS.clone();
        }
    }

    /**
     * All bitrates available.
     *
     */
    public enum Bitrate {

        /** Represents the bitrate of 64 kbps. */
        ENCODING_BITRATE_64(64),

        /** Represents the bitrate of 128 kbps. */
        ENCODING_BITRATE_128(128),

        /** Represents the bitrate of 256 kbps. */
        ENCODING_BITRATE_256(256),

        /** Represents the bitrate of 320 kbps. */
        ENCODING_BITRATE_320(320);

        /** The bitrate(kbps) of the enumeration. */
        public final int bitRate;

        /**
         * Instantiates a new enumeration representing the specified bitrate.
         * @param bitRateKbps The bitrate in kbps
         */
        Bitrate(final int bitRateKbps) {
            this.bitRate = bitRateKbps;
        }

        /** @return the bitrate(kbps) represented by this enumeration */
        public final int getBitRateKbps() {
            return bitRate;
        }
    }

    /**
     * Divides the given value by the factor of the given unit.
     * @param value The value to convert
     * @param unit The unit of the value
     * @return the converted value
     */
    public static int convert(final int value, final int unit) {
        int output = value;

        // This turns the value into bytes using integer division, so the result truncates. For
        // example, 320000 bits or 320 kilobits give 40000. BYTES, SECONDS and unknown units pass
        // through unchanged.
        if (unit == Unit.BITS) {
            output /= 8;
        } else if (unit == Unit.KILOBITS) {
            output = output * 1000 / 8;
        } else if (unit == Unit.MILLISECONDS) {
            output /= 1000;
        }

        return output;
    }

    /**
     * Convert the time measured in the given unit to the destination unit regarding the given bit rate.
     * WARNING: The unit can only be {@link UnitConverter.Unit#MILLISECONDS} or
     * {@link UnitConverter.Unit#SECONDS}
     *
     * @param duration The time of the duration
     * @param bitRate The bitrate
     * @param bitRateUnit UnitConverter.Unit.BITS or UnitConverter.Unit.KILOBITS
     * @param destinationUnit UnitConverter.Unit.MILLISECONDS or UnitConverter.Unit.SECONDS
     * @return the converted value
     */
    public static int convert(final long duration, final int bitRate,
            final int bitRateUnit, final TimeUnit destinationUnit) {

        int bitRateBytes = convert(bitRate, bitRateUnit);

        int bitRateCorrec = 1; // default to milliseconds

        // Every destination other than SECONDS is handled as milliseconds.
        switch (destinationUnit) {

        case SECONDS:
            bitRateCorrec = 1000;
            break;

        default:
            break;
        }

        // Convert the result
        return (int) Math.round(duration / (double) bitRateBytes / bitRateCorrec);
    }
}
