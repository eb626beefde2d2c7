/*
 * Loads singer lists for a language and a category, first from the HTTP cache and then from the
 * network. The API instance and the hosts come from the base repository, which is given
 * SingerListApi and SingerEnvHost. getSingers concatenates the two requests, so a subscriber first
 * receives the cached list, or an empty placeholder, and then the network list.
 */
package tv.lorvenor.homeui.singerlist.data

import io.reactivex.Observable
import java.util.Collections
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.config2.ServerUrls

object SingerRepository : BaseDataRepository<SingerListApi>() {
    override fun getEnvHost(): EnvHost {
        return SingerEnvHost()
    }

    override fun getApiClass(): Class<SingerListApi> {
        return SingerListApi::class.java
    }

    private fun fetchSingers(language: String, category: String, fromCache: Boolean): Observable<SingerList> {
        // only-if-cached asks for an answer from cache alone, and a max-stale of Int.MAX_VALUE
        // accepts a cached response of any age; the network request passes an empty value instead.
        val cacheControl = if (fromCache) "only-if-cached;max-stale=${Int.MAX_VALUE}" else ""
        return api.getSingersByCategory(language, category, cacheControl).map {
            // A nonzero code or null data turns into an error in the stream; the flag records
            // which of the two requests produced the list.
            if (it.code == 0 && it.data != null) {
                it.data.isFromCache = fromCache
                return@map it.data
            } else {
                throw IllegalStateException("Response Error! ${it.code} ${it.message}")
            }
        }
    }

    /**
     * The main function to get singer list.
     * a) Get singers from cache. b) If failed, it return a empty list, cause this call is wrapped in concat
     * c) Then fetch from network.
     */
    fun getSingers(language: Int, categoryType: Int): Observable<SingerList> {
        // Language 0 and category -1 become empty query values; for example, language 2 with
        // category -1 sends language=2 and an empty type.
        val lang = if (language == 0) "" else "$language"
        val cat = if (categoryType == -1) "" else "$categoryType"
        // concat subscribes to the network request only after the cache stream completes, so the
        // cache step must not end in an error.
        return Observable.concat(fetchSingers(lang, cat, true).doOnNext {
            KLog.info("SingerList", "Read Cache Success!")
        }.onErrorReturn {
            KLog.info("SingerList", "Read Cache Failed!")
            // The placeholder is marked as coming from the cache, so callers can tell it apart
            // from the network result.
            SingerList(Collections.emptyList(), Collections.emptyList(), true)
        }, fetchSingers(lang, cat, false))
    }

    class SingerEnvHost : EnvHost {
        /**
         * @return the release host
         */
        override fun productHost(): String {
            return ServerUrls.getProdBaseUrl()
        }

        /**
         * @return the debug host
         */
        override fun developerHost(): String {
            return ServerUrls.getTestBaseUrl()
        }

    }

}
