/*
 * Fans every OkHttp EventListener callback out to a fixed set of listeners, so several monitors
 * can be attached where OkHttp takes a single listener. Each override loops over the array in
 * constructor order and forwards the same arguments unchanged. An exception thrown by one listener
 * stops delivery to the listeners after it and propagates out of the callback.
 */
package tv.lorvenor.basesdk.yyframework.http.events;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public final class CompositeEventListener extends EventListener {

    /**
     * Holds the caller's varargs array itself, not a copy, so later changes to an explicitly
     * passed array alter dispatch. An empty array turns every callback into a no-op.
     */
    private final EventListener[] listeners;

    public CompositeEventListener(EventListener... listeners) {
        this.listeners = listeners;
    }

    @Override
    public void callStart(Call call) {
        for (EventListener listener : listeners) {
            listener.callStart(call);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        for (EventListener listener : listeners) {
            listener.dnsStart(call, domainName);
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        for (EventListener listener : listeners) {
            // All listeners receive the same list instance, so a listener that changes it affects
            // what later listeners see.
            listener.dnsEnd(call, domainName, inetAddressList);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        for (EventListener listener : listeners) {
            // ConnectEventMonitor and MetricsEventListener store a start time here and close it in
            // connectEnd or connectFailed. All three callbacks must be forwarded for their
            // per-call records to be removed.
            listener.connectStart(call, inetSocketAddress, proxy);
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        for (EventListener listener : listeners) {
            listener.secureConnectStart(call);
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake delta) {
        for (EventListener listener : listeners) {
            listener.secureConnectEnd(call, delta);
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        for (EventListener listener : listeners) {
            listener.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        for (EventListener listener : listeners) {
            // The same IOException object goes to each listener, and MetricsEventListener
            // classifies it into a result code.
            listener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        for (EventListener listener : listeners) {
            // When OkHttp reuses a pooled connection, this callback can arrive without any
            // connectStart, so connect-timing listeners record nothing for such calls.
            listener.connectionAcquired(call, connection);
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        for (EventListener listener : listeners) {
            listener.connectionReleased(call, connection);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        for (EventListener listener : listeners) {
            listener.requestHeadersStart(call);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        for (EventListener listener : listeners) {
            listener.requestHeadersEnd(call, request);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        for (EventListener listener : listeners) {
            listener.requestBodyStart(call);
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        for (EventListener listener : listeners) {
            listener.requestBodyEnd(call, byteCount);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        for (EventListener listener : listeners) {
            listener.responseHeadersStart(call);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        for (EventListener listener : listeners) {
            listener.responseHeadersEnd(call, response);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        for (EventListener listener : listeners) {
            listener.responseBodyStart(call);
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        for (EventListener listener : listeners) {
            // ImageSizeEventListener compares this byteCount with its limit, so its size checks
            // depend on this forwarding.
            listener.responseBodyEnd(call, byteCount);
        }
    }

    @Override
    public void callEnd(Call call) {
        for (EventListener listener : listeners) {
            listener.callEnd(call);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        for (EventListener listener : listeners) {
            listener.callFailed(call, ioe);
        }
    }
}
