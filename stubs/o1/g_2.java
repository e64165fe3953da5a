package o1;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' item hit builder: transaction id (i), name (e), SKU (h),
 * category (c), price (f), quantity (g) and currency (d) go into the hit map that a() builds.
 */
public class g_2 {
    private final Map<String, String> hit = new HashMap<>(Map.of("&t", "item"));

    public g_2 i(String id) {
        hit.put("&ti", id);
        return this;
    }

    public g_2 e(String name) {
        hit.put("&in", name);
        return this;
    }

    public g_2 h(String sku) {
        hit.put("&ic", sku);
        return this;
    }

    public g_2 c(String category) {
        hit.put("&iv", category);
        return this;
    }

    public g_2 f(double price) {
        hit.put("&ip", Double.toString(price));
        return this;
    }

    public g_2 g(long quantity) {
        hit.put("&iq", Long.toString(quantity));
        return this;
    }

    public g_2 d(String currency) {
        hit.put("&cu", currency);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
