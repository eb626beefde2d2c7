/*
 * Holds one HTTP response's status code, headers and OkHttp ResponseBody, and turns the body into
 * the type given at construction. parseBody returns the text for String targets and the raw byte
 * stream for InputStream targets. Any other target is parsed from the text as JSON with JsonUtils,
 * and any exception yields null.
 */
package tv.athena.http

import okhttp3.ResponseBody
import tv.athena.http.api.IResponse
import tv.athena.util.JsonUtils
import java.io.InputStream
import java.lang.reflect.Type

class ResponseImpl<T>(private val mResponseType: Type) : IResponse<T> {
    var code: Int? = -1
    private var bodyRead = false
    private var body: String? = null
    val headers: MutableMap<String, String> = mutableMapOf()
    private var response: ResponseBody? = null

    override fun parseBody(): T? {
        return try {
            if (mResponseType is Class<*>) {
                if (String::class.java.isAssignableFrom(mResponseType)) {
                    return readBody() as T
                } else if (InputStream::class.java.isAssignableFrom(mResponseType)) {
                    return response?.byteStream() as T
                }
            }
            val body = readBody()!!
            JsonUtils.fromJson(body, mResponseType)
        } catch (e: Exception) {
            null
        }
    }

    fun readBody(): String? {
        // OkHttp's string() consumes the body, so the text is cached and read once. Call
        // setResponse before the first read, or null is cached for good.
        if (!bodyRead && body.isNullOrEmpty()) {
            body = response?.string()
            bodyRead = true
        }
        return body
    }

    override fun getStatusCode(): Int {
        return code ?: -1
    }

    override fun getHeader(key: String): String? {
        return headers[key]
    }

    fun setResponse(response: ResponseBody?) {
        this.response = response
    }

    override fun toString(): String {
        return "ResponseImpl(mCode=$code, mHeaders=$headers)"
    }


}
