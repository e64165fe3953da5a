package app.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;

/**
 * One binding to Google Play services' messaging service: bound on the first request, unbound
 * once nothing is pending, after which the queue takes no more requests.
 */
final class RequestQueue implements ServiceConnection {
	private static final int IDLE = 0, BINDING = 1, BOUND = 2, CLOSED = 3;

	private final MessengerIpcClient client;
	// Replies come to the main thread, carrying the request's id in arg1.
	private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::handleReply));
	@GuardedBy("this")
	private int state = IDLE;
	@GuardedBy("this")
	private Messenger service;
	@GuardedBy("this")
	private final Queue<BaseRequest<?>> unsent = new ArrayDeque<>();
	// Every request taken and not yet ended, sent or not, by id.
	@GuardedBy("this")
	private final Map<Integer, BaseRequest<?>> pending = new HashMap<>();

	// The second argument is unused; MessengerIpcClient passes null.
	RequestQueue(MessengerIpcClient client, Object unused) {
		this.client = client;
	}

	synchronized boolean add(BaseRequest<?> request) {
		if (state == CLOSED) {
			return false;
		}
		pending.put(request.messageId, request);
		unsent.add(request);
		// Runs on whichever thread ends the task: a reply, a TimeoutTask or close().
		request.completionSource.getTask().addOnCompleteListener(Runnable::run, task -> ended(request.messageId));
		if (state == BOUND) {
			sendUnsent();
		} else if (state == IDLE) {
			state = BINDING;
			Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
			if (!MessengerIpcClient.getContext(client).bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				close(new RpcException(1, "Unable to bind to service", null));
			}
		}
		return true;
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		service = new Messenger(binder);
		state = BOUND;
		sendUnsent();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		close(new RpcException(2, "Service disconnected", null));
	}

	@GuardedBy("this")
	private void sendUnsent() {
		Context context = MessengerIpcClient.getContext(client);
		for (BaseRequest<?> request; (request = unsent.poll()) != null; ) {
			MessengerIpcClient.getScheduler(client).schedule(new TimeoutTask(request.completionSource), 30, TimeUnit.SECONDS);
			Message message = Message.obtain(null, request.what, request.messageId, 0);
			Bundle data = new Bundle();
			data.putBoolean("oneWay", request.isOneWay());
			data.putString("pkg", context.getPackageName());
			data.putBundle("data", request.data);
			message.setData(data);
			message.replyTo = replyTo;
			try {
				service.send(message);
			} catch (RemoteException e) {
				close(new RpcException(2, "Service disconnected", e));
				return;
			}
		}
	}

	private boolean handleReply(Message message) {
		BaseRequest<?> request;
		synchronized (this) {
			request = pending.get(message.arg1);
		}
		// A reply to a request that has already ended (timed out) finds nothing.
		if (request != null) {
			request.handleResponse(message.getData());
		}
		return true;
	}

	private synchronized void ended(int messageId) {
		pending.remove(messageId);
		if (state == BOUND && pending.isEmpty()) {
			close(null);
		}
	}

	// Unbinds and fails whatever is pending with the given exception (null when nothing is).
	@GuardedBy("this")
	private void close(RpcException failure) {
		// Robolectric also reports a disconnect after this queue's own unbind.
		if (state == CLOSED) {
			return;
		}
		state = CLOSED;
		MessengerIpcClient.getContext(client).unbindService(this);
		List<BaseRequest<?>> failed = new ArrayList<>(pending.values());
		pending.clear();
		unsent.clear();
		for (BaseRequest<?> request : failed) {
			request.setException(failure);
		}
	}
}
