package tv.athena.http.api.annotations

/**
 * Get HTTP method Annotation.
 *
 *
 * The corresponding http methods: `GET`.
 *
 *
 * For example:
 * ```
 * @Get
 * fun get(): IEngineTask<IResponse<String>>
 * ```
 *
 * @see DELETE
 *
 * @see Post
 *
 * @see PUT
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Get(val value: String = "", val name: String = "")
