package tv.athena.http.api.annotations

/**
 * HeaderMap Annotation.
 *
 * <note>
 * This is same to [Header], but the permission is greater than Header.
 *
 * You can put through a Map<String, String>.
 * </note>
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class HeaderMap
