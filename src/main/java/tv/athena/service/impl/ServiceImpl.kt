/*
 * ServiceImpl is a single process-wide adapter between the app-facing IService facade and the core
 * ServiceApi client. init must run first: it publishes this object through ServiceFacade, builds
 * the core with a ServerConfigProvider environment and ConnectStatusListener, then installs the
 * metrics listener and the default headers and route args. Until then serviceCore is null and
 * every call does nothing. Outgoing calls wrap the app's callback in an adapter class that turns
 * the core's nullable response fields into app result objects and records timing through
 * RequestTracker. Connection status lives in a shared field that only ConnectStatusListener
 * writes. On reaching CONNECTED it re-attaches the unicast and broadcast listeners, which forward
 * pushes to EventBus and count them with MetricsReporter.
 */
package tv.athena.service.impl

import android.os.Bundle
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import com.yy.platform.baseservice.Listeners
import com.yy.platform.baseservice.RpcApi
import com.yy.platform.baseservice.ServiceApi
import com.yy.platform.baseservice.YYServiceCore
import com.yy.platform.baseservice.env.AppInfo
import com.yy.platform.baseservice.env.Endpoint
import com.yy.platform.baseservice.env.Environment
import com.yy.platform.baseservice.request.AppConfigRequest
import com.yy.platform.baseservice.request.LoginRequest
import com.yy.platform.baseservice.request.ReportRequest
import com.yy.platform.baseservice.request.TimedRequest
import com.yy.platform.baseservice.util.BroadcastGroup
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.service.api.ByteArrayRequest
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.GroupType
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IByteArrayCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.IMessageCusRetryCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ITokenProvider
import tv.athena.service.api.IUnPack
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.MessageRequest
import tv.athena.service.api.ServiceCallInfo
import tv.athena.service.api.ServiceFacade
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.hide.IService
import tv.athena.service.api.message.ConnectStatusEvent
import tv.athena.service.api.message.ServiceMessage
import tv.athena.service.api.message.ServiceRequest
import tv.athena.service.impl.log.BaseServiceConfig
import tv.athena.util.AppContext
import tv.athena.util.LocaleUtils
import tv.athena.util.report.MetricsReporter
import tv.athena.util.trace.RequestTracker
import java.nio.charset.Charset
import java.util.ArrayList

internal object ServiceImpl : IService {
    /**
     * Stays null until init has run. Every public method calls it through ?., so calls made
     * earlier are dropped silently and their callbacks are never invoked.
     */
    private var serviceCore: ServiceApi? = null

    /**
     * Starts as UNKNOWN. Only ConnectStatusListener writes it, through setConnectStatus, and
     * getConnectStatus returns it unchanged.
     */
    private var connectStatus: ConnectStatus = ConnectStatus.UNKNOWN

    /**
     * init overwrites this. The unicast, broadcast and error listeners count under it.
     * HiidoMetricsReporter mirrors reports to it only when it is above 0, so passing 0 or a
     * negative value to init turns the mirror off.
     */
    private var metricsAppId: Int = 50132
    /**
     * Keys every RequestTracker start and finish in this object and its callbacks; no shown code
     * assigns it.
     */
    private var statsAppId: Int = 50132

    /**
     * Held in fields so the refresh methods can unregister and then register the very same
     * instances.
     */
    private val unicastListener: Listeners.UnicastListener = UnicastListener

    private val broadcastListener: Listeners.BroadcastListener = BroadcastListener

    private val errorListener: Listeners.ErrorListener = ErrorListener

