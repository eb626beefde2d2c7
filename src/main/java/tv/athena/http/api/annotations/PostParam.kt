package tv.athena.http.api.annotations

/**
 * PostParam Annotation.
 *
 * <note>
 * Used only HTTP method is POST.
 *
 * [Part], [PartList], [Body], [PostParamMap] should not be used with args that are marked the [PostParam].
 *
 * Use this method, The HTTP method of the request can be `POST`.
 *
 * The `name` parameter should match up with the property name representing the corresponding name parameter.
 *
 * <example>
 * ```
 * @Post
 * fun post(@Url url: String,
 *          @Header("filePath") path: String,
 *          @PostParam("companyId") companyId: String,
 *          @PostParam("imei") imei: String,
 *          @PostParam("logDirName") fileName: String,
 *          @PostParam("version")  version: String,
 *          @PostParam("sdkVersion")  sdkVersion: String): IEngineTask<IResponse<String>>
 * ```
 * </example>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PostParam(val name: String)
