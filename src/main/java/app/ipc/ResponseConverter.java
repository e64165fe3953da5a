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
		// A success passes through unchanged. Any failure becomes IOException
		// "SERVICE_NOT_AVAILABLE", with the original exception as cause.
		if (task.isSuccessful()) {
			Bundle data = (Bundle) task.getResult();
			return data;
		} else {
			if (Log.isLoggable("Rpc", 3)) {
				String msg = String.valueOf(task.getException());
				Log.d("Rpc", (new StringBuilder(msg.length() + 22)).append("Error making request: ").append(msg).toString());
			}

			throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
		}
	}
}
