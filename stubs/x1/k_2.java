package x1;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' resolvable API exception: a failure that carries the
 * PendingIntent (c()) which resolves it, started for result by d.
 */
public class k_2 extends b_2 {
    private final PendingIntent resolution;

    public k_2(int status, String message, PendingIntent resolution) {
        super(status, message);
        this.resolution = resolution;
    }

    public PendingIntent c() {
        return resolution;
    }

    public void d(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
