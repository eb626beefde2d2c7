package tv.athena.http.api.annotations

/**
 * PUT HTTP method Annotation.
 *
 *
 * The corresponding http methods: `PUT`.
 *
 *
 * For example:
 * ```
 * @PUT("/test")
 * fun test(@PostParam("companyId") companyId: String,
 *             @PostParam("version") version: String): IEngineTask<IResponse<String>>
 * ```
 *
 * @see Get
 *
 * @see Post
 *
 * @see DELETE
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PUT(val value: String = "", val name: String = "")
