/*
 * Answers network requests by wrapping each ParcelableRequest in a RequestConfig and running it as
 * a RequestTask. The listener overload of a wraps the caller's listener in a ListenerRepeater and
 * returns a FutureResponse. b returns a ConnectionDelegate that listens to its own request through
 * NetworkListenerWrapper. The single-argument a is built on b: it drains the response stream into
 * a NetworkResponse and turns exceptions into negative codes.
 */
package quanodor;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import anet.channel.bytes.ByteArray;
import anet.channel.util.ALog;
import anet.channel.util.StringUtils;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableRequest;

import java.io.ByteArrayOutputStream;

public abstract class UnifiedNetworkDelegate extends anetwork.channel.aidl.h.a {
    /**
     * Passed into every RequestConfig this class builds.
     */
    public int retryLimit = 1;

    public UnifiedNetworkDelegate(Context context) {
        // WatermarkRepository is initialised with the context before any request is accepted.
        WatermarkRepository.init(context);
    }

    @Override // anetwork.channel.aidl.h
    public NetworkResponse a(ParcelableRequest r) throws RemoteException {
        return toNetworkResponse(r);
    }

    @Override // anetwork.channel.aidl.h
    public anetwork.channel.aidl.e a(ParcelableRequest r, anetwork.channel.aidl.g listener) throws RemoteException {
        try {
            // The listener path builds its config with false as the third argument; b passes true.
            return sendRequest(new RequestConfig(r, this.retryLimit, false), listener);
        } catch (Exception e2) {
            ALog.e("anet.UnifiedNetworkDelegate", "asyncSend failed", r.m, e2, new Object[0]);
            // Any exception is logged and rethrown as a RemoteException that carries only the
            // message.
            throw new RemoteException(e2.getMessage());
        }
    }

    private anetwork.channel.aidl.e sendRequest(RequestConfig config, anetwork.channel.aidl.g listener) throws RemoteException {
        return new FutureResponse(new RequestTask(config, new ListenerRepeater(listener, config)).start());
    }

    @Override // anetwork.channel.aidl.h
    public anetwork.channel.aidl.a b(ParcelableRequest request) throws RemoteException {
        try {
            RequestConfig config = new RequestConfig(request, this.retryLimit, true);
            ConnectionDelegate connection = new ConnectionDelegate(config);
            // The future is attached only after the task has started, and the same
            // ConnectionDelegate is returned to the caller.
            connection.setFuture(sendRequest(config, new NetworkListenerWrapper(connection, null, null)));
            return connection;
        } catch (Exception e2) {
            ALog.e("anet.UnifiedNetworkDelegate", "asyncSend failed", request.m, e2, new Object[0]);
            throw new RemoteException(e2.getMessage());
        }
    }

    private NetworkResponse toNetworkResponse(ParcelableRequest request) {
        NetworkResponse networkResponse = new NetworkResponse();
        try {
            // The cast holds because b always returns a ConnectionDelegate.
            ConnectionDelegate connection = (ConnectionDelegate) b(request);
            anetwork.channel.aidl.f inputStream = connection.a();
            if (inputStream != null) {
                // Initial capacity comes from d() when it is positive and is 1024 otherwise; the
                // 2048-byte ByteArray is reused for every read.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(inputStream.d() > 0 ? inputStream.d() : 1024);
                ByteArray buffer = anet.channel.bytes.a.a_2.a.a(2048);
                // Drain the response body until the stream reports its end.
                while (true) {
                    int read = inputStream.a(buffer.getBuffer());
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer.getBuffer(), 0, read);
                }
                networkResponse.a(byteArrayOutputStream.toByteArray());
            }
            int statusCode = connection.b();
            // A negative value from b() stores null through the byte[] overload and replaces the
            // bytes drained above.
            if (statusCode < 0) {
                networkResponse.a((byte[]) null);
            } else {
                networkResponse.a(connection.d());
            }
            networkResponse.a(statusCode);
            networkResponse.a(connection.e());
            return networkResponse;
        } catch (RemoteException e2) {
            // A RemoteException sets -103 and appends its message after "|" to the existing a()
            // string. Any other exception sets -201, and both paths return the partly filled
            // response.
            networkResponse.a(-103);
            String message = e2.getMessage();
            if (!TextUtils.isEmpty(message)) {
                networkResponse.a(StringUtils.concatString(networkResponse.a(), "|", message));
            }
        } catch (Exception unused) {
            networkResponse.a(-201);
        }
        return networkResponse;
    }
}
