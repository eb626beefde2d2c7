/*
 * Declares the service entry point. getConfig returns a fluent builder whose setters each return
 * that builder, and done ends the chain and yields the service. The service then makes typed
 * requests with newRequest, or builds an implementation of an interface with create.
 */
package tv.athena.http.api

import java.util.concurrent.TimeUnit

interface IHttpService {

    fun getConfig(): IHttpConfig

    fun <T> newRequest(clazz: Class<T>): IRequest<T>

    fun <T> create(clazz: Class<T>): T


    interface IHttpConfig {

        /**
         * Timeouts take a length and its unit, for example 10 and TimeUnit.SECONDS.
         */
        fun setConnectTimeout(timeout: Long, unit: TimeUnit): IHttpConfig

        fun setReadTimeout(timeout: Long, unit: TimeUnit): IHttpConfig

        fun setWriteTimeout(timeout: Long, unit: TimeUnit): IHttpConfig

        fun setDns(dns: IDns): IHttpConfig
        /**
         * 添加公共参数
         *
         * @param key   参数key
         * @param value 参数value
         */
        fun addHeader(key: String, value: String): IHttpConfig

        /**
         * 添加Request请求预处理拦截
         *
         * @param interceptors 请求拦截器
         */
        fun addInterceptors(vararg interceptors: IRequestInterceptor): IHttpConfig

        /**
         * 添加适配工厂
         */
        fun addAdapterFactory(factory: RequestAdapter.Factory): IHttpConfig

        fun done(): IHttpService

        // Other names callers use for the calls above.
        operator fun set(key: String, value: String) {
            addHeader(key, value)
        }

        /**
         * By default, putConfig, putBaseUrl, addParam and the set operator only forward to
         * addHeader. Each pair therefore goes wherever the implementation's addHeader puts it.
         */
        fun putConfig(key: String, value: String): IHttpConfig = addHeader(key, value)

        fun putBaseUrl(key: String, value: String): IHttpConfig = addHeader(key, value)

        fun addParam(key: String, value: String): IHttpConfig = addHeader(key, value)

        fun addRequestAdapterFactory(factory: RequestAdapter.Factory): IHttpConfig = addAdapterFactory(factory)

        /**
         * The same as done, under the other name.
         */
        fun build(): IHttpService = done()
    }
}