    /**
     * headers and routeArgs are changed in place: the fill helpers write missing defaults into the
     * caller's own maps and hand those same maps to the core.
     */
    fun init(yyId: Long,
             areaCode: String,
             serverIp: String,
             appCode: Int,
             headers: MutableMap<String, String>,
             routeArgs: MutableMap<String, String>,
             metricsAppId: Int) {
        // Published before the core exists. Facade calls that arrive before serviceCore is
        // assigned find it null and do nothing.
        ServiceFacade.service = this
        this.metricsAppId = metricsAppId
        // The core reads endpoint and app info from ServerConfigProvider and reports channel
        // status changes to ConnectStatusListener.
        serviceCore = YYServiceCore.init(AppContext.getContext(), yyId, areaCode,
                ServerConfigProvider(serverIp, appCode), ConnectStatusListener)
        serviceCore?.let {
            it.setHiidoMetricsApi(HiidoMetricsReporter())
            it.setDefaultHeaders(fillDefaultHeaders(headers))
            it.setDefaultRouteArgs(fillDefaultRouteArgs(routeArgs))
        }
    }

    override fun getConnectStatus(): ConnectStatus {
        return connectStatus
    }

    override fun bind(uid: Long, appId: String, callback: IBindCallback) {
        // appId is sent as UTF-8 bytes. The force-unbind listener is installed only later, when
        // BindCallback reports success.
        serviceCore?.bind(uid, appId.toByteArray(Charset.forName("utf-8")), BindCallback(callback))
    }

    override fun unbind(callback: IUnbindCallback) {
        serviceCore?.unBind(UnbindCallback(callback))
    }

    override fun <T : MessageNano> sendMessage(context: String, serverName: String, funcName: String, message: MessageNano,
                                               clientHeader: Map<String, String>, callback: IMessageCallback<T>) {
        // Worked example: a call made at time 1000 to server "user" and function "get" gets the
        // trace id "1000_user_get". Two calls to the same function in the same millisecond
        // therefore share an id.
        val traceId = "${System.currentTimeMillis()}_${serverName}_${funcName}"
        // Started here. RpcCallback finishes it once, with "0", "UnPackFail" or
        // "resultCode_seqCode".
        RequestTracker.start(statsAppId, serverName + "_" + funcName, traceId)
        // The payload carries the serialized message under the content type "protobuf" and the
        // caller's headers. The retry bundle comes from buildRetryBundle.
        serviceCore?.rpcCall(
                LoginRequest.LoginPayload(
                        context,
                        serverName,
                        funcName,
                        MessageNano.toByteArray(message),
                        "protobuf",
                        null,
                        clientHeader,
                        null
                ),
                buildRetryBundle(callback),
                RpcCallback(serverName, funcName, callback, traceId, message)
        )
    }

    /**
     * The groups are converted by sid and subSid in their original order. An empty list is passed
     * on as an empty list.
     */
    override fun subscribeGroupTypes(groupList: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback) {
        serviceCore?.subscribeBroadcast(groupList.toSubscribeGroups(), SubscribeCallback(callback))
    }

    override fun unsubscribeGroupTypes(groupList: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback) {
        serviceCore?.unSubscribeBroadcast(groupList.toSubscribeGroups(), UnsubscribeCallback(callback))
    }

    /**
     * The adapter re-encodes the app's token string as UTF-8 each time the core asks for it.
     */
    override fun setTokenProvider(tokenProvider: ITokenProvider) {
        serviceCore?.setTokenProvider(TokenProviderAdapter(tokenProvider))
    }


    /**
     * On success, BindCallback first wires force-unbind notices to the same app callback and then
     * reports the bind. A failure carries the core's two codes, a third code of 0 and an empty
     * message.
     */
    @SuppressWarnings("ALL")
    internal class BindCallback(
            private val callback: IBindCallback
    ) : RpcApi.RpcCallback<AppConfigRequest.AppConfigResponse> {
        override fun onSuccess(requestId: Int, response: AppConfigRequest.AppConfigResponse?) {
            setForceUnbindCallback(ServiceImpl, callback)
            // A null response yields token "", code -1, message "" and empty headers, which looks
            // the same as a server reply with code -1 and no fields.
            val token = response?.token ?: ""
            val respCode = response?.code ?: -1
            val message = response?.message ?: ""
            val headers = response?.headers ?: emptyMap()
            callback.onBindSuccess(ServiceCallInfo(token,
                    respCode,
                    message,
                    headers
            ))
        }

        override fun onFailure(requestId: Int, sdkCode: Int, seqCode: Int, exception: java.lang.Exception?) {
            KLog.e("ServiceImpl", "bind fail requestId: $requestId, sdkcode: $sdkCode serCode:$seqCode", exception)
            callback.onBindFail(ServiceFailResult(sdkCode, seqCode, 0, ""), exception)
        }
    }

