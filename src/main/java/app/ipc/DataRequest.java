/*
 * A request that expects a reply: handleResponse uses the nested "data" bundle as the task result,
 * or Bundle.EMPTY when that bundle is absent.
 */
package app.ipc;

import android.os.Bundle;

final class DataRequest extends BaseRequest<Bundle> {

    DataRequest(int messageId, int type, Bundle data) {
        super(messageId, 1, data);
    }

    @Override
    final void handleResponse(Bundle data) {
        Bundle response = data.getBundle("data");
        setResult((response == null) ? Bundle.EMPTY : response);
    }

    @Override
    final boolean isOneWay() {
        return false;
    }
}
