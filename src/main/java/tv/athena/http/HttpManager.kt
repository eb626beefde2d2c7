/*
 * Builds one shared OkHttp client from an HttpService's settings and turns each RequestImpl into
 * an OkHttp call, run either blocking through execute or asynchronously through enqueue.
 * setHttpService must run first, since both paths read mHttpService and mOkHttpClient, and Kotlin
 * throws on an unset lateinit property. Each request first passes the service's request
 * interceptors, which may stop it; then createCall picks the headers and body, and the reply is
 * wrapped in a ResponseImpl. Response interceptors see each wrapped reply and each asynchronous
 * IOException, with the milliseconds elapsed since the request started.
 */
package tv.athena.http

import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.impl.CacheInterceptor
import tv.athena.http.impl.ProxyDns
import tv.athena.http.impl.RetryInterceptor
import tv.athena.http.impl.TimeoutInterceptor
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.file.FileUtils

object HttpManager {

    /**
     * Replaced whenever initOkHttpClient runs; a Call already created keeps the client it was
     * built from.
     */
    lateinit var mOkHttpClient: OkHttpClient
    private val TAG = "HttpManager"

    private val TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8")
    private val STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream")
    private val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")

    lateinit var mHttpService: HttpService

    fun getTag(): String {
        return TAG
    }


    /**
     * Stores the service and rebuilds the client, so changed settings apply only to calls created
     * afterwards.
     */
    fun setHttpService(service: HttpService) {
        mHttpService = service
        initOkHttpClient()
    }

