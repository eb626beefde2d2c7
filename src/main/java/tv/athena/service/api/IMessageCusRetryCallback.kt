/*
 * A message callback that also hands over an Android Bundle for custom retry settings.
 */
package tv.athena.service.api

import android.os.Bundle
import com.google.protobuf.nano.MessageNano

/**
 *带自定义重连Bundle的PB请求回包以MessageRequest返回的回调接口
 */
interface IMessageCusRetryCallback<T : MessageNano> : IMessageCallback<T> {
    fun getBundle(): Bundle
}
