/*
 * Shared Continuation that returns a successful task's Bundle unchanged. Any failure becomes
 * IOException "SERVICE_NOT_AVAILABLE" with the original exception as its cause, and it is logged
 * when Rpc debug logging is on.
 */
package app.ipc;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class ResponseConverter implements Continuation {
	public static final ResponseConverter instance = new ResponseConverter();

	private ResponseConverter() {
	}

	@Override
	public final Object then(Task task) throws IOException {
		if (task.isSuccessful()) {
			return (Bundle) task.getResult();
		} else {
			if (Log.isLoggable("Rpc", Log.DEBUG)) {
				Log.d("Rpc", "Error making request: " + task.getException());
			}

			throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
		}
	}
}
