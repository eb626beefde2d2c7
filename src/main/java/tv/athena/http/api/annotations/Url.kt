package tv.athena.http.api.annotations

/**
 * Url Annotation.
 *
 *
 * Marks the parameter that holds the request url.
 *
 * <example>
 * ```
 * @Post
 * fun uploadFile(@Url url: String,
 *                @Query("invalid") str: String,
 *                @Body body: IFileBody,
 *                @Header("Authorization") token: String): IEngineTask<IResponse<String>>
 * ```
 * </example>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Url
