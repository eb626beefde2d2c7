/*
 * Declares the search HTTP endpoints as annotated interface methods. Each call returns a Deferred
 * that the caller awaits to get the parsed entity. All endpoints share the same "base.url" value
 * and differ only in path, and every argument is sent as a GET parameter.
 */
package tv.lorvenor.homeui.search.api

import kotlinx.coroutines.experimental.Deferred
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParam
import tv.lorvenor.homeui.search.viewmodel.LenovoEntity
import tv.lorvenor.homeui.search.viewmodel.SearchEntity
import tv.lorvenor.homeui.search.viewmodel.SongsEntity
import tv.lorvenor.homeui.search.viewmodel.WordsEntity

interface SearchApi {

    @Get(value = "base.url", name = "/lorvenor-accompaniment/search/listPopularSearchs")
    fun listPopularSearches(): Deferred<WordsEntity>

    @Get(value = "base.url", name = "/lorvenor-accompaniment/search/listSearchHints")
    fun listSearchHints(@GetParam(name = "query") query: String): Deferred<LenovoEntity>

    /**
     * type defaults to "Singer", so callers that leave it out get singer results; targetId has no
     * default and must always be passed.
     */
    @Get(value = "base.url", name = "/lorvenor-accompaniment/search/doSearch")
    fun getSearchResult(@GetParam(name = "query") query: String,
                        @GetParam(name = "type") type: String = "Singer",
                        @GetParam(name = "targetId") targetId: Long): Deferred<SearchEntity>

    /**
     * acpIds is one string parameter, so several ids have to be packed into a single value; this
     * interface doesn't set that format.
     */
    @Get(value = "base.url", name = "/lorvenor-accompaniment/accompaniment/listByAcpIds")
    fun listAccompanimentsByIds(@GetParam(name = "acpIds") acpIds: String): Deferred<SongsEntity>

}
