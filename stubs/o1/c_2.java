package o1;

import android.content.Context;

/**
 * Stand-in for Google Analytics' entry point: one instance (j) that makes trackers by id (l).
 */
public class c_2 {
    private static final c_2 instance = new c_2();

    public static c_2 j(Context context) {
        return instance;
    }

    public l_2 l(String trackingId) {
        return new l_2(trackingId);
    }
}