    /**
     * RpcCallback decodes the response ticket into the instance returned by
     * callback.getResponse(). It times the decode under its own "_Ath_UnPack" trace, then finishes
     * that trace and the request trace from sendMessage.
     */
    @SuppressWarnings("ALL")
    internal class RpcCallback<T : MessageNano>(private val serverName: String,
                                                private val funcName: String,
                                                private val callback: IMessageCallback<T>,
                                                private val traceId: String,
                                                private val message: MessageNano
    ) : RpcApi.RpcCallback<LoginRequest.LoginResponse> {

        override fun onSuccess(requestId: Int, response: LoginRequest.LoginResponse?) {
            // Built in the same format as the request trace id, but with the time the response
            // arrived.
            val unpackTraceId = "${System.currentTimeMillis()}_${serverName}_${funcName}"
            try {
                RequestTracker.start(statsAppId, "${serverName}_${funcName}_Ath_UnPack", unpackTraceId)
                val pRsp = callback.getResponse()
                // A null response or ticket merges zero bytes, so pRsp keeps whatever fields
                // getResponse gave it.
                val data = response?.ticket ?: byteArrayOf()
                // mergeFrom fills pRsp in place and returns it. Malformed bytes throw
                // InvalidProtocolBufferNanoException, which goes to the catch before onSuccess is
                // called.
                val instance = MessageNano.mergeFrom(pRsp, data)
                val token = response?.token ?: ""
                val code = response?.code ?: -1
                val userId = response?.userId ?: ""
                val nickname = response?.nickname ?: ""
                val avatar = response?.avatar ?: ""
                val headers: Map<String, String> = response?.headers ?: emptyMap()

                callback.onSuccess(MessageRequest(
                        token,
                        code,
                        userId,
                        nickname,
                        avatar,
                        instance,
                        headers
                ))
                // Both traces finish only after the app's onSuccess returns, so the time spent in
                // that callback counts toward them.
                RequestTracker.finish(statsAppId, unpackTraceId, "0")
                RequestTracker.finish(statsAppId, traceId, "0")
            } catch (exception: InvalidProtocolBufferNanoException) {
                KLog.e("ServiceImpl", "unpack fail", exception)
                RequestTracker.finish(statsAppId, unpackTraceId, "UnPackFail")
                RequestTracker.finish(statsAppId, traceId, "UnPackFail")
                // A decode failure is reported with sdk and seq codes of 0 and
                // ErrorCode.resultCode. The text embeds the request message's string form.
                callback.onFail(ServiceFailResult(0, 0, ServiceFailResult.ErrorCode.resultCode, "Parse message fail.msg: $message"), exception)
            }
        }

        /**
         * Transport failure: no unpack trace was started, so only the request trace finishes. For
         * example, resultCode 3 with seqCode 7 is recorded as "3_7".
         */
        override fun onFailure(requestId: Int, resultCode: Int, seqCode: Int, exception: java.lang.Exception?) {
            KLog.e("ServiceImpl", "requestId: $requestId, resultCode: $resultCode seqCode:$seqCode", exception)
            RequestTracker.finish(statsAppId, traceId, "${resultCode}_$seqCode")
            callback.onFail(ServiceFailResult(resultCode, seqCode, 0, ""), exception)
        }
    }

