/*
 * Holds one HTTP request's state: URL, method, headers, params, body, multipart parts and progress
 * listener. RequestBuilder or a caller fills it through chained setters. The header, param and
 * part containers stay null until the first non-null value arrives. execute and enqueue delegate
 * running to HttpManager. The Call stored in call backs cancel and the status checks, so with no
 * Call the checks read false and cancel does nothing.
 */
package tv.athena.http

import okhttp3.Call
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener
import java.lang.reflect.Type
import java.util.LinkedHashMap

/**
 * 通用 http request实现类
 *
 */
class RequestImpl<T> : IUpLoadRequest<T> {

    // request url
    var url = ""
        private set

    // http 请求体方式
    var method = "GET"
        private set

    // http request头部数据
    var headers: MutableMap<String, String>? = null
        private set

    // http 请求参数 keyvalue
    var params: MutableMap<String, String>? = null
        private set

    // 回应对象
    lateinit var mResponseType: Type

    // 是否已执行
    var executed = false
    var call: Call? = null
    // http 请求进度回调
    var progressListener: IProgressListener? = null
        private set

    // http MultiPart提交数据
    var multiParts: MutableList<IMultipartBody>? = null
        private set

    var multiPartType: String? = null
        private set

    /**
     * setBody and setBody2 both write here, and setBody2 also accepts null.
     */
    private var body: Any? = null

    // http 请求超时timeout
    var timeout: Long = 0

    //=========================================

    fun withUrl(url: String): RequestImpl<T> {
        this.url = url
        return this
    }

    fun withMethod(method: String): RequestImpl<T> {
        this.method = method
        return this
    }

    fun getHeader(name: String): String? {
        return headers?.get(name)
    }

    /**
     * 请求body
     */
    fun getBodyValue(): Any? {
        return body
    }

    /**
     * A null map is ignored. Otherwise entries are copied into an insertion-ordered map, and a
     * repeated name overwrites the earlier value.
     */
    fun addHeaders(headers: Map<String, String>?): RequestImpl<T> {
        headers?.let {
            ensureHeaders()
            this.headers?.apply {
                putAll(it)
            }
        }

        return this
    }

    /**
     * A null value adds nothing, so an optional header can be passed in without a check by the
     * caller.
     */
    fun addHeader(name: String, value: String?): RequestImpl<T> {
        value?.let {
            ensureHeaders()
            this.headers?.apply {
                put(name, it)
            }
        }

        return this
    }

    /**
     * Params follow the same null and overwrite rules as headers but live in their own map.
     */
    fun addParams(params: Map<String, String>?): RequestImpl<T> {
        params?.let {
            ensureParams()
            this.params?.apply {
                putAll(it)
            }
        }

        return this
    }

    fun addParam(name: String, value: String?): RequestImpl<T> {
        value?.let {
            ensureParams()
            this.params?.apply {
                put(name, it)
            }
        }

        return this
    }

    /**
     * Creates the map only once, so later calls keep the entries already stored.
     */
    private fun ensureHeaders() {
        headers ?: let {
            headers = LinkedHashMap()
        }
    }

    private fun ensureParams() {
        params ?: let {
            params = LinkedHashMap<String, String>()
        }
    }

    fun withProgressListener(progressListener: IProgressListener): RequestImpl<T> {
        this.progressListener = progressListener
        return this
    }

    override fun setBody(body: Any) {
        this.body = body
    }

    fun setBody2(body: Any?) {
        this.body = body
    }

    /**
     * Parts are kept in the order added, and duplicates are not filtered.
     */
    fun addMultiPart(args: IMultipartBody): RequestImpl<T> {
        multiParts ?: let {
            multiParts = ArrayList()
        }
        multiParts?.add(args)
        return this
    }

    fun addMultiParts(args: List<IMultipartBody>): RequestImpl<T> {
        multiParts ?: let {
            multiParts = ArrayList()
        }
        multiParts?.addAll(args)
        return this
    }

    fun withMultiPartType(multiPartType: String): RequestImpl<T> {
        this.multiPartType = multiPartType
        return this
    }

    /**
     * The URL serves as the tag, so requests to the same URL share one tag.
     */
    override fun getTag(): String {
        return url
    }

    /**
     * Reads the Call's state rather than the executed field, and returns false when no Call has
     * been stored yet.
     */
    override fun isExecuted(): Boolean {
        return call?.isExecuted() ?: false
    }

    override fun cancel() {
        call?.cancel()
    }

    override fun isCanceled(): Boolean {
        return call?.isCanceled() ?: false
    }

    /**
     * Both run paths hand this request to HttpManager together with its lateinit response type,
     * which must already be set.
     */
    override fun enqueue(callback: ICallback<T>) {
        HttpManager.enqueue(this, callback)
    }

    override fun execute(): IResponse<T>? {
        return HttpManager.execute(this)
    }

    override fun toString(): String {
        return "RequestImpl(mUrl='$url', mMethod='$method', mHeaders=$headers, mParams=$params, mIsExecuted=$executed,  mMultiPartType=$multiPartType)"
    }

    //==========================interface============================

    override fun setProgressListener(listener: IProgressListener): IRequest<T> {
        // The interface setters forward to the chained with/add methods, so both styles change the
        // same fields and return this same request.
        return withProgressListener(listener)
    }

    override fun setUrl(url: String): IRequest<T> {
        return withUrl(url)
    }

    override fun startPart(method: String): IRequest<T> {
        return withMethod(method)
    }

    override fun setExtraParams(params: Map<String, String>?): IRequest<T> {
        return addParams(params)
    }

    override fun addFormParams(params: Map<String, String>?): IRequest<T> {
        return addHeaders(params)
    }


}
