package o1;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' event hit builder: category (d), action (c), label (e) and
 * value (f) go into the hit map that a() builds.
 */
public class d_2 {
    private final Map<String, String> hit = new HashMap<>(Map.of("&t", "event"));

    public d_2 d(String category) {
        hit.put("&ec", category);
        return this;
    }

    public d_2 c(String action) {
        hit.put("&ea", action);
        return this;
    }

    public d_2 e(String label) {
        hit.put("&el", label);
        return this;
    }

    public d_2 f(long value) {
        hit.put("&ev", Long.toString(value));
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
