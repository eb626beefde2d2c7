package tv.athena.http.api.annotations

/**
 * GetParam Annotation.
 *
 * <note>
 * This is only supported with the HTTP method is a [Get].
 *
 * [Part], [PartList], [Body], [GetParamMap] should not be used with args that are marked the [GetParam].
 *
 * Use this method, The HTTP method of the request can be `GET`.
 *
 * The `name` parameter should match up with the property name representing the corresponding name parameter.
 *
 * <example>
 * ```
 * @Get
 * fun get(@Header("property") propertyName: String,
 *               @Url url: String,
 *               @GetParam("companyId") companyId: String,
 *               @GetParam("version") version: String): IEngineTask<IResponse<String>>
 * ```
 * </example>
 *
 * @see GetParamMap
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class GetParam(val name: String)
