/*
 * Bridges the service facade and business code. Event classes are registered per message type, and
 * incoming broadcast and unicast payloads from the lorvenor server are decoded from UTF-8 JSON
 * into LorvenorResp. Each payload is then filtered by room and by a slot-based duplicate check,
 * posted on the EventBus and acknowledged if its type is in the ack list. Outgoing requests go
 * through sendMessage as an Observable, and group membership through joinGroup and leaveGroup. The
 * registration map is guarded by a read-write lock and the duplicate slots by their own monitor;
 * roomId starts at 0, so enterRoom decides which room's messages pass.
 */
package tv.lorvenor.service

import android.support.annotation.Keep
import android.support.v4.util.ArrayMap
import com.google.gson.Gson
import com.google.protobuf.nano.MessageNano
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.ParameterizedType
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.annotations.TypeMarker
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.GroupType
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFacade
import tv.athena.service.api.message.ConnectStatusEvent
import tv.athena.service.api.message.ServiceMessage
import tv.athena.service.api.message.ServiceRequest
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.ktv.api.KtvRepository
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.ILorvenorServiceRespData
import tv.lorvenor.main.service.KrEventName
import tv.lorvenor.main.service.LorvenorServiceRespEvent

internal const val TAG = "LorvenorServiceImpl"
internal const val SERVICE_NAME = "lorvenor"
internal const val SINGING_SERVER_NAME = "lorvenor-singing"
/**
 * Preference key under which the ack message types are stored as one comma-joined string.
 */
private const val KEY_NEEDACK_MSGTYPES = "key_need_ack_msgtypes"
/**
 * One slot per value of the low 10 bits of a message sign, so the size has to cover every index
 * the 1023 mask in isDuplicateMessage can produce.
 */
private const val SLOTS_SIZE = 1024

/**
 * Desc: 用于SingoClient 和 Singoserver 之间完成协议的 请求和 接收
 * <pre>
 *  1. 该Service 在底层服务之上 提供基于业务的最上层封装
 *  2. 具体业务服务在里面通过 registerDownDataEvent声明下行推送的消息类型 和 对应的数据结构
 *  3. 上层可 通过 sendMessage({@link #sendMessage(String, MessageNano, Class)})方法 发起上行请求并通过RxJava接口拿结果
 *  4. 上层可 通过 {@link #joinGroup(GroupType, ISubscribeGroupTypeCallback)}
 *              {@link #leaveGroup(GroupType, ISubscribeGroupTypeCallback)} 进行多播分组的加入和退出
 *  5. 特性： 已实现去重逻辑，即同一条下行消息 不能给UI重复下发
 * </pre>
 *
 */
@TypeMarker
class LorvenorServiceImpl : ILorvenorService {

    /**
     * 当前房间Id, 进房时更新，用于丢弃非当前房间的下行消息
     */
    private var roomId: Long = 0

    /** key : msgType, value : (LorvenorResp 的参数化类型, 事件类型)  */
    private val responseTypes = ArrayMap<String, Pair<ParameterizedType, Class<*>>>()

    /**
     * Guards only responseTypes: registrations take the write lock, and the lookup in
     * dispatchMessage takes the read lock.
     */
    private val rwLock = ReentrantReadWriteLock()
    private val writeLock = rwLock.writeLock()
    private val readLock = rwLock.readLock()

    // 用于将下行 JSON 转换为 java Bean
    private val gson = Gson()

    /**
     * Message types whose receipt is acknowledged to the server; it is replaced by
     * setKtvRoomConfig and restored from preferences at construction.
     */
    private var needAckMsgTypes = ArrayList<String>()

    /**
     * Holds one 15-bit identifier per slot; Short.MIN_VALUE marks an empty slot and can never
     * equal a stored identifier, which always lies between 0 and 32767.
     */
    private val recentMsgSlots = ShortArray(SLOTS_SIZE) { Short.MIN_VALUE }

    /**
     * Binds this instance to the EventBus and reloads the persisted ack list, so acks follow the
     * last saved list until setKtvRoomConfig is called again.
     */
    init {
        EventBus.bindEvent(this)
        // 读取缓存的 需要确认的 消息类型
        val ackMsgTypes = SharedPrefsCache.instance?.getString(KEY_NEEDACK_MSGTYPES, "")
        if (!ackMsgTypes.isNullOrEmpty()) {
            // Splits the string written by persistNeedAckMsgTypes, e.g. "a,b" becomes [a, b].
            this.needAckMsgTypes.addAll(ackMsgTypes!!.split(",").toList())
        }
    }

    override val connectStatus: ConnectStatus
        get() = ServiceFacade.getConnectStatus()