    /**
     * ByteArrayRpcCallback follows RpcCallback, but decoding is left to IUnPack.unpack, which
     * fills pRsp in place and returns a Boolean. A false result finishes both traces as
     * "UnPackFail" and fails with a new Exception. Any Exception thrown inside the try is handled
     * the same way.
     */
    @SuppressWarnings("ALL")
    class ByteArrayRpcCallback<K : IUnPack>(
            private val serverName: String,
            private val funcName: String,
            private val callback: IByteArrayCallback<K>,
            private val traceId: String,
            private val message: ByteArray
    ) : RpcApi.RpcCallback<LoginRequest.LoginResponse> {
        override fun onFailure(requestId: Int, resultCode: Int, seqCode: Int, exception: java.lang.Exception?) {
            KLog.e("ServiceImpl", "requestId: $requestId, resultCode: $resultCode seqCode_$seqCode", exception)
            RequestTracker.finish(statsAppId, traceId, "${resultCode}_$seqCode")
            callback.onFail(ServiceFailResult(resultCode, seqCode, 0, ""), exception)
        }

        override fun onSuccess(requestId: Int, response: LoginRequest.LoginResponse?) {
            val unpackTraceId = "${System.currentTimeMillis()}_${serverName}_${funcName}"
            try {
                RequestTracker.start(statsAppId, "${serverName}_${funcName}_Ath_UnPack", unpackTraceId)
                val pRsp = callback.getResponse()
                val data = response?.ticket ?: byteArrayOf()
                // pRsp itself, now unpacked, is what ByteArrayRequest passes on to the app.
                val resultOfPack = pRsp.unpack(data)
                if (resultOfPack) {
                    val token = response?.token ?: ""
                    val code = response?.code ?: -1
                    val userId = response?.userId ?: ""
                    val nickname = response?.nickname ?: ""
                    val avatar = response?.avatar ?: ""
                    val headers: Map<String, String> = response?.headers ?: emptyMap()
                    callback.onSuccess(ByteArrayRequest(
                            token,
                            code,
                            userId,
                            nickname,
                            avatar,
                            pRsp,
                            headers
                    ))
                    RequestTracker.finish(statsAppId, unpackTraceId, "0")
                    RequestTracker.finish(statsAppId, traceId, "0")
                } else {
                    RequestTracker.finish(statsAppId, unpackTraceId, "UnPackFail")
                    RequestTracker.finish(statsAppId, traceId, "UnPackFail")
                    callback.onFail(ServiceFailResult(0, 0, ServiceFailResult.ErrorCode.resultCode, "Parse message fail.msg: $message"), Exception("parse result is false."))
                }
            } catch (exception: Exception) {
                KLog.e("ServiceImpl", "unpack fail", exception)
                RequestTracker.finish(statsAppId, unpackTraceId, "UnPackFail")
                RequestTracker.finish(statsAppId, traceId, "UnPackFail")
                callback.onFail(ServiceFailResult(0, 0, ServiceFailResult.ErrorCode.resultCode, "Parse message fail.msg: $message"), exception)
            }
        }
    }

    /**
     * On success, UnbindCallback passes token, code and message with the defaults "", -1 and "".
     * It leaves the force-unbind listener set by bind in place.
     */
    @SuppressWarnings("ALL")
    internal class UnbindCallback(
            private val callback: IUnbindCallback
    ) : RpcApi.RpcCallback<TimedRequest.TimedResponse> {
        override fun onSuccess(requestId: Int, response: TimedRequest.TimedResponse?) {
            val token = response?.token ?: ""
            val respCode = response?.code ?: -1
            val message = response?.message ?: ""
            callback.onUnbind(token, respCode, message)
        }

        override fun onFailure(requestId: Int, sdkCode: Int, seqCode: Int, exception: java.lang.Exception?) {
            KLog.e("ServiceImpl", "unbind fail requestId: $requestId, sdkcode: $sdkCode serCode:$seqCode", exception)
            callback.onFail(ServiceFailResult(sdkCode, seqCode, 0, ""), exception)
        }

    }

