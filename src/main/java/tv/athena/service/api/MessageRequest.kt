package tv.athena.service.api

import com.google.protobuf.nano.MessageNano

/**
 * PB请求
 */
class MessageRequest<T : MessageNano>(private val context: String,
                            private val code: Int,
                            private val descption: String,
                            private val serverName: String,
                            private val funcName: String,
                            val message: T,
                            private val serverHeader: Map<String, String>)
