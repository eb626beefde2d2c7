/*
 * Turns calls on annotated service interfaces into HTTP requests. create() returns a dynamic proxy
 * that sends each non-Object method to invoke. invoke feeds the method and parameter annotations
 * through RequestParser into a RequestBuilder, then hands the built RequestImpl to the first
 * adapter factory that accepts the method's return type. HttpServiceConfig writes timeouts, DNS,
 * common headers, interceptors and extra factories straight into the live service, and done()
 * registers it with HttpManager again. The factory and interceptor lists are synchronized lists,
 * so single adds and reads from different threads don't corrupt them.
 */
package tv.athena.http

import android.util.Log
import tv.athena.annotations.TypeMarker
import tv.athena.core.service.IService
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.RequestAdapter
import tv.athena.http.parser.RequestParser
import tv.athena.httpadapter.ResponseAdapterFactory
import tv.athena.util.ClazzTypeUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * 实现Http Service API，
 */
@TypeMarker
class HttpService : IService, IHttpService {

    var retryCount = 0 // 请求出错重试次数
        private set
    var delay: Long = 0 // 重试间隔时长
        private set

    var dns: IDns? = null
    var debugEnabled: Boolean = false
        private set
    private var cacheEnabled: Boolean = false
    /**
     * Searched in list order by findAdapterAfter. The two defaults added in init come first, so a
     * factory added later through the config is reached only when both defaults return null for
     * the return type.
     */
    val adapterFactories: MutableList<RequestAdapter.Factory> =
        Collections.synchronizedList(mutableListOf())
    val requestInterceptors: MutableList<IRequestInterceptor> =
        Collections.synchronizedList(
            mutableListOf()
        )
    val responseInterceptors: MutableList<IResponseInterceptor> =
        Collections.synchronizedList(
            mutableListOf()
        )
    var logEnabled: Boolean = false
        private set
    var cacheMaxAge: Long = 0
        private set
    /**
     * Timeouts are kept in milliseconds (10000 = 10 s), and the config setters convert any
     * TimeUnit into this unit.
     */
    var connectTimeout: Long = 10000L
    var readTimeout: Long = 10000L
    var writeTimeout: Long = 10000L
    /**
     * Stays null until the first withHeader call creates it; it is passed to RequestParser for
     * every proxied method.
     */
    var commonHeaders: MutableMap<String, String>? = null

    init {
        adapterFactories.add(RequestAdapterFactory())
        adapterFactories.add(ResponseAdapterFactory.create())
    }

    override fun init() {
        // The client is built from the defaults, so requests work before any config done().
        HttpManager.setHttpService(this)
    }

    override fun release() {
    }

    /**
     * 创建 http service 配置
     */
    override fun getConfig(): IHttpService.IHttpConfig {
        return HttpServiceConfig(this)
    }

    /**
     * The request starts with an empty URL and method GET until the caller sets them; setting
     * mResponseType here keeps that lateinit field readable later.
     */
    override fun <T> newRequest(resultType: Class<T>): IRequest<T> {
        return RequestImpl<T>().apply {
            mResponseType = resultType
        }
    }

    /**
     * 创建 http request service动态代理
     */
    override fun <T> create(service: Class<T>): T {
        ClazzTypeUtils.checkServiceInterface(service)
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(
            service.classLoader, arrayOf(service),
            object : InvocationHandler {
                override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any {
                    //Object类的方法直接交由InvocationHandler自身处理
                    return if (method.declaringClass == Any::class.java) {
                        method.invoke(this, *(args ?: emptyArray()))
                    } else {
                        this@HttpService.invoke(method, args)
                    }
                }
            }) as T
    }


    /**
     * 代理InvocationHandler invoke实现
     */
    private fun invoke(method: Method, args: Array<Any?>?): Any {

        val startTime = System.currentTimeMillis()

        val annotations = method.annotations
        val paramAnnotations = method.parameterAnnotations
        val paramTypes = method.genericParameterTypes

        // 用请求构建器构造请求
        val builder = RequestBuilder<Any>()

        // 解析方法上的请求注解
        for (annotation in annotations) {
            RequestParser.applyRequestLine(builder, annotation, commonHeaders, cacheEnabled)
        }

        // 解析方法参数上的注解
        for (p in paramAnnotations.indices) {
            // For a method with no parameters args is null and nothing is applied; otherwise
            // parameter p's annotations, generic type and argument value are applied together.
            args?.let {
                RequestParser.applyAnnotations(
                    builder,
                    paramAnnotations[p],
                    paramTypes[p], it[p]
                )
            }
        }

        // 创建request
        val returnType = method.genericReturnType
        val request = builder.build().apply {
            // The body type the request should yield is derived from the interface method's
            // generic return type; the logged cost covers only parsing and building.
            mResponseType = ClazzTypeUtils.getCallResponseType(returnType)
            Log.d("HttpService", "cost = ${System.currentTimeMillis() - startTime} ")
        }
        // The same return type and method annotations choose the adapter, and its adapt result is
        // what the proxy call returns.
        return findAdapter<Any, Any>(returnType, annotations).adapt(request)
    }

