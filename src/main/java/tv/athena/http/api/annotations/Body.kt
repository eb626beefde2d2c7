package tv.athena.http.api.annotations

/**
 * Body Type Annotation.
 *
 * <note>
 * [Part] [PartList] [Field] [FieldMap] should not used with [Body].
 *
 * The content body of a request, use for a single object or instrument used as a request body.
 *
 * With regard to the request body, only one field or method parameter of this can be used in a single request.
 *
 * The requested body used in POST and PUT request is @Post("url") and @PUT("url") in conjunction with [Body]
 *
 * <example>
 * ```
 * // @Body Requests body
 * @Post("/v1/business/appVolume:upload")
 * fun uploadAppVolume(@Body appVolumeListBody: IAppVolumeListBody?,
 *                            @Query("token") token: String?): IEngineTask<IResponse<String>>
 * ```
 * </example>
 * @see Post
 * @see PUT
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Body
