package tv.athena.http.api.annotations

/**
 * QueryMap Annotation.
 *
 *
 * You can assign a key-value pair map to the query parameter.
 *
 * <note>
 * Used only HTTP method is POST.
 *
 * <example>
 * ```
 * @Post("/test")
 * fun postParams(@Query("token") token: String?,
 *                @QueryMap params: Map<String, String>): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * </note>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryMap
