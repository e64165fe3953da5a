package o1;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' exception reporter: an uncaught exception is sent as a fatal
 * exception hit, then handed on to the handler it wraps.
 */
public class b_2 implements Thread.UncaughtExceptionHandler {
    private final l_2 tracker;
    private final Thread.UncaughtExceptionHandler next;

    public b_2(l_2 tracker, Thread.UncaughtExceptionHandler next, Context context) {
        this.tracker = tracker;
        this.next = next;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "exception");
        hit.put("&exd", e + " {" + thread.getName() + "}");
        hit.put("&exf", "1");
        tracker.d(hit);
        if (next != null) {
            next.uncaughtException(thread, e);
        }
    }
}
