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

/**
 * Fans each OkHttp event out to several listeners, letting one client drive more than one
 * EventListener.
 */
public final class CompositeEventListener extends EventListener {

    private final EventListener[] listeners;

    /**
     * The array is stored without copying, and listeners are called in the order given. A null
     * element fails on the first event delivered.
     */
    public CompositeEventListener(EventListener... listeners) {
        this.listeners = listeners;
    }

    /**
     * Every override follows the same rule: forward the unchanged arguments to each listener in
     * array order. A listener that throws stops delivery to the ones after it, and the exception
     * propagates to OkHttp.
     */
    @Override
    public void a(Call call) {
        for (EventListener listener : listeners) {
            listener.a(call);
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
            listener.dnsEnd(call, domainName, inetAddressList);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        // Listeners that time connections rely on seeing this start and the matching end or
        // failure for the same call, so all three are forwarded unchanged.
        for (EventListener listener : listeners) {
            listener.connectStart(call, inetSocketAddress, proxy);
        }
    }

    @Override
    public void b(Call call) {
        for (EventListener listener : listeners) {
            listener.b(call);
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
        // Every listener receives the same exception instance, so each classifies the identical
        // failure.
        for (EventListener listener : listeners) {
            listener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    @Override
    public void a(Call call, Connection connection) {
        for (EventListener listener : listeners) {
            listener.a(call, connection);
        }
    }

    @Override
    public void b(Call call, Connection connection) {
        for (EventListener listener : listeners) {
            listener.b(call, connection);
        }
    }

    @Override
    public void c(Call call) {
        for (EventListener listener : listeners) {
            listener.c(call);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        for (EventListener listener : listeners) {
            listener.requestHeadersEnd(call, request);
        }
    }

    @Override
    public void d(Call call) {
        for (EventListener listener : listeners) {
            listener.d(call);
        }
    }

    @Override
    public void a(Call call, long byteCount) {
        for (EventListener listener : listeners) {
            listener.a(call, byteCount);
        }
    }

    @Override
    public void e(Call call) {
        for (EventListener listener : listeners) {
            listener.e(call);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        for (EventListener listener : listeners) {
            listener.responseHeadersEnd(call, response);
        }
    }

    @Override
    public void f(Call call) {
        for (EventListener listener : listeners) {
            listener.f(call);
        }
    }

    @Override
    public void b(Call call, long byteCount) {
        for (EventListener listener : listeners) {
            listener.b(call, byteCount);
        }
    }

    @Override
    public void g(Call call) {
        for (EventListener listener : listeners) {
            listener.g(call);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        for (EventListener listener : listeners) {
            listener.callFailed(call, ioe);
        }
    }
}
