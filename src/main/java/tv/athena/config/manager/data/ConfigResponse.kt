package tv.athena.config.manager.data

import com.google.gson.JsonObject

/**
 * Body of /configs/mob: code 0 on success, and the configs as key to value in data (a value that is
 * an object or array is kept as its JSON text).
 */
class ConfigResponse {
    var code: Int = -1
    var message: String? = null
    var data: JsonObject? = null
}
