package tv.athena.http.api.annotations

/**
 * GetParamMap Annotation.
 *
 * <note>
 * This is same to [GetParam], but the permission is greater than GetParam.
 *
 * You can put through a Map<String, String>.
 * </note>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class GetParamMap
