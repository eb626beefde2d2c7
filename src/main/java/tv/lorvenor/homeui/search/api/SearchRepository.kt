/*
 * Fetches popular search words, search hints and search results over HTTP, and wraps each outcome
 * in Either with ApiError on the left. SearchRepository is a singleton that picks the base URL
 * from the current EnvSetting and builds a fresh IHttpService for each request. SearchRequests
 * calls SearchApi through that service and awaits the reply. Each public request checks
 * connectivity first and returns ApiError(100) when offline, turns a non-zero response code into
 * ApiError of that code, and turns any thrown exception into ApiError(200). Popular words from a
 * successful fetch are saved by PopularWordsCache as one comma-joined string in shared
 * preferences.
 */
package tv.lorvenor.homeui.search.api

import android.text.TextUtils
import java.net.URLEncoder
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.http.api.IHttpService
import tv.athena.httpadapter.ResponseAdapterFactory
import tv.athena.klog.api.KLog
import tv.athena.util.Either
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtil
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.search.viewmodel.LenovoIndexWords
import tv.lorvenor.homeui.search.viewmodel.SearchResult

object SearchRepository : BaseDataRepository<SearchApi>() {

    override fun getEnvHost(): EnvHost = DefaultEnvHost()

    /**
     * The env stored here is read back by getEnv in buildService, which runs on every request, so
     * a switch affects each later request.
     */
    override fun changeEnvHost(env: EnvSetting) {
        setEnv(env)
    }

    override fun getApiClass(): Class<SearchApi> = SearchApi::class.java

    private fun buildService() : IHttpService {
        // Only EnvSetting.Product selects the production host; every other setting falls through
        // to the developer host.
        val host = if (getEnv() == EnvSetting.Product) {
            getEnvHost().productHost()
        } else {
            getEnvHost().developerHost()
        }

        // The !! throws when no IHttpService is registered. Every caller reaches this inside a try
        // block, so that case returns ApiError(200).
        return ServiceLocator.getService(IHttpService::class.java)!!.getConfig()
            .addAdapterFactory(ResponseAdapterFactory.create())
            .addParam("base.url", host)
            .build()
    }


    /**
     * Holds no state of its own, so separate instances, such as the one created after a fetch,
     * read and write the same preference key.
     */
    class PopularWordsCache {

        companion object {
            private const val KEY_POPULAR = "popular"
        }

        /**
         * Offline this returns Failure(ApiError(100)) only when no cached words exist; online it
         * returns the cache, possibly empty.
         */
        fun getPopularWords(): Either<ApiError, List<String>> {
            val cachedWords = loadPopularWords()
            // Example: with no cached words while offline, the result is Left(ApiError(100)); once
            // any word is cached, the cache is returned even when offline.
            if (cachedWords.isNotEmpty() || NetworkUtil.instance.isNetworkAvailable(AppContext.getContext())) {
                return Either.Right(cachedWords)
            }

            return Either.Left(ApiError(100))
        }

        private fun loadPopularWords(): List<String> {
            // A missing SharedPrefsCache instance gives a null value here, which leads to an empty
            // list.
            val hotWords = SharedPrefsCache.getInstance()?.getString(KEY_POPULAR)
            if (!TextUtils.isEmpty(hotWords)) {
                // Reverses the joinToString in savePopularWords: stored "a,b" comes back as ["a",
                // "b"].
                return hotWords!!.split(",")
            } else {
                return emptyList()
            }
        }

        fun savePopularWords(list: List<String>) {
            // Replaces any earlier list stored under the same key.
            SharedPrefsCache.getInstance()?.put(KEY_POPULAR, list.joinToString(","))
        }
    }

    class SearchRequests {

        /**
         * Each call builds a new service and API proxy, so the host is resolved again for every
         * request.
         */
        private fun popularApi()  = buildService().create(SearchApi::class.java).listPopularSearches()

        /**
         * The word is URL-encoded as UTF-8 before it reaches SearchApi; for example, "a b" becomes
         * "a+b".
         */
        private fun lenovoApi(word: String) = buildService().create(SearchApi::class.java)
            .listSearchHints(URLEncoder.encode(word, "UTF-8"))

        private fun searchApi(keyword: String,
                              matchType: String,
                              page: Long)  = buildService().create(SearchApi::class.java)
            .getSearchResult(URLEncoder.encode(keyword, "UTF-8"), matchType, page)

        private fun songsApi(keyword: String) = buildService().create(SearchApi::class.java)
            .listAccompanimentsByIds(URLEncoder.encode(keyword, "UTF-8"))

        /**
         * 请求热门搜索
         */
        suspend fun reqPopularWords(): Either<ApiError, List<String>> {
            // Offline, this returns ApiError(100) and never reads the cache. Cached words come
            // only through PopularWordsCache.
            return if (NetworkUtil.instance.isNetworkAvailable(AppContext.getContext())) {
                reqPopularWordsAwait()
            } else {
                Either.Left(ApiError(100))
            }

        }

