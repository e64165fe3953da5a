/*
 * Process-wide client that queues one-way and data requests and returns a Task for each.
 * getInstance builds the single instance lazily with a one-thread named scheduler. Each send takes
 * the next id from a synchronized counter and hands the request to enqueue, which adds it to the
 * current RequestQueue or replaces the queue when add refuses. Static accessors give queue code in
 * the package the context and the scheduler.
 */
package app.ipc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.concurrent.NamingThreadFactory;
import app.support.ExecutorSetup;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.concurrent.GuardedBy;

public final class MessengerIpcClient {

	/**
	 * Guarded by the class lock that the synchronized static getInstance holds.
	 */
	@GuardedBy("MessengerIpcClient.class")
	private static MessengerIpcClient instance;
	private final Context context;
	private final ScheduledExecutorService scheduler;
	@GuardedBy("this")
	private RequestQueue requestQueue = new RequestQueue(this, null);
	@GuardedBy("this")
	private int requestCounter = 1;

	/**
	 * ExecutorSetup.prepare runs only before the first instance is built; the context passed on
	 * later calls is ignored.
	 */
	public static synchronized MessengerIpcClient getInstance(Context context) {
		if (instance == null) {
			ExecutorSetup.prepare();
			instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamingThreadFactory("MessengerIpcClient"))));
		}

		return instance;
	}

	MessengerIpcClient(Context context, ScheduledExecutorService scheduler) {
		this.scheduler = scheduler;
		// Keeps the application context so the long-lived singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	private synchronized int nextRequestId() {
		// Ids start at 1: post-increment returns the current value and then advances it by one.
		return requestCounter++;
	}

	/**
	 * Synchronized so that adding a request and replacing the queue happen as one step. The
	 * returned Task completes when the request's completion source is settled.
	 */
	private synchronized <T> Task<T> enqueue(BaseRequest<T> request) {
		if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
			Log.d("MessengerIpcClient", "Queueing " + request);
		}

		// A queue that no longer accepts requests is replaced by a fresh one
		if (!requestQueue.add(request)) {
			this.requestQueue = new RequestQueue(this, null);
			this.requestQueue.add(request);
		}

		return request.completionSource.getTask();
	}

	/**
	 * One-way request of type 2; its Task<Void> succeeds on an acknowledgement.
	 */
	public final Task<Void> sendOneWay(int intentAction, Bundle data) {
		return enqueue(new OneWayRequest(this.nextRequestId(), 2, data));
	}

	/**
	 * Request of type 1 whose Task yields the reply bundle.
	 */
	public final Task<Bundle> sendRequest(int intentAction, Bundle data) {
		return enqueue(new DataRequest(this.nextRequestId(), 1, data));
	}

	static Context getContext(MessengerIpcClient client) {
		return client.context;
	}

	static ScheduledExecutorService getScheduler(MessengerIpcClient client) {
		return client.scheduler;
	}
}
