package tv.athena.httpadapter

/**
 * Builds a RequestBuilder, applies init to it, then sends it for resultType.
 */
inline fun <reified M> request(resultType : Class<M>,init : RequestBuilder<M>.() -> Unit) {
    val builder : RequestBuilder<M> = RequestBuilder()
    builder.init()
    builder.execute(resultType)
}
