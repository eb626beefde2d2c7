package tv.athena.http.api.annotations

/**
 * This is only supported with the body is [RequestBody].
 * <note>
 * [Field], [Body], [FieldMap] should not be used with args that are marked the [Part].
 *
 * If you want to put a [RequestBody] into the body of the request, use this method.
 *
 * The HTTP method of the request can be `POST`.
 *
 * <example>
 * ```
 * @Post
 * fun post(@Url url: String,
 *          @Part(contentType = "profile") profile: RequestBody,
 *          @Part(contentType = "image/png") pic: RequestBody): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * @see PartList
 * @see PostParam
 * @see PostParamMap
 * </note>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Part(val contentType: String = "multipart/form-data")
