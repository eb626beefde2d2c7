package tv.athena.httpadapter

/**
 * Builds a RequestBuilder2, applies init to it, then sends it for resultType.
 */
inline fun <reified M> request(resultType : Class<M>,init : RequestBuilder2<M>.() -> Unit) {
    val builder : RequestBuilder2<M> = RequestBuilder2()
    builder.init()
    builder.execute(resultType)
}
