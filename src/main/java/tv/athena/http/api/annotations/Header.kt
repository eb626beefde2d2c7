package tv.athena.http.api.annotations

/**
 * Header Annotation.
 *
 * <note>
 * The `name` parameter is the name of the header.
 *
 * <example>
 * ```
 * @Get
 * fun get(@Header("prop") propertyName: String,
 *               @Url url: String,
 *               @GetParam("companyId") companyId: String,
 *               @GetParam("version") version: String): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * </note>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Header(val name: String)
