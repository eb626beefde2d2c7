/*
 * Fills in a String request as a GET to the repository's base URL plus "/?", read at invoke time
 * so an environment switch applies to later requests. It passes success straight through and
 * reports any failure as code -1 with the throwable's message.
 */
package tv.lorvenor.melody.gameover.repository

import tv.athena.httpadapter.RequestBuilder

internal class GameOverUrlRequestConfigurer(
    private val repository: GameOverUrlRepository,
    private val success: (result: String) -> Unit,
    private val onError: (errCode: Int, errMsg: String?) -> Unit
) : Function1<RequestBuilder<String>, Unit> {

    override fun invoke(requestBuilder: RequestBuilder<String>) {
        requestBuilder.url = repository.baseUrl + "/?"
        requestBuilder.method = "GET"
        requestBuilder.onSuccess = success
        requestBuilder.onError = { _, t -> onError(-1, t.message) }
    }

}