    /**
     * A missing response reports name "" and code -1. Failures keep the core's two codes, with a
     * third code of 0.
     */
    @SuppressWarnings("ALL")
    internal class SubscribeCallback(
            private val callback: ISubscribeGroupTypeCallback
    ) : RpcApi.RpcCallback<ReportRequest.ReportResponse> {
        override fun onSuccess(requestId: Int, response: ReportRequest.ReportResponse?) {
            val name = response?.name ?: ""
            callback.onSubscribe(name, response?.code ?: -1)
        }

        override fun onFailure(requestId: Int, resultCode: Int, seqCode: Int, exception: java.lang.Exception?) {
            KLog.e("ServiceImpl", "subscribeBroadcast fail requestId: $requestId, resultCode: $resultCode seqCode_$seqCode", exception)
            callback.onFail(ServiceFailResult(resultCode, seqCode, 0, ""), exception)
        }

    }

    /**
     * Maps the unsubscribe reply and failure with the same defaults as SubscribeCallback.
     */
    @SuppressWarnings("ALL")
    internal class UnsubscribeCallback(
            private val callback: ISubscribeGroupTypeCallback
    ) : RpcApi.RpcCallback<ReportRequest.ReportResponse> {
        override fun onSuccess(requestId: Int, response: ReportRequest.ReportResponse?) {
            val name = response?.name ?: ""
            callback.onSubscribe(name, response?.code ?: -1)
        }

        override fun onFailure(requestId: Int, resultCode: Int, seqCode: Int, exception: java.lang.Exception?) {
            KLog.e("ServiceImpl", "unsubscribeBroadcast fail requestId: $requestId, resultCode: $resultCode seqCode_$seqCode", exception)
            callback.onFail(ServiceFailResult(resultCode, seqCode, 0, ""), exception)
        }

    }

    /**
     * ServerConfigProvider is the Environment the core reads at init. It supplies a
     * BaseServiceConfig endpoint and optional app info built from serverIp and appCode.
     */
    class ServerConfigProvider(
            private val serverIp: String,
            private val appCode: Int
    ) : Environment {
        override fun getEndpoint(): Endpoint {
            return createStatsReporter()
        }

        override fun getAppInfo(): AppInfo? {
            // An empty serverIp returns null app info. Otherwise an anonymous AppInfo reports
            // serverIp as its name and appCode as its code.
            return if (serverIp.isNotEmpty()) {
                object : AppInfo {
                    override fun getName(): String {
                        return serverIp
                    }

                    override fun getCode(): Int {
                        return appCode
                    }
                }
            } else {
                null
            }
        }

        /**
         * Builds a new BaseServiceConfig on every getEndpoint call; nothing is cached.
         */
        fun createStatsReporter(): BaseServiceConfig {
            return BaseServiceConfig()
        }

    }

    @SuppressWarnings("ALL")
    internal class TokenProviderAdapter(
            private val provider: ITokenProvider
    ) : Listeners.TokenProvider {
        override fun getToken(uid: Long): ByteArray {
            return provider.getToken(uid).toByteArray(Charset.forName("utf-8"))
        }

    }

    /**
     * ForceUnbindListener forwards a server-side forced unbind to the app's onBind, with a null
     * msg turned into "".
     */
    @SuppressWarnings("ALL")
    internal class ForceUnbindListener(
            private val callback: IBindCallback
    ) : Listeners.ForceUnbindListener {
        override fun onForceUnbind(code: Long, subcode: Int, msg: String?) {
            callback.onBind(code, subcode, msg.orEmpty())
        }

    }

    /**
     * ConnectStatusListener turns the core's integer status into a ConnectStatus and stores it. It
     * re-attaches the push listeners and posts a ConnectStatusEvent, but only when the status
     * actually changes.
     */
    object ConnectStatusListener : Listeners.ChannelStatusListener {
        override fun onStatusChanged(status: Int) {
            // Indexes values() with the raw integer, so it relies on entries 0 through BINDED
            // sitting at ordinals equal to their status values. For example, -1, or any value
            // above BINDED.status, maps to UNKNOWN.
            val convertStatus = if (status <= ConnectStatus.BINDED.status && status >= 0) {
                ConnectStatus.values()[status]
            } else {
                ConnectStatus.UNKNOWN
            }
            // A repeated status is dropped entirely: no listener refresh and no event.
            if (getConnectStatus(ServiceImpl) == convertStatus) {
                return
            }

            setConnectStatus(ServiceImpl, convertStatus)
            // Each change into CONNECTED re-attaches both push listeners before the event is
            // posted.
            if (getConnectStatus(ServiceImpl) == ConnectStatus.CONNECTED) {
                resetUnicastListener(ServiceImpl)
                resetBroadcastListener(ServiceImpl)
            }
            // Posted for every real change, including a drop to UNKNOWN.
            EventBus.post(ConnectStatusEvent(getConnectStatus(ServiceImpl)))
        }

    }

