package tv.athena.http.api.annotations

/**
 * PartList Annotation.
 *
 * <note>
 * This is only supported with the body is [RequestBody].
 *
 * [Field], [Body], [FieldMap] should not be used with args that are marked the [PartList].
 *
 * If you want to put a `List<RequestBody>` into the body of the request, use this method.
 *
 * The HTTP method also of the request can be `POST`.
 *
 * <example>
 * ```
 * @Post
 * fun postTest1(@PartList(contentType = "multipart/related") requestBody: List<RequestBody>,
 *                      @Query("a") a: RequestBody?,
 *                      @Query("b") b: RequestBody?): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * @see Part
 *
 * @see PostParam
 *
 * @see PostParamMap
 * </note>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PartList(val contentType: String = "multipart/mixed")
