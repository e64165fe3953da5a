/*
 * Checks that MessengerIpcClient's tasks finish from the service's replies. Each test queues
 * requests, then runs the main looper with idle() so the bind, the sends and the replies all
 * happen. It then reads three things: the task results, the messages the handler recorded, and
 * Robolectric's record of bound and unbound connections. The handler and the tests share the
 * received list and the answer flag, so the flag must be set before idle() runs. One test waits on
 * the client's scheduler to pass the timeout, and one makes the bind fail so ResponseConverter's
 * turning of that failure into an IOException can be checked.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Messenger on the main looper is bound in the place of Google Play services' messaging
 * service. It answers each request with the bundle the client sent as its data, or not at all.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerIpcClientTest {
	/**
	 * The bind is matched on this action plus the gms package, and declareActionUnbindable in the
	 * last test names the same action to make binding fail.
	 */
	private static final String ACTION = "com.google.android.c2dm.intent.REGISTER";

	/**
	 * Holds copies of each message the handler took, in arrival order; Message.obtain(request)
	 * copies because the looper recycles a message once it has been handled.
	 */
	private final List<Message> received = new ArrayList<>();
	/**
	 * When false the handler still records each request but never replies, so the tasks stay
	 * pending.
	 */
	private boolean answer = true;
	private Application app;
	private MessengerIpcClient client;

	@Before
	public void bindService() {
		app = RuntimeEnvironment.getApplication();
		// The handler runs on the main looper, so none of this happens until idle() drains it.
		Handler service = new Handler(Looper.getMainLooper(), request -> {
			received.add(Message.obtain(request));
			if (answer) {
				// The reply copies the request's arg1 and takes the nested "data" bundle as its
				// data. A request without one gets null data, which the first test shows the
				// client turns into an empty bundle.
				Message reply = Message.obtain(null, 0, request.arg1, 0);
				reply.setData(request.getData().getBundle("data"));
				try {
					request.replyTo.send(reply);
				} catch (RemoteException e) {
					throw new AssertionError(e);
				}
			}
			return true;
		});
		// Robolectric routes a bindService for this intent to the Messenger's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage("com.google.android.gms"),
				new ComponentName("com.google.android.gms", "Service"), new Messenger(service).getBinder());
		client = MessengerIpcClient.getInstance(app);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void requestsGetTheDataOfTheirOwnReplyAndUnbindWhenDone() {
		Bundle score = new Bundle();
		score.putInt("score", 7);
		Bundle data = new Bundle();
		data.putBundle("data", score);
		// Both requests are queued before idle(). One unbound connection afterwards shows they
		// shared a single binding.
		Task<Bundle> withData = client.sendRequest(0, data);
		Task<Bundle> withoutData = client.sendRequest(0, new Bundle());
		idle();

		assertEquals(7, withData.getResult().getInt("score"));
		assertTrue(withoutData.getResult().isEmpty());
		Message sent = received.get(0);
		// what is 1 for a request that expects a reply; the one-way test expects 2.
		assertEquals(1, sent.what);
		assertFalse(sent.getData().getBoolean("oneWay"));
		assertEquals(app.getPackageName(), sent.getData().getString("pkg"));
		// With both replies in, the client has let go of the service: no live connection is left
		// and exactly one was unbound.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void oneWayRequestSucceedsOnlyOnAck() {
		Bundle ack = new Bundle();
		ack.putBoolean("ack", true);
		// The handler echoes the request data, so only the first request gets ack=true back; the
		// second gets null data and fails with an RpcException.
		Task<Void> acked = client.sendOneWay(0, ack);
		Task<Void> unacked = client.sendOneWay(0, new Bundle());
		idle();

		assertTrue(acked.isSuccessful());
		assertTrue(unacked.getException() instanceof RpcException);
		assertEquals(2, received.get(0).what);
		assertTrue(received.get(0).getData().getBoolean("oneWay"));
	}

	@Test
	public void requestWithoutReplyTimesOut() throws Exception {
		// Set before sending, so the handler records the request but sends no reply.
		answer = false;
		Task<Bundle> task = client.sendRequest(0, new Bundle());
		idle();
		// The request reached the service, yet its task stays open without a reply.
		assertEquals(1, received.size());
		assertFalse(task.isComplete());

		// The scheduler has one thread: a task due after the timeout runs after it.
		MessengerIpcClient.getScheduler(client).schedule(() -> null, 30, TimeUnit.SECONDS).get();
		// Once the timeout has run, the task fails with the message TIMEOUT and the connection is
		// gone.
		assertEquals("TIMEOUT", task.getException().getMessage());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void failedBindFailsTheRequestAndConverterReportsServiceNotAvailable() {
		// Makes bindService fail for this action, so no message can reach the handler.
		shadowOf(app).declareActionUnbindable(ACTION);
		Task<Bundle> task = client.sendRequest(0, new Bundle());
		// The converter is attached before idle(), so it runs as soon as the task fails.
		Task<Object> converted = task.continueWith(ResponseConverter.instance);
		idle();

		assertTrue(task.getException() instanceof RpcException);
		assertTrue(converted.getException() instanceof IOException);
		assertEquals("SERVICE_NOT_AVAILABLE", converted.getException().getMessage());
		// The converter's IOException keeps the RpcException as its cause.
		assertEquals(task.getException(), converted.getException().getCause());
		assertTrue(received.isEmpty());
	}
}
