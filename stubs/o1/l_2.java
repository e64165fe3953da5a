package o1;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker: each hit it sends (d) is logged under the tag "GAv4",
 * with the tracking id, the advertising-id flag (c) and the screen name (g) added.
 */
public class l_2 {
    private final Map<String, String> fields = new HashMap<>();

    l_2(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void c(boolean enabled) {
        fields.put("&ate", enabled ? "1" : "0");
    }

    public void g(String screenName) {
        fields.put("&cd", screenName);
    }

    public void d(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i("GAv4", "Hit sent: " + sent);
    }
}
