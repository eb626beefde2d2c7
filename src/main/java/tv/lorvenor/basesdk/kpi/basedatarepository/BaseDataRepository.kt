/*
 * Builds a Retrofit service of type A against one of two hosts and rebuilds it when the
 * environment changes. On construction each instance registers itself with EnvChangeDispatcher and
 * picks a host. Later, changeEnvHost swaps the service for whatever environment is dispatched.
 * Subclasses supply the host pair and the service interface through getEnvHost and getApiClass.
 * The init block calls these before any subclass property is initialised, so those overrides must
 * not rely on subclass state.
 */
package tv.lorvenor.basesdk.kpi.basedatarepository

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.IOkHttpClientMgrService
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting

/**
 * 基础数据仓库，该类主要用于，以后不同的Api类型，可复用数据类型的上下文环境
 */
abstract class BaseDataRepository<A : Any> : EnvChangeListener {

    private val repositoryName: String = "BaseDataRepository"

    /**
     * Assigned by createApi during init, so reads after construction always find a value.
     */
    private lateinit var currentApi: A

    private lateinit var currentEnv: EnvSetting

    /**
     * The getter is renamed on the JVM because the property's default getter getApi would clash
     * with the public getApi function below.
     */
    @get:JvmName("api")
    protected val api: A
        get() = currentApi

    fun getApi(): A = currentApi

    protected fun getEnv(): EnvSetting = currentEnv

    protected fun setEnv(env: EnvSetting) {
        currentEnv = env
    }


    init {
        /*　初始化的时候就添加监听，并创建对应的Api域名类型　*/
        EnvChangeDispatcher.addListener(this)
        // The developer host is used only when both conditions hold; a non-debuggable build with
        // Developer stored still gets the product host and records Product.
        if (BasicConfig.getInstance().isDebuggable && EnvSetting.getCurrentEnv() == EnvSetting.Developer) {
            createApi(getEnvHost().developerHost())
            setEnv(EnvSetting.Developer)
        } else {
            createApi(getEnvHost().productHost())
            setEnv(EnvSetting.Product)
        }
    }

    /**
     * 根据环境变化创建对应的域名类型
     * @param env the current envSetting.
     */
    override fun changeEnvHost(env: EnvSetting) {
        val originalEnvHost = getEnvHost()
        // Any environment other than Product or Developer falls back to the product host.
        when (env) {
            EnvSetting.Product -> originalEnvHost.productHost().let { createApi(it) }
            EnvSetting.Developer -> originalEnvHost.developerHost().let { createApi(it) }
            else -> originalEnvHost.productHost().let { createApi(it) }
        }
        setEnv(env)
    }

    /**
     * 创建不同的api类型
     * @param url the current envHost.
     */
    private fun createApi(url: String) {
        // Each call builds a new Retrofit instance and service proxy. The client comes from the
        // located IOkHttpClientMgrService, or a fresh default OkHttpClient when the service or its
        // returned client is null.
        currentApi = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(
                ServiceLocator.getService(IOkHttpClientMgrService::class.java)
                    ?.getOkHttpClient(4) ?: OkHttpClient()
            )
            .build()
            .create(getApiClass())
    }


    /**
     * 获取当前环境所对应的域名
     */
    protected abstract fun getEnvHost(): EnvHost


    /**
     * 获取当前对应的Api类型
     */
    protected abstract fun getApiClass(): Class<A>


}
