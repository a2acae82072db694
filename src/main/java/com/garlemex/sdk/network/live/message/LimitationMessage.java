package com.garlemex.sdk.network.live.message;

public final class LimitationMessage extends LiveMessage {

    public final long stream;
    public final long dbt;
    public final long poll;

    public LimitationMessage(final String user, final long stream, final long dbt, final long poll) {
        super("LIMITATION", user);
        this.stream = stream;
        this.dbt = dbt;
        this.poll = poll;
    }

    public final long getPoll() {
        return this.poll;
    }
}
