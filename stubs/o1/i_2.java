package o1;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' transaction hit builder: id (h), affiliation (c), revenue (e),
 * tax (g), shipping (f) and currency (d) go into the hit map that a() builds.
 */
public class i_2 {
    private final Map<String, String> hit = new HashMap<>(Map.of("&t", "transaction"));

    public i_2 h(String id) {
        hit.put("&ti", id);
        return this;
    }

    public i_2 c(String affiliation) {
        hit.put("&ta", affiliation);
        return this;
    }

    public i_2 e(double revenue) {
        hit.put("&tr", Double.toString(revenue));
        return this;
    }

    public i_2 g(double tax) {
        hit.put("&tt", Double.toString(tax));
        return this;
    }

    public i_2 f(double shipping) {
        hit.put("&ts", Double.toString(shipping));
        return this;
    }

    public i_2 d(String currency) {
        hit.put("&cu", currency);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
