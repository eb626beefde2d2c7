package tv.athena.http.api.annotations

/**
 * FieldMap Annotation.
 *
 * <note>
 * This is same to [Field], but the permission is greater than Field.
 *
 * You can put through a Map<String, String>.
 *
 * This is only supported with the HTTP body is a [FormBody].
 *
 * [Part], [PartList], [Body], [Field] should not be used with args that are marked the [FieldMap].
 *
 * Use this method, The HTTP method of the request can be `POST`.
 *
 * <example>
 * ```
 * @Post
 * fun post(@Url url: String,
 *          @FieldMap params: Map<String, String>): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * @see Field
 * @see Part
 * @see PartList
 * @see Body
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldMap
