package tv.athena.service.api

/**
 * svc调用的回调信息
 */
class ServiceCallInfo(private val context: String,
                      private val code: Int,
                      private val descption: String,
                      private val serverHeader: Map<String, String>)
