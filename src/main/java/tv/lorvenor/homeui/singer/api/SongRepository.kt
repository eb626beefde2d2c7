/*
 * Fetches a singer's song list over HTTP and returns an Either: Right holds the songs, Left holds
 * a new SingerApiConfig whenever the request cannot produce them. SongRepository gives the
 * base-data repository its API interface and its product/test host pair. SongsFetcher builds an
 * HTTP service for each request, binds the chosen base URL to the "base.url" key that SongsApi
 * refers to, and awaits the deferred call. Because changeEnvHost updates the environment that the
 * next built service reads, an environment switch applies to later requests.
 */
package tv.lorvenor.homeui.singer.api

import kotlinx.coroutines.experimental.Deferred
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.http.api.IHttpService
import tv.athena.httpadapter.ResponseAdapterFactory
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.Either
import tv.athena.util.NetworkUtil
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.homeui.song.viewmodel.Song
import tv.lorvenor.homeui.song.viewmodel.SongsEntity

object SongRepository : BaseDataRepository<SongsApi>() {
    override fun getEnvHost(): EnvHost {
        return SingerEnvHost()
    }

    override fun getApiClass(): Class<SongsApi> {
        return SongsApi::class.java
    }

    override fun changeEnvHost(env: EnvSetting) {
        setEnv(env)
    }

    private fun buildHttpService(): IHttpService {
        // Only EnvSetting.Product selects the production host, and every other setting falls back
        // to the developer host.
        val baseUrl =
            if (getEnv() == EnvSetting.Product) getEnvHost().productHost() else getEnvHost().developerHost()
        // The !! throws if the ServiceLocator has no IHttpService registered, and the "base.url"
        // key must match the key in SongsApi's @Get annotation.
        return ServiceLocator.getService(IHttpService::class.java)!!
            .getConfig()
            .addRequestAdapterFactory(ResponseAdapterFactory.create())
            .putBaseUrl("base.url", baseUrl)
            .build()
    }

    class SingerEnvHost : EnvHost {
        override fun productHost(): String = ServerUrls.getProdBaseUrl()

        override fun developerHost(): String = ServerUrls.getTestBaseUrl()
    }

    class SongsFetcher {
        /**
         * Each request builds a new HTTP service, so nothing is cached between calls.
         */
        private fun createSongsCall(singerId: Long): Deferred<SongsEntity> {
            return buildHttpService().create(SongsApi::class.java).getSongsBySingerId(singerId)
        }

        suspend fun fetchSongs(singerId: Long): Either<SingerApiConfig, List<Song>> {
            // When no network is available, this returns Left at once and sends no request.
            return if (NetworkUtil.isNetworkAvailable(AppContext.get())) {
                requestSongs(singerId)
            } else {
                Either.Left(SingerApiConfig())
            }
        }

        private suspend fun requestSongs(singerId: Long): Either<SingerApiConfig, List<Song>> {
            return try {
                val songsEntity = createSongsCall(singerId).await()
                // Only code 0 counts as success, so a response with code 1 returns Left even if it
                // carries a list.
                if (songsEntity.code == 0) {
                    Either.Right(songsEntity.list)
                } else {
                    Either.Left(SingerApiConfig())
                }
            } catch (e: Throwable) {
                KLog.error("SongRepository", "reqSongsAwait", e)
                return Either.Left(SingerApiConfig())
            }
        }
    }
}
