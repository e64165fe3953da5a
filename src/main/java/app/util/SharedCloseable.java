/*
 * Gives every caller the same single instance, whatever arguments are passed to obtain; the
 * constructor and close do nothing, so closing it never affects other holders.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;

public final class SharedCloseable implements Closeable {

    private static final SharedCloseable SHARED_INSTANCE = new SharedCloseable(false, null);

    @NonNull
    public static SharedCloseable obtain(boolean usable, @Nullable Callback callback) {
        return SHARED_INSTANCE;
    }

    private SharedCloseable(boolean usable, @Nullable Holder holder) {}

    @Override
    public final void close() {}
}
