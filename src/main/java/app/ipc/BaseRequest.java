package app.ipc;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

abstract class BaseRequest<T> {
	final int messageId;
	final int what;
	final Bundle data;
	final TaskCompletionSource<T> completionSource = new TaskCompletionSource<>();

	BaseRequest(int messageId, int what, Bundle data) {
		this.messageId = messageId;
		this.what = what;
		this.data = data;
	}

	// "try": a TimeoutTask or a lost connection may have ended the task before the reply came.
	final void setResult(T result) {
		completionSource.trySetResult(result);
	}

	final void setException(RpcException e) {
		completionSource.trySetException(e);
	}

	abstract void handleResponse(Bundle data);

	abstract boolean isOneWay();

	@Override
	public String toString() {
		return "Request { what=" + what + " id=" + messageId + " oneWay=" + isOneWay() + " }";
	}
}
