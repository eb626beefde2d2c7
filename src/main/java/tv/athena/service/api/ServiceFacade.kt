package tv.athena.service.api

import com.google.protobuf.nano.MessageNano
import java.util.ArrayList
import tv.athena.service.api.hide.IService

/**
 * 对外Service接口，统一中转到hide包的IService.
 */
object ServiceFacade {

    /**
     * While this is null, every call below does nothing and callbacks are never invoked.
     * getConnectStatus then returns UNKNOWN.
     */
    var service: IService? = null

    /**
     * 长连接状态
     */
    @JvmStatic
    fun getConnectStatus(): ConnectStatus {
        return service?.getConnectStatus() ?: ConnectStatus.UNKNOWN
    }

    /**
     * 长连接通路绑定
     * @param uid 用户的唯一标识
     * @param appId  应用的appId
     * @param callback 用于接收service通路信息返回的结果回调
     */
    @JvmStatic
    fun bind(uid: Long, appId: String, callback: IBindCallback) {
        service?.bind(uid, appId, callback)
    }

    /**
     * 长连接通路解绑
     * @param callback 用于接收info通路信息返回的结果回调
     */
    @JvmStatic
    fun unbind(callback: IUnbindCallback) {
        service?.unbind(callback)
    }

    /**
     * 发送PB消息
     * @param serverName 服务全名字
     * @param funcName 方法名
     * @param message PB消息
     * @param clientHeader 通路头信息
     * @param callback 用于接收service通路信息返回的结果回调
     */
    @JvmStatic
    fun <T : MessageNano> sendMessage(context: String, serverName: String, funcName: String, message: MessageNano, clientHeader: Map<String, String>, callback: IMessageCallback<T>) {
        // message is typed MessageNano, not T; T only types the callback's response.
        service?.sendMessage(context, serverName, funcName, message, clientHeader, callback)
    }

    /**
     *注册群组类信息,不同服务单独注册
     *@param groupList 注册群组类，占位服务名
     * @param callback 用于接收注册结果的回调
     */
    @JvmStatic
    fun subscribeGroupType(groupList: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback) {
        service?.subscribeGroupTypes(groupList, callback)
    }

    /**
     *注销群组类信息
     *@param groupList 注销群组类，占位服务名
     * @param callback 用于接收注销结果的回调
     */
    @JvmStatic
    fun unsubscribeGroupType(groupList: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback) {
        service?.unsubscribeGroupTypes(groupList, callback)
    }


    /**
     * 设置Bind和发包是调用的接口tokenProvider接口
     * @param tokenProvider token提供器
     */
    @JvmStatic
    fun setTokenProvider(tokenProvider: ITokenProvider) {
        // A provider passed while service is null is dropped, not kept for later.
        service?.setTokenProvider(tokenProvider)
    }

}