    override fun <Body : ILorvenorServiceRespData, Event : LorvenorServiceRespEvent<Body>> registerDownDataEvent(bodyType: Class<Body>, eventType: Class<Event>) {
        // The event class must carry KrEventName; its value becomes the msgType key that
        // dispatchMessage looks up.
        val msgType = eventType.getAnnotation(KrEventName::class.java).value
        registerDownDataEvent(msgType, bodyType, eventType)
    }

    override fun <Body : ILorvenorServiceRespData, Event : LorvenorServiceRespEvent<Body>> registerDownDataEvent(msgType: String, bodyType: Class<Body>, eventType: Class<Event>) {
        writeLocked {
            // Builds LorvenorResp<Body> so Gson decodes body as the concrete type. Registering the
            // same msgType again replaces the earlier pair.
            val respType = com.google.gson.internal.`$Gson$Types`.newParameterizedTypeWithOwner(null, LorvenorResp::class.java, bodyType)
            responseTypes.put(msgType, Pair<ParameterizedType, Class<*>>(respType, eventType))
        }
    }

    /**
     * Observable.create defers the send: nothing goes out until subscription, and each subscriber
     * triggers its own request.
     */
    override fun <T : MessageNano> sendMessage(funcName: String, reqMessage: MessageNano, responseType: Class<T>): Observable<T> {
        KLog.i(TAG, "sendMessage $funcName")
        return Observable.create(SendMessageOnSubscribe(funcName, reqMessage, responseType))
    }

    /**
     * Wraps the single group in a list because the facade subscribes lists of group types;
     * leaveGroup does the same for unsubscribing.
     */
    override fun joinGroup(group: GroupType, callback: ISubscribeGroupTypeCallback) {
        val list = ArrayList<GroupType>()
        list.add(group)
        ServiceFacade.subscribeGroupType(list, callback)
    }

    override fun leaveGroup(group: GroupType, callback: ISubscribeGroupTypeCallback) {
        val list = ArrayList<GroupType>()
        list.add(group)
        ServiceFacade.unsubscribeGroupType(list, callback)
    }

    /**
     * Called by the Sly binder for ServiceRequest messages; broadcasts and unicasts share one
     * dispatch path.
     */
    @RuntimeMethodAnnotation
    fun onReceiveBroadcastMessage(event: ServiceRequest) {
        dispatchMessage(event.serverName, event.funcName, event.message)
    }


    @RuntimeMethodAnnotation
    fun onReceiveUnicastMessage(event: ServiceMessage) {
        dispatchMessage(event.serverName, event.funcName, event.message)
    }


    @RuntimeMethodAnnotation
    fun onServiceStatusChanged(event: ConnectStatusEvent) {
        KLog.i(TAG, "onServiceStatusChanged " + event.status)
    }


    /**
     * 底层的消息 最终 都是 分发到 该类中的
     */
    private fun dispatchMessage(serverName: String, funcName: String, bytes: ByteArray) {

        // The steps run in order and any of them can drop the message: server name, registration,
        // JSON decode, room, duplicate. The room check comes before the duplicate check, so
        // messages for other rooms do not take up slots.
        if (SERVICE_NAME != serverName) {
            //Ingore 其他Service 的消息
            KLog.w(TAG, "Ingore UnicastMessage $serverName-$funcName")
            return
        }

        // funcName is the lookup key, so the server's function name must match a registered
        // msgType.
        val typePair = readLocked { responseTypes[funcName] }
        if (null == typePair) {
            KLog.e(TAG, "Can not handle Func $funcName, Forgot to register??")
            return
        }

        // The payload is read as UTF-8 JSON; a decode failure is logged with the raw text, and the
        // message is dropped without being posted or acked.
        val msgContent = String(bytes, Charsets.UTF_8)
        val resp: LorvenorResp<ILorvenorServiceRespData> = try {
            gson.fromJson(msgContent, typePair.first)
        } catch (t: Throwable) {
            KLog.e(TAG, "Unserialize Failed, Func:" + funcName + " Message: " + msgContent + "  ")
            return
        }

        // commMatchResult is accepted for any rid; e.g. with roomId still 0 before enterRoom,
        // every other message with a nonzero rid is dropped.
        if ("commMatchResult" != funcName &&
                roomId != resp.rid) {
            // 匹配结果做特例，其他消息 须属于当前房间
            KLog.e(TAG, "Not beyond cur Room, except $roomId, But receive ${resp.rid}!! ")
            return
        }

        //去重
        if (isDuplicateMessage(resp.rid, resp.msgId)) {
            KLog.e(TAG, "Had Received Msg ${resp.msgId}, Skip!! ")
            return
        }

        // A mismatch is only logged; the event registered under funcName is still posted.
        if (resp.msgType != funcName) {
            KLog.e(TAG, "Func Name is NOT EQUAL msgType?? MsgType: ${resp.msgType} FuncName: $funcName")
        }

        // The event class needs a no-argument constructor; body may be null when the JSON carries
        // none.
        val event = typePair.second.newInstance() as LorvenorServiceRespEvent<ILorvenorServiceRespData>
        event.data = resp.body
        // Only debuggable builds log the body; other builds log just the id and type.
        if (BasicConfig.getInstance().isDebuggable) {
            KLog.i(TAG, "Receive Msg! " + "MsgId:" + resp.msgId + " Type:" + resp.msgType + " " + resp.body); // Log下行消息内容 影响性能
        } else {
            KLog.i(TAG, "Receive Msg! MsgId:" + resp.msgId + " Type:" + resp.msgType.toString()); // Log下行消息内容 影响性能
        }
        // Posting comes before the ack, and only messages that passed every check are
        // acknowledged.
        EventBus.post(event)

        // 通知协议已接收
        ackMessage(resp)
    }

