package o1;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' screen view hit builder; the tracker adds the screen name.
 */
public class h_2 {
    public Map<String, String> a() {
        return new HashMap<>(Map.of("&t", "screenview"));
    }
}
