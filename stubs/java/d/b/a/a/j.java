package d.b.a.a;

import java.util.List;

/** Stand-in for the billing library's product-details listener (minified name as called). */
public interface j {
    void a(int responseCode, List<i> skuDetailsList);
}