    /**
     * BroadcastListener counts one hit per push, with the URI "sid_aid": sid 10 and aid 2 give
     * "10_2" and "10_2_Boardcast". It then posts a ServiceRequest with null strings replaced by ""
     * and null data by an empty array. The group argument is not forwarded.
     */
    object BroadcastListener : Listeners.BroadcastListener {
        override fun onBroadcast(type: Long, sid: Long, aid: Long, uniqueId: String?, version: String?, group: String?, data: ByteArray?) {
            MetricsReporter.reportCount(getMetricsAppId(ServiceImpl), "${sid}_${aid}", "${sid}_${aid}_Boardcast", 1)
            EventBus.post(ServiceRequest(type,
                    sid,
                    aid,
                    uniqueId.orEmpty(),
                    version.orEmpty(),
                    data ?: byteArrayOf())
            )
        }

    }

    /**
     * The metric keys use the raw values: a null spermType with msgType "m" counts under "null_m".
     * The posted ServiceMessage gets "" for the same null.
     */
    object UnicastListener : Listeners.UnicastListener {
        override fun onUnicast(uid: Long, spermType: String?, msgType: String?, contentType: String?, data: ByteArray?) {
            MetricsReporter.reportCount(getMetricsAppId(ServiceImpl), "${spermType}_${msgType}", "${spermType}_${msgType}_Unicast", 1)
            EventBus.post(ServiceMessage(uid, spermType.orEmpty(), msgType.orEmpty(), data ?: byteArrayOf()))
        }

    }

    /**
     * ErrorListener records one return code under "servicepacket_error", with code as a string.
     * spermType and msgType are ignored.
     */
    object ErrorListener : Listeners.ErrorListener {
        override fun onError(code: Int, spermType: String?, msgType: String?) {
            MetricsReporter.reportReturnCode(getMetricsAppId(ServiceImpl), "servicepacket_error", 1, code.toString())
        }

    }

    /**
     * Every core metric goes to the appId the core supplies. When metricsAppId is above 0, it is
     * also mirrored to metricsAppId, so it is counted twice under one id when the two are equal.
     */
    class HiidoMetricsReporter : Listeners.HiidoMetricsListener {
        override fun onHiidoMetric(appId: Int, uri: String, countName: String, resultCode: Long) {
            MetricsReporter.reportCount(appId, uri, countName, resultCode)
            if (getMetricsAppId(ServiceImpl) > 0) {
                MetricsReporter.reportCount(getMetricsAppId(ServiceImpl), uri, countName, resultCode)
            }
        }

        override fun onHiidoMetric(appId: Int, uri: String, resultCode: Long, code: String) {
            MetricsReporter.reportReturnCode(appId, uri, resultCode, code)
            if (getMetricsAppId(ServiceImpl) > 0) {
                MetricsReporter.reportReturnCode(getMetricsAppId(ServiceImpl), uri, resultCode, code)
            }
        }

        /**
         * longSumParam is copied into a new map. Null maps become empty maps and a null eventId
         * becomes "". Nothing is mirrored to metricsAppId on this path.
         */
        override fun onHiidoMetric(eventId: String?, longSumParam: MutableMap<String, Int>?, stringSumParam: MutableMap<String, Long>?, metaMap: MutableMap<String, String>?) {
            val longSumsMaps = mutableMapOf<String, Int>()
            longSumParam?.forEach {
                longSumsMaps[it.key] = it.value
            }
            MetricsReporter.reportStatisticContent(eventId.orEmpty(), longSumsMaps, stringSumParam ?: emptyMap(), metaMap ?: emptyMap())
        }

    }