    /**
     * 根据request创建返回对象
     */
    private fun <R, T> findAdapter(
        returnType: Type,
        annotations: Array<Annotation>
    ): RequestAdapter<R, T> {
        return findAdapterAfter(null, returnType, annotations)
    }

    private fun <R, T> findAdapterAfter(
        skipPast: RequestAdapter.Factory?,
        returnType: Type,
        annotations: Array<Annotation>
    ): RequestAdapter<R, T> {
        // indexOf(null) is -1, so with no skipPast the search starts at index 0; given a factory
        // it starts just after it, e.g. factories [A, B, C] with skipPast = A try B then C.
        val start = adapterFactories.indexOf(skipPast) + 1
        var i = start
        val count = adapterFactories.size
        while (i < count) {
            val adapter = adapterFactories[i].create(returnType, annotations, this@HttpService)
            if (adapter != null) {
                @Suppress("UNCHECKED_CAST")
                return adapter as RequestAdapter<R, T>
            }

            i++
        }

        // Reached when every factory from start onward returns null, so an unsupported return type
        // fails at call time rather than at create().
        throw IllegalArgumentException("Could not find request adapter ")
    }

    /**
     * Each setter writes straight into the wrapped service and returns this so calls chain; the
     * interface methods below forward to the with/add methods.
     */
    class HttpServiceConfig(httpService: HttpService) :
        IHttpService.IHttpConfig {

        private var service: HttpService = httpService

        fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): HttpServiceConfig {
            service.requestInterceptors.addAll(requestInterceptor)
            return this
        }

        fun withReadTimeout(timeout: Long, unit: TimeUnit): HttpServiceConfig {
            service.readTimeout = (unit.toMillis(timeout))
            return this
        }

        fun withWriteTimeout(timeout: Long, unit: TimeUnit): HttpServiceConfig {
            service.writeTimeout = (unit.toMillis(timeout))
            return this
        }

        fun withDns(dns: IDns): HttpServiceConfig {
            service.dns = (dns)
            return this
        }

        fun addRequestAdapter(requestAdapterFactory: RequestAdapter.Factory): HttpServiceConfig {
            service.adapterFactories.add(requestAdapterFactory)
            return this
        }

        fun withHeader(key: String, value: String): HttpServiceConfig {
            // The null check and creation run under the service lock, so two concurrent first
            // calls can't each install a map and lose the other's header. A repeated key replaces
            // the earlier value, and insertion order is kept.
            synchronized(service) {
                service.commonHeaders ?: let {
                    service.commonHeaders = Collections.synchronizedMap(LinkedHashMap())
                }
            }
            service.commonHeaders?.put(key, value)
            return this
        }

        override fun done(): IHttpService {
            // The settings were already applied as each setter ran; this passes the same service
            // object to HttpManager again.
            HttpManager.setHttpService(service)
            return service
        }
        //===============interface===============

        override fun addInterceptors(vararg interceptors: IRequestInterceptor): IHttpService.IHttpConfig {
            return addRequestInterceptor(*interceptors)
        }

        override fun addAdapterFactory(factory: RequestAdapter.Factory): IHttpService.IHttpConfig {
            return addRequestAdapter(factory)
        }

        override fun addHeader(name: String, value: String): IHttpService.IHttpConfig {
            return withHeader(name, value)
        }

        override fun setDns(dns: IDns): IHttpService.IHttpConfig {
            return withDns(dns)
        }

        override fun setReadTimeout(
            timeOut: Long,
            timeUnit: TimeUnit
        ): IHttpService.IHttpConfig {
            return withReadTimeout(timeOut, timeUnit)
        }

        override fun setWriteTimeout(
            timeOut: Long,
            timeUnit: TimeUnit
        ): IHttpService.IHttpConfig {
            return withWriteTimeout(timeOut, timeUnit)
        }

        override fun setConnectTimeout(
            timeOut: Long,
            timeUnit: TimeUnit
        ): IHttpService.IHttpConfig {
            // Converted to milliseconds like the other timeouts, e.g. 30 SECONDS stores 30000.
            service.connectTimeout = (timeUnit.toMillis(timeOut))
            return this
        }
    }
}