    /**
     * Runs block under the read lock and releases it even if block throws; writeLocked does the
     * same with the write lock.
     */
    private fun <T> readLocked(block: () -> T): T {
        readLock.lock()
        return try {
            block()
        } finally {
            readLock.unlock()
        }
    }

    private fun <T> writeLocked(block: () -> T): T {
        writeLock.lock()
        return try {
            block()
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Resets the duplicate slots under the same monitor that isDuplicateMessage uses, so
     * identifiers seen in the previous room cannot mark new messages as repeats.
     */
    override fun enterRoom(roomId: Long) {
        KLog.i(TAG, "Enter Room $roomId pre Room ${this.roomId}")
        this.roomId = roomId
        synchronized(recentMsgSlots) {
            // 复位所有 槽位置
            for (index in 0 until recentMsgSlots.size) {
                recentMsgSlots[index] = Short.MIN_VALUE
            }
        }
    }

    /**
     * A null list leaves the current ack types and the stored preference unchanged; a non-null
     * list, even an empty one, replaces both.
     */
    override fun setKtvRoomConfig(msgTypes: List<String>?) {
        if (null != msgTypes) {
            this.needAckMsgTypes.clear()
            this.needAckMsgTypes.addAll(msgTypes)
            KLog.i(TAG, "Request MsgTypes Success $needAckMsgTypes")
            persistNeedAckMsgTypes()
        }
    }

    /**
     * Acknowledges with the message's rid and msgId and the current user id; the result is only
     * logged by the two consumers.
     */
    private fun ackMessage(resp: LorvenorResp<*>) {
        if (this.needAckMsgTypes.contains(resp.msgType)) {
            KtvRepository.ackMsg(resp.rid, AccountManager.getUserId(), resp.msgId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(AckSuccessConsumer, AckErrorConsumer)
        }
    }


    /**
     * Joins the types with commas and drops the trailing one, e.g. [a, b] gives "a,b" and an empty
     * list gives an empty string, which init then skips.
     */
    private fun persistNeedAckMsgTypes() {
        val builder = StringBuilder()
        for (subType in this.needAckMsgTypes) {
            builder.append(subType).append(",")
        }
        val ackMsgTypes = if (builder.isNotEmpty()) builder.substring(0, builder.length - 1) else ""
        SharedPrefsCache.instance?.put(KEY_NEEDACK_MSGTYPES, ackMsgTypes)
    }


    /**
     * Only the latest identifier per slot is kept, so a repeat is caught only if no other message
     * has landed in that slot since.
     */
    private fun isDuplicateMessage(rid: Long, msgId: Long): Boolean {
        // 由 rid 和 msgId 合成消息标识
        val sign = rid * 100000 + msgId % 100000
        // 低10位 作为槽位置，其后15位 作为槽内标识
        val pos = (sign and 0b1111111111).toInt()
        // Example: rid 7 and msgId 123456 give sign 700000 + 23456 = 723456, pos 723456 and 1023 =
        // 512, and value 723456 shr 10 = 706; a second arrival finds 706 in slot 512 and counts as
        // a duplicate.
        val value = ((sign shr 10) and Short.MAX_VALUE.toLong()).toShort()
        synchronized(recentMsgSlots) {
            val isDuplicate = recentMsgSlots[pos] == value // 与槽内标识相同 则视为重复
            // The slot is written even on a duplicate, so it always holds the identifier of the
            // latest message.
            recentMsgSlots[pos] = value
            return isDuplicate
        }
    }

    @Keep
    data class LorvenorResp<T : ILorvenorServiceRespData>(
            // 消息类型
            val msgType: String,
            // json -> java Bean
            val body: T?,
            //重复的 MsgId 不下发UI
            val msgId: Long,
            // 房间 rid
            val rid: Long)


    companion object {

    }

}
