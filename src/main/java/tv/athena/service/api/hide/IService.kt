/*
 * Declares a messaging service contract: set a token provider, bind with a uid and app key, send
 * protobuf nano messages to a named server function, read the connection status, and subscribe or
 * unsubscribe group types. Each operation reports its outcome through its own callback type, and
 * the interface itself enforces no call order.
 */
package tv.athena.service.api.hide

import com.google.protobuf.nano.MessageNano
import java.util.ArrayList
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.GroupType
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ITokenProvider
import tv.athena.service.api.IUnbindCallback

interface IService {

  fun setTokenProvider(tokenProvider: ITokenProvider)

  fun bind(uid: Long, appKey: String, callback: IBindCallback)

  fun unbind(callback: IUnbindCallback)

  fun <T: MessageNano> sendMessage(serverName: String, funcName: String, requestUri: String, message: MessageNano, headers: Map<String, String>, callback: IMessageCallback<T>)

  fun getConnectStatus(): ConnectStatus

  fun subscribeGroupTypes(groupTypes: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback)

  fun unsubscribeGroupTypes(groupTypes: ArrayList<GroupType>, callback: ISubscribeGroupTypeCallback)
}
