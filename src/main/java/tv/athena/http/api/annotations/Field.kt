package tv.athena.http.api.annotations

/**
 * Field Annotation.
 *
 * <note>
 * This is only supported with the HTTP body is a [FormBody].
 *
 * [Part], [PartList], [Body], [FieldMap] should not be used with args that are marked the [Field].
 *
 * Use this method, The HTTP method of the request can be `POST`.
 *
 * The `name` parameter should match up with the property name representing the corresponding name parameter.
 *
 * <example>
 * ```
 * @Post
 * fun post(@Url url: String,
 *          @Field("alias") alias: String,
 *          @Field("top") top: String): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * @see PartList
 * @see Part
 * @see FieldMap
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field(val name: String)
