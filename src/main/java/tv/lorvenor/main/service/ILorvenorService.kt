package tv.lorvenor.main.service

import android.support.annotation.Keep
import com.google.protobuf.nano.MessageNano
import io.reactivex.Observable
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.GroupType
import tv.athena.service.api.ISubscribeGroupTypeCallback

/**
 *
 * @Description: Lorvenor 服务
 */
@Keep
interface ILorvenorService {

    /**
     * Read-only here: callers can only observe the connection state, and only the implementation
     * can change it.
     */
    val  connectStatus: ConnectStatus

    /**
     * 直接发送 payload
     * @param T 期望的返回类型
     * @param type 业务信令类型
     * @param data PB 数据
     */
    fun <T : MessageNano> sendMessage(type: @RuntimeFlagAnnotation String, data: MessageNano, respType: Class<T>): Observable<T>

    /**
     * 注册下行事件
     *
     * @param bodyClazz 业务数据的 Class 类，类继承并实现 ILorvenorServiceRespData 接口
     */
    fun <BODY : ILorvenorServiceRespData, EVENT : LorvenorServiceRespEvent<BODY>> registerDownDataEvent(bodyClazz: Class<BODY>, eventClazz: Class<EVENT>)

    /**
     * 注册下行事件
     *
     * @param eventKey 数据key，区分数据
     * @param bodyClazz 业务数据的 Class 类，类继承并实现 ILorvenorServiceRespData 接口
     * @param eventClazz 需要分发的事件类，类继承并实现 LorvenorServiceRespEvent 接口
     */
    fun <BODY : ILorvenorServiceRespData, EVENT : LorvenorServiceRespEvent<BODY>> registerDownDataEvent(eventKey: String, bodyClazz: Class<BODY>, eventClazz: Class<EVENT>)

    /**
     * 进入房间
     */
    fun enterRoom(channelId: Long)

    /**
     * 设置KTV房间配置
     */
    fun setKtvRoomConfig(config: List<String>?)

    /**
     * 加入房间
     */
    @Deprecated("")
    fun joinGroup(groupType: GroupType, callback: ISubscribeGroupTypeCallback)

    /**
     * 退出房间
     */
    @Deprecated("")
    fun leaveGroup(groupType: GroupType, callback: ISubscribeGroupTypeCallback)

}
