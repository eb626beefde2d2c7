/*
 * Collects one request's URL parts, query pairs, headers, params, body and multipart data, then
 * build() assembles the final URL and returns the RequestImpl it has been filling. The method,
 * headers, params, body and parts go straight onto the request as they are set. appendParam pairs
 * stay in queryBuilder until buildUrl joins them to the URL.
 */
package tv.athena.http

import android.util.Log
import tv.athena.http.api.IMultipartBody

class RequestBuilder<T> {

    private var baseUrl = ""
    private var overrideUrl: String? = null
    private var request: RequestImpl<T> = RequestImpl()
    private val mUrlBuilder = StringBuilder()
    /**
     * Holds "name=value&" pairs exactly as passed; while it is empty the URL is used as given.
     */
    private val queryBuilder = StringBuilder()// 参数拼接

    fun setOverrideUrl(url: String?) {
        overrideUrl = url
    }

    fun addPart(args: IMultipartBody): RequestBuilder<T> {
        request.addMultiPart(args)
        return this
    }

    fun addParts(args: List<IMultipartBody>): RequestBuilder<T> {
        request.addMultiParts(args)
        return this
    }

    /**
     * These pairs go into the URL query text, unlike addParams, which stores them in the request's
     * params map.
     */
    fun appendParams(params: Map<String, String>): RequestBuilder<T> {
        params.forEach { (key, value) ->
            queryBuilder.append(key).append("=").append(value).append("&")
        }
        return this
    }

    fun appendParam(name: String, value: String): RequestBuilder<T> {
        queryBuilder.append(name).append("=").append(value).append("&")
        return this
    }

    fun addParams(params: Map<String, String>): RequestBuilder<T> {
        request.addParams(params)
        return this
    }

    fun addParam(name: String, value: String): RequestBuilder<T> {
        request.addParam(name, value)
        return this
    }

    fun setBaseUrl(url: String): RequestBuilder<T> {
        Log.e("HttpService:", "builder   --url:$url")
        baseUrl = url
        return this
    }

    fun addHeaders(headers: Map<String, String>): RequestBuilder<T> {
        request.addHeaders(headers)
        return this
    }

    fun addHeader(name: String, value: String): RequestBuilder<T> {
        request.addHeader(name, value)
        return this
    }

    fun setMethod(method: String): RequestBuilder<T> {
        request.withMethod(method)
        return this
    }

    fun setMultiPartType(multiPartType: String): RequestBuilder<T> {
        request.withMultiPartType(multiPartType)
        return this
    }

    fun setBody(body: Any): RequestBuilder<T> {
        request.setBody2(body)
        return this
    }

    /**
     * The URL is only assembled here, so the base URL, override URL and query pairs may be set in
     * any order beforehand.
     */
    fun build(): RequestImpl<T> {
        request.withUrl(buildUrl())
        return request
    }

    /**
     * 构建请求 url
     */
    private fun buildUrl(): String {
        return mUrlBuilder.apply {
            // A non-null override URL takes the place of baseUrl entirely.
            if (overrideUrl != null) {
                append(overrideUrl)
            } else {
                append(baseUrl)
            }

            if (queryBuilder.isNotEmpty()) {
                if (!contains("?")) {
                    append("?")
                } else if (!endsWith("?") && !endsWith("&")) {
                    append("&")
                }
                // Each pair ends with '&', so the last one is dropped, e.g. "a=1&b=2&" becomes
                // "a=1&b=2". '?' is inserted when the URL contains none yet, and '&' when its
                // query already holds a pair.
                append(queryBuilder.deleteCharAt(queryBuilder.length - 1))
            }

        }.toString()
    }
}
