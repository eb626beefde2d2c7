package tv.athena.http.api.annotations

/**
 * POST HTTP method Annotation.
 *
 *
 * The corresponding http methods: `POST`.
 *
 *
 * For example:
 * ```
 * @Post("/test")
 * fun test(@PostParam("companyId") companyId: String,
 *             @PostParam("version") version: String): IEngineTask<IResponse<String>>
 * ```
 *
 * @see Get
 *
 * @see PUT
 *
 * @see DELETE
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Post(val value: String = "", val name: String = "")
