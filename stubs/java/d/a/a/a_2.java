/*
 * Stand-in for the web-socket client library of the SDK's live channel: runs a task off the caller's thread.
 */
package d.a.a;

/** Runs each posted task on a thread of its own. */
public class a_2 {

    public boolean post(final Runnable task) {
        new Thread(task, "d_2-close").start();
        return true;
    }
}
