/*
 * Serializes objects to JSON and back with Gson and registers this as ARouter's serialization
 * service at its route path. json2Object just delegates to parseObject, and each call builds a new
 * Gson instance.
 */
package tv.lorvenor.tuning.ui

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.google.gson.Gson
import java.lang.reflect.Type

@Route(path = "/service/json")
class JsonServiceImpl : SerializationService {
    override fun init(context: Context?) {

    }

    override fun <T : Any?> json2Object(text: String?, clazz: Class<T>?): T? {
        return parseObject(text, clazz)
    }

    override fun object2Json(instance: Any?): String {
        return Gson().toJson(instance)
    }

    override fun <T : Any?> parseObject(input: String?, clazz: Type?): T? {
        return Gson().fromJson<T>(input, clazz)
    }

}