        private suspend fun reqPopularWordsAwait(): Either<ApiError, List<String>> = try {
            val popularResp = popularApi().await()
            // Only code 0 counts as success. Any other server code is passed through unchanged as
            // ApiError(code).
            if (0 == popularResp.code) {
                val popularWords = popularResp.data.words

                // The cache is written only on success, before the words are returned, so a failed
                // fetch leaves the previous list in place.
                PopularWordsCache().savePopularWords(popularWords)

                Either.Right(popularWords)
            } else {
                Either.Left(ApiError(popularResp.code))
            }
        } catch (e: Throwable) {
            // Catches every Throwable, including network, parsing and missing-service failures,
            // logs it and maps it to ApiError(200).
            KLog.e("SearchRepository", "reqPopularWordsAwait", e)
            Either.Left(ApiError(200))
        }


        /**
         *   联想词
         */
        suspend fun reqLenovoWords(lenovoWord: String): Either<ApiError, LenovoIndexWords> {
            return if (NetworkUtil.instance.isNetworkAvailable(AppContext.getContext())) {
                reqLenovoWordsAwait(lenovoWord)
            } else {
                Either.Left(ApiError(100))
            }
        }

        private suspend fun reqLenovoWordsAwait(lenovoWord: String): Either<ApiError, LenovoIndexWords> = try {
            val lenovoResp = lenovoApi(lenovoWord).await()

            if (0 == lenovoResp.code) {
                // Pairs the returned hints with the query word, so the result carries the input it
                // answers.
                val lenovoIndexWords = LenovoIndexWords(lenovoResp.data.hints.getLenovoWords().toMutableList(),
                        lenovoWord)

                Either.Right(lenovoIndexWords)
            } else {
                Either.Left(ApiError(lenovoResp.code))
            }
        } catch (e: Throwable) {
            KLog.e("SearchRepository", "reqLenovoWordsAwait", e)
            Either.Left(ApiError(200))
        }


        suspend fun reqSearch(searchWord: String,
                              matchType: String,
                              page: Long): Either<ApiError, SearchResult> {
            return if (NetworkUtil.instance.isNetworkAvailable(AppContext.getContext())) {
                reqSearchAwait(searchWord, matchType, page)
            } else {
                Either.Left(ApiError(100))
            }
        }

        private suspend fun reqSearchAwait(searchWord: String,
                                           matchType: String,
                                           page: Long): Either<ApiError, SearchResult> = try {

            // id 搜索
            if (matchType == "id") {
                // When matchType is "id", the keyword goes to listAccompanimentsByIds, and
                // matchType and page are not sent.
                val searchResp = songsApi(searchWord).await()

                if (0 == searchResp.code) {
                    // key3 is "1" if either the accompaniment or the singer matched. key4 prefers
                    // the accompaniment: if only matchSinger is true, key3 is "1" and key4 is "2";
                    // if neither matched, both are "0".
                    val existWithSongName = if (searchResp.data.matchAccompaniment || searchResp.data.matchSinger) "1" else "0"
                    val existWithSongType = if (searchResp.data.matchAccompaniment) "1" else if (searchResp.data.matchSinger) "2" else "0"

                    // The event is reported only for code 0 and before the data is returned. If
                    // reporting throws, the search result is lost and the catch returns
                    // ApiError(200).
                    HiidoReporter.reportEvent(
                            "7005",
                            "0013",
                            mapOf(
                                    "key1" to searchWord,
                                    "key2" to if (searchResp.data.isEmpty()) {
                                        "0"
                                    } else {
                                        "1"
                                    },
                                    "key3" to existWithSongName,
                                    "key4" to existWithSongType)
                    )

                    Either.Right(searchResp.data)
                } else {
                    Either.Left(ApiError(searchResp.code))
                }
            } else {
                // Every other matchType is sent as given, together with the page number and the
                // encoded keyword.
                val searchResp = searchApi(searchWord, matchType, page).await()

                if (0 == searchResp.code) {
                    val existWithSongName = if (searchResp.data.matchAccompaniment || searchResp.data.matchSinger) "1" else "0"
                    val existWithSongType = if (searchResp.data.matchAccompaniment) "1" else if (searchResp.data.matchSinger) "2" else "0"

                    HiidoReporter.reportEvent(
                            "7005",
                            "0013",
                            mapOf(
                                    "key1" to searchWord,
                                    "key2" to if (searchResp.data.isEmpty()) {
                                        "0"
                                    } else {
                                        "1"
                                    },
                                    "key3" to existWithSongName,
                                    "key4" to existWithSongType)
                    )

                    Either.Right(searchResp.data)
                } else {
                    Either.Left(ApiError(searchResp.code))
                }
            }

        } catch (e: Throwable) {
            KLog.e("SearchRepository", "reqSearchAwait", e)
            Either.Left(ApiError(200))
        }

    }
}
