/*
 * Runnable that, when run, fails its completion source with IOException "TIMEOUT". trySetException
 * makes this a silent no-op if a response has already settled the task.
 */
package app.ipc;

import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public final class TimeoutTask implements Runnable {
	public final TaskCompletionSource completionSource;

	public TimeoutTask(TaskCompletionSource completionSource) {
		this.completionSource = completionSource;
	}

	@Override
	public final void run() {
		if (this.completionSource.trySetException(new IOException("TIMEOUT"))) {
			Log.w("Rpc", "No response");
		}
	}
}