    /**
     * These instance-taking helpers are how the nested listeners and callbacks read and write this
     * object's private state.
     */
    private fun setConnectStatus(instance: ServiceImpl, connectStatus: ConnectStatus) {
        instance.connectStatus = connectStatus
    }

    private fun getConnectStatus(instance: ServiceImpl): ConnectStatus {
        return instance.connectStatus
    }

    private fun setForceUnbindCallback(instance: ServiceImpl, callback: IBindCallback) {
        instance.setForceUnbindListener(callback)
    }

    private fun resetUnicastListener(instance: ServiceImpl) {
        instance.refreshUnicastListener()
    }

    private fun resetBroadcastListener(instance: ServiceImpl) {
        instance.refreshBroadcastListener()

    }

    private fun getMetricsAppId(instance: ServiceImpl): Int {
        return instance.metricsAppId
    }

    /**
     * A default is filled only when the key is missing or empty. {"country": "", "language": "en"}
     * gets the locale country and keeps "en".
     */
    private fun fillDefaultHeaders(defaultHeaders: MutableMap<String, String>): MutableMap<String, String> {
        val country = defaultHeaders["country"]
        if (country.isNullOrEmpty()) {
            defaultHeaders["country"] = LocaleUtils.getCountry()
        }
        val language = defaultHeaders["language"]
        if (language.isNullOrEmpty()) {
            defaultHeaders["language"] = LocaleUtils.getLanguage()
        }
        return defaultHeaders
    }

    /**
     * "setselector" also defaults to the locale country, so it matches the country header unless
     * the caller set either one.
     */
    private fun fillDefaultRouteArgs(defaultRouteArgs: MutableMap<String, String>): MutableMap<String, String> {
        val setSelector = defaultRouteArgs["setselector"]
        if (setSelector.isNullOrEmpty()) {
            defaultRouteArgs["setselector"] = LocaleUtils.getCountry()
        }
        return defaultRouteArgs
    }

    /**
     * Produces one BroadcastGroup per GroupType, in the same order, with duplicates kept.
     */
    private fun ArrayList<GroupType>.toSubscribeGroups(): ArrayList<BroadcastGroup> {
        val groupList = arrayListOf<BroadcastGroup>()
        this.forEach {
            groupList.add(BroadcastGroup(it.sid, it.subSid))
        }
        return groupList
    }

    /**
     * Called on each successful bind, so the core is given a listener that wraps the most recent
     * bind callback.
     */
    private fun setForceUnbindListener(callback: IBindCallback) {
        serviceCore?.setForceUnBindListener(ForceUnbindListener(callback))
    }

    // Re-registers the same listener so it is attached exactly once after a reconnect.
    private fun refreshUnicastListener() {
        serviceCore?.unregistUnicastListener(unicastListener)
        serviceCore?.registUnicastListener(unicastListener)
    }

    private fun refreshBroadcastListener() {
        serviceCore?.unregistBroadcastListener(broadcastListener)
        serviceCore?.registBroadcastListener(broadcastListener)
    }

    /**
     * A custom-retry callback supplies its whole bundle. Every other callback gets a new bundle
     * that holds only the "retrystrategy" list.
     */
    private fun <T : MessageNano> buildRetryBundle(callback: IMessageCallback<T>): Bundle {
        return if (callback is IMessageCusRetryCallback) {
            callback.getBundle()
        } else {
            val bundle = Bundle()
            bundle.putIntegerArrayList("retrystrategy", defaultRetryIntervals())
            bundle
        }
    }

    /**
     * Returns three equal entries of 3000, in a new list each call, so no bundle shares a list
     * with another.
     */
    private fun defaultRetryIntervals(): ArrayList<Int> {
        return arrayListOf<Int>().apply {
            add(3000)
            add(3000)
            add(3000)
        }
    }
}
