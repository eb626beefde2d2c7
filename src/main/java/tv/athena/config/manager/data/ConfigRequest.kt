package tv.athena.config.manager.data

/**
 * The query of one config fetch: the business code, and extend info that turns it into a JSON POST.
 */
class ConfigRequest(private val bssCode: String, private val extendInfo: Map<String, Any>? = null) {
    fun params(): Map<String, String> = mapOf("bssCode" to bssCode)

    fun extendInfo(): Map<String, Any>? = extendInfo
}
