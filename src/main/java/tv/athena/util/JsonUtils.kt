package tv.athena.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * JSON through Gson; fromJson answers null for text that does not parse.
 */
object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = fromJson(json, clazz as Type)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? = try {
        gson.fromJson<T>(json, type)
    } catch (e: Exception) {
        null
    }
}
