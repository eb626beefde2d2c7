/*
 * Read side of a response: status code, headers by key and typed body.
 */
package tv.athena.http.api

interface IResponse<out T> {

    fun parseBody(): T?

    fun getStatusCode():Int

    fun getHeader(key: String): String?

}
