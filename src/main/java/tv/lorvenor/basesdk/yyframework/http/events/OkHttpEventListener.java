/*
 * Logs every stage of an OkHttp call through KLog, from call start through DNS lookup, connecting
 * and TLS, connection acquire and release, request and response headers and bodies, to call end or
 * failure. Each override first calls the base EventListener method, which does nothing by default,
 * and then writes one line under the OkHttpEvent tag, mostly keyed by the request URL. Header
 * stages and response body start log at debug. Connect failure, connection acquire and release,
 * and call failure log at warn, and the rest log at info.
 */
package tv.lorvenor.basesdk.yyframework.http.events;

import android.util.Log;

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
import tv.athena.klog.api.KLog;

/**
 * @description okhttp 事件监听，打印网络请求全过程
 */

public class OkHttpEventListener extends EventListener {

    /**
     * One tag is used for every line, so the whole lifecycle of a call can be filtered from the
     * log together.
     */
    private final static String TAG = "OkHttpEvent";

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        // call.request() is the call's original request, so later stages of a redirected call
        // still print the first URL.
        KLog.info(TAG, "CallStart: URL: " + call.request().url());
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // KLog fills each %s with the following arguments in order, using their toString.
        KLog.info(TAG, "Dns Start: Domain: %s  URL: %s ", domainName, call.request().url());
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        KLog.info(TAG, "Dns End: Domain: %s   Ips: %s", domainName, inetAddressList);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // OkHttp can call this more than once per call, once for each route it tries.
        KLog.info(TAG, "Connect Start: URL: %s   Address: %s  Proxy: %s ", call.request().url(), inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        // Only reached for HTTPS connections, between connectStart and connectEnd.
        KLog.info(TAG, "Secure Connect Start: URL: %s", call.request().url());

    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        KLog.info(TAG, "Secure Connect End: URL: %s Handshake: %s", call.request().url(), handshake);

    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // The negotiated protocol is passed in but not printed.
        KLog.info(TAG, "Connect End: URL: %s   Address: %s  Proxy: %s ", call.request().url(), inetSocketAddress, proxy);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {

        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A failed attempt may be followed by another connectStart on a different route, so this
        // alone does not mean the call failed. The full stack trace is printed.
        KLog.warn(TAG, "Connect End: URL: %s   Address: %s  Proxy: %s Protocol:%s \n Exception:%s", call.request().url(), inetSocketAddress, proxy, protocol, Log.getStackTraceString(ioe));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        // The connection's hashCode lets this line be matched with its connectionReleased line
        // when pooled connections are reused. route() shows the address and proxy.
        KLog.warn(TAG, "Connect Acquired: URL: %s   Connection: %s   HashCode:%d   ConnectSocket:%s ", call.request().url(), connection, connection.hashCode(), connection.route());

    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        KLog.warn(TAG, "Connect Released: URL: %s   Connection: %s   HashCode:%d   ConnectSocket:%s ", call.request().url(), connection, connection.hashCode(), connection.route());

    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        KLog.debug(TAG, "request Header Start! URL: %s", call.request().url());

    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        // request is the request as written to the network, so its headers can include ones added
        // after call.request() was built.
        KLog.debug(TAG, "request Headers End! URL: %s  Headers: %s", call.request().url(), request.headers());

    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        KLog.info(TAG, "request Body Start! URL: %s", call.request().url());

    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        // byteCount is the number of request body bytes written.
        KLog.info(TAG, "request Body End! URL: %s SIZE:%d", call.request().url(), byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        KLog.debug(TAG, "response Header Start! URL: %s", call.request().url());

    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        KLog.debug(TAG, "response Header End! URL: %s  Headers: %s ", call.request().url(), response.headers());

    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        KLog.debug(TAG, "response Body Start! URL: %s", call.request().url());

    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // byteCount is the number of response body bytes read.
        KLog.info(TAG, "response Body End! URL: %s BodySize: %d", call.request().url(), byteCount);

    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        KLog.info(TAG, "Call End! URL: %s ", call.request().url());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // Ends a call that did not reach callEnd, and the stack trace goes to the log at warn.
        KLog.warn(TAG, "Call Failed! URL: %s Exception: %s", call.request().url(), Log.getStackTraceString(ioe));
    }

}
