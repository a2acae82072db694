package com.garlemex.sdk.log;

/** Sends the listening logs to the service, one record after another, on its own thread. */
public interface ILogSender {

    /** Starts sending. */
    void start();

    /** Queues a record to send. */
    void addRecord(LogRecord record);

    /** Drops the queued records and stops sending. */
    void shutdown();
}
