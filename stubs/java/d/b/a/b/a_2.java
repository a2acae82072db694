package d.b.a.b;

import android.os.Bundle;
import android.util.Log;

/** Stand-in for the billing library's helper (minified name as called): logging and response codes. */
public class a_2 {
    /** Threads of the library's query pool. */
    public static final int a = Runtime.getRuntime().availableProcessors();

    /** The response code a billing service bundle carries; 6 (error) when there is no bundle. */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            c(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        c(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.w(tag, msg);
    }
}
