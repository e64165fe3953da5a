/*
 * A request that needs only an acknowledgement: it succeeds with null when the reply has "ack" set
 * to true and otherwise fails with RpcException.
 */
package app.ipc;

import android.os.Bundle;

final class OneWayRequest extends BaseRequest<Void> {
	OneWayRequest(int messageId, int type, Bundle data) {
		super(messageId, 2, data);
	}

	@Override
	final void handleResponse(Bundle data) {
		if (data.getBoolean("ack", false)) {
			setResult(null);
		} else {
			setException(new RpcException(4,
					"Invalid response to one way request", null));
		}
	}

	@Override
	final boolean isOneWay() {
		return true;
	}
}
