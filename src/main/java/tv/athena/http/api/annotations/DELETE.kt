package tv.athena.http.api.annotations

/**
 * Delete HTTP method Annotation.
 *
 *
 * The corresponding http methods: `DELETE`.
 *
 *
 * For example:
 * ```
 * @DELETE("/test")
 * fun test(): IEngineTask<IResponse<String>>
 * ```
 *
 * @see Get
 *
 * @see Post
 *
 * @see PUT
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class DELETE(val value: String = "", val name: String = "")
