package tv.athena.http.api.annotations

/**
 * Query Annotation.
 *
 *
 * You can assign a key-value pair to the query parameter.
 *
 * <note>
 * Used only HTTP method is POST.
 *
 * The `name` parameter should match up with the property name representing the corresponding name parameter.
 *
 * <example>
 * ```
 * @Post
 * fun post(@Url url: String,
 *          @Query("a") a: String,
 *          @Query("b") b: String): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * </note>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Query(val name: String)
