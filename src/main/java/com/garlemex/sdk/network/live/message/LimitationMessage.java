/*
 * Live message of type LIMITATION for a user, carrying two numeric fields and the unique id that
 * LiveServiceImpl checks against the ids it recently sent.
 */
package com.garlemex.sdk.network.live.message;

public final class LimitationMessage extends LiveMessage {

    public final long stream;
    public final long dbt;
    public final long uniqueId;

    public LimitationMessage(final String user, final long stream, final long dbt, final long uniqueId) {
        super("LIMITATION", user);
        this.stream = stream;
        this.dbt = dbt;
        this.uniqueId = uniqueId;
    }

    public final long getUniqueId() {
        return this.uniqueId;
    }
}