    /**
     * Timeouts are read as milliseconds. The retry interceptor is added only for a positive
     * retryCount, and custom DNS only when the service supplies one.
     */
    fun initOkHttpClient() {
        val builder = OkHttpClient.Builder()
        builder.followRedirects(true)
        builder.retryOnConnectionFailure(true)
        builder.connectTimeout(mHttpService.connectTimeout, TimeUnit.MILLISECONDS)
        builder.readTimeout(mHttpService.readTimeout, TimeUnit.MILLISECONDS)
        builder.writeTimeout(mHttpService.writeTimeout, TimeUnit.MILLISECONDS)

        mHttpService.dns?.let {
            builder.dns(ProxyDns(it))
        }

        if (mHttpService.retryCount > 0) {
            builder.addInterceptor(RetryInterceptor(mHttpService.retryCount))
        }

        // The 10 MiB disk cache in the "network" subfolder of the app cache directory, with its
        // cache and timeout interceptors, is installed only when debugEnabled is true.
        if (mHttpService.debugEnabled) {
            Log.d(TAG, "network cache filePath ${FileUtils.getCacheDir(AppContext.getContext())}")
            val cacheFile = File(FileUtils.getCacheDir(AppContext.getContext()).toString(), "network")
            builder.cache(Cache(cacheFile, 10 * 1024 * 1024L))
            builder.addNetworkInterceptor(CacheInterceptor(mHttpService.cacheMaxAge))
            builder.addInterceptor(TimeoutInterceptor(mHttpService.cacheMaxAge))
        }

        // BASIC level logs only the request and response lines, forwarded to KLog through
        // HttpLogger.
        if (mHttpService.logEnabled) {
            val logging = HttpLoggingInterceptor(HttpLogger)
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC)
            builder.addInterceptor(logging)
        }
        mOkHttpClient = builder.build()
    }

    /**
     * Blocks the calling thread. Returns null when a request interceptor stops the request or when
     * the call throws; otherwise it returns a ResponseImpl for any status code, including 4xx and
     * 5xx.
     */
    fun <T> execute(request: RequestImpl<T>): IResponse<T>? {
        if (!runRequestInterceptors(request)) {
            // requestInterceptors 拦截了请求,停止执行请求
            return null
        }

        request.call = createCall(request)

        val response = try {
            createResponse(request, request.call?.execute())
        } catch (e: Exception) {
            KLog.e(TAG, "execute onResponse()->  :HTTP ERROR  ", e)
            null
        }

        return response
    }

    /**
     * If a request interceptor stops the request, callback.onFailure runs at once on the caller's
     * thread; otherwise OkHttp calls back later on its own dispatcher thread.
     */
    fun <T> enqueue(requestImpl: RequestImpl<T>, callback: ICallback<T>) {
        if (!runRequestInterceptors(requestImpl)) {
            // requestInterceptors 拦截了请求,停止执行请求
            callback.onFailure(requestImpl, Exception("requestInterceptors make this request stop "))
            return
        }

        requestImpl.call = createCall(requestImpl)

        requestImpl.call?.enqueue(OkHttpCallback(requestImpl, callback))
    }

    /**
     * Bridges OkHttp's Callback to ICallback. On a reply, response interceptors run inside
     * createResponse, so onFailure invokes them itself with a null response and the IOException.
     */
    private class OkHttpCallback<T>(private val request: RequestImpl<T>, private val callback: ICallback<T>) : Callback {
        override fun onFailure(call: Call?, e: IOException?) {
            Log.w(getTag(), "onFailure =  $request Error  = ${e?.message}")

            invokeResponseInterceptors(request, null, e)
            callback.onFailure(request, e)
        }

        override fun onResponse(call: Call?, response: Response?) {
            val ret = createResponse<T>(request, response)
            Log.i(getTag(), "onResponse = $ret")
            // Only 2xx counts as success. A 304 or 404 reply goes to onFailure as, for example,
            // "HTTP ERROR CODE 404", and the parsed ResponseImpl is not passed on.
            if (ret.code in 200..299) {
                callback.onSuccess(ret)
            } else {
                callback.onFailure(request, Exception("HTTP ERROR CODE ${ret.code}"))
            }
        }
    }

    /**
     * With a null response the result keeps whatever code ResponseImpl starts with. Only the first
     * value of each header name is kept, so of two Set-Cookie lines only the first is stored.
     */
    private fun <T> createResponse(request: RequestImpl<T>, response: Response?): ResponseImpl<T> {
        val ret: ResponseImpl<T> = ResponseImpl<T>(request.mResponseType)
        response?.let {
            ret.code = it.code()
            ret.setResponse(it.body())
            it.headers()?.apply {
                toMultimap()?.forEach { ret.headers.put(it.key, it.value.get(0)) }
            }
        }
        invokeResponseInterceptors(request, ret, null)
        return ret
    }

    private object HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            KLog.i("HttpLog", " $message")
        }
    }

    /**
     * Interceptors run in list order, and the first one returning false stops the rest. In that
     * case the request is neither marked executed nor timestamped.
     */
    private fun <T> runRequestInterceptors(request: RequestImpl<T>): Boolean {
        mHttpService.requestInterceptors.forEach {
            if (!it.intercept(request)) {
                // requestInterceptors 拦截了请求
                return false
            }
        }
        request.executed = true
        // invokeResponseInterceptors subtracts this start time from the current time to report
        // elapsed milliseconds.
        request.timeout = System.currentTimeMillis()
        Log.i(getTag(), "Request = $request ")
        return true
    }

    private fun <T> invokeResponseInterceptors(
        request: RequestImpl<T>,
        ret: ResponseImpl<*>?,
        e: IOException?
    ) {
        mHttpService.responseInterceptors.forEach {
            it.onResponse(request, ret, System.currentTimeMillis() - request.timeout, e)
        }
    }

    private fun <T> createCall(request: RequestImpl<T>): Call {
        val builder = Request.Builder()
        builder.url(request.url)

        request.headers?.let {
            // addHeader keeps any value already set under the same name rather than replacing it;
            // mapNotNull serves only to walk the map.
            it.mapNotNull { builder.addHeader(it.key, it.value) }
        }

        // OkHttp's method() throws IllegalArgumentException for a null body with methods such as
        // POST or PUT, and for a body with GET or HEAD.
        builder.method(request.method, buildBody(request))

        return mOkHttpClient.newCall(builder.build())
    }

    private fun <T> buildBody(request: RequestImpl<T>): RequestBody? {
        var body: RequestBody? = null
        // multiParts takes precedence over params, which takes precedence over the raw body value.
        // When multiParts is set, params still go in as extra form fields. With none set the body
        // is null.
        when {
            request.multiParts != null -> body = buildMultipartBody(request)
            request.params != null -> body = buildFormBody(request)
            request.getBodyValue() != null -> body = buildRawBody(request)
        }

        // Progress is reported by wrapping the finished body, so it covers every body kind but
        // never a request without a body.
        if (request.progressListener != null && body != null) {
            return ProgressRequestBody(body, request.progressListener)
        }
        return body
    }

    private fun <T> buildFormBody(request: RequestImpl<T>): RequestBody {
        val builder = FormBody.Builder()
        request.params?.forEach { builder.add(it.key, it.value) }
        return builder.build()
    }

    private fun <T> buildMultipartBody(request: RequestImpl<T>): RequestBody {
        val builder = MultipartBody.Builder()
        // If multiPartType does not parse, the builder keeps OkHttp's default multipart/mixed
        // type.
        val type = MediaType.parse(request.multiPartType)
        type?.let {
            builder.setType(it)
        }

        request.multiParts?.forEach {
            builder.addFormDataPart(it.name, it.fileName,
                    RequestBody.create(
                            MediaType.parse(it.contentType), it.file
                    )
            )
        }

        request.params?.forEach {
            builder.addFormDataPart(it.key, it.value)
        }
        return builder.build()
    }

    private fun <T> buildRawBody(request: RequestImpl<T>): RequestBody {
        val body = request.getBodyValue()
        // An explicit Content-Type header always wins. The defaults below apply only when the
        // header is absent or fails to parse.
        val contentType = request.getHeader("Content-Type")

        val type = contentType?.let {
            MediaType.parse(it)
        }

        return when (body) {
            is String -> {
                // A String is sent as JSON when it parses as a JSON object or array. "{\"a\":1}"
                // gets application/json, while "hello" gets text/plain.
                if (isJson(body)) {
                    RequestBody.create(type
                            ?: JSON_MEDIA_TYPE, body.toString())
                } else {
                    RequestBody.create(type
                            ?: TEXT_MEDIA_TYPE, body)
                }
            }

            is ByteString -> RequestBody.create(type
                    ?: STREAM_MEDIA_TYPE, body)
            is File -> RequestBody.create(type
                    ?: STREAM_MEDIA_TYPE, body)
            is ByteArray -> RequestBody.create(type
                    ?: STREAM_MEDIA_TYPE, body)
            is JSONObject -> RequestBody.create(type
                    ?: JSON_MEDIA_TYPE, body.toString())
            is JSONArray -> RequestBody.create(type
                    ?: JSON_MEDIA_TYPE, body.toString())
            else -> RequestBody.create(type, body.toString())
        }
    }

    /**
     * Tries a JSONObject first and then a JSONArray. "[1,2]" fails the first parse and passes the
     * second, while "42" fails both.
     */
    private fun isJson(content: String): Boolean {
        return try {
            JSONObject(content)
            true
        } catch (e: Exception) {
            try {
                JSONArray(content)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

}
