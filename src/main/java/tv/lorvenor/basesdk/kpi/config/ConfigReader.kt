/*
 * Reads string values from AppConfig and converts them to lists, floats or ints. It returns the
 * caller's default when a value is missing or cannot be parsed.
 */
package tv.lorvenor.basesdk.kpi.config

import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog


object ConfigReader {

    /**
     * 获取列表的核心方法
     *
     * @param key key
     * @param defValue 获取不到数据或解析异常的时候，返回的值
     * @return 如果转换成功，返回原有类型，如果转换失败，返回 defValue
     */
    @JvmOverloads
    fun <T> getList(key: String, type: TypeToken<List<T>>, defValue: List<T>? = null): List<T>? {
        val objectStr = AppConfig.getString(key, "")
        // A missing or empty value returns defValue without parsing.
        if (TextUtils.isEmpty(objectStr)) {
            return defValue
        }
        try {
            val originAt = System.currentTimeMillis()
            // Gson returns null for the JSON literal null, and that null is passed back instead of
            // defValue.
            val list = Gson().fromJson<List<T>>(objectStr, type.type)
            KLog.info("SpendTime", "Gson FromJSON Spend: ${System.currentTimeMillis() - originAt}")
            return list
        } catch (e: JsonSyntaxException) {
            // Only syntax errors are caught here, logged with the key, then answered with
            // defValue.
            KLog.warn("AppConfig", "Json Syntax Eception: $key", e.message)
        }
        return defValue
    }


    fun getFloat(key: String, default: Float): Float {
        return try {
            // A missing key reads as an empty string, which fails toFloat and yields default; for
            // example "2.5" gives 2.5f.
            AppConfig.getString(key, "").toFloat()
        } catch (e: Throwable) {
            default
        }
    }

    fun getInt(key: String, default: Int): Int {
        return try {
            // The whole string must be a decimal Int; "3.0" or an out-of-range number throws,
            // which logs the key and returns default.
            AppConfig.getString(key, "").toInt()
        } catch (e: Throwable) {
            KLog.error("AppConfigHelper", "get Int Error, key is %s", e, *arrayOf(key))
            default
        }
    }

}
