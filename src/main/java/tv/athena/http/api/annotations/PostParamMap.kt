package tv.athena.http.api.annotations

/**
 * PostParamMap Annotation.
 *
 * <note>
 * This is same to [PostParam], but the permission is greater than PostParam.
 *
 * You can put through a Map<String, String>.
 *
 * Used only HTTP method is POST.
 *
 * [Part], [PartList], [Body], [PostParam] should not be used with args that are marked the [PostParamMap].
 *
 * Use this method, The HTTP method of the request can be `POST`.
 *
 * <example>
 * ```
 * @Post
 * fun post(@Url url: String,
 *          @Header("filePath") path: String,
 *          @PostParamMap params: Map<String, String>): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * </note>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PostParamMap
