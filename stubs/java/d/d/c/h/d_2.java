package d.d.c.h;

import android.util.Log;

/** Stand-in for the crash-reporting library (minified name as called): records go to the log. */
public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public final Core a = new Core();

    /** getInstance */
    public static d_2 a() {
        return INSTANCE;
    }

    /** recordException */
    public void a(Throwable e) {
        // Only logs, unlike Crashlytics, which queues a non-fatal report.
        Log.e("Crashlytics", "Recorded exception", e);
    }

    public static class Core {
        /** log */
        public void a(String message) {
            Log.i("Crashlytics", message);
        }
    }
}
