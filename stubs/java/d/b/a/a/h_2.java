package d.b.a.a;

import java.util.List;

/** Stand-in for the billing library's purchases-updated listener (minified name as called). */
public interface h_2 {
    void a(int responseCode, List<g_2> purchases);
}
