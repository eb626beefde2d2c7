package tv.athena.http.api.annotations

/**
 * The priority used no support for now in the annotation.
 *
 * <note>
 * Used in annotation `@Get`, `@Post`, `@PUT`, `@DELETE` and so on.
 *
 * <example>
 * ```
 * @Priority
 * @Get("device/report")
 * fun get(@Url url: String): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * @see Get
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Priority
