/*
 * Declares an annotation with no members, kept only in source and dropped at compile time.
 */
package tv.lorvenor.auth.viewmodels

@Retention(AnnotationRetention.SOURCE)
annotation class ViewModelMarker
