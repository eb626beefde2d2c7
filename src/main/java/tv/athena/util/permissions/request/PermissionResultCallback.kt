package tv.athena.util.permissions.request

/**
 * Holds what runs when a permission check succeeds or fails; either may be left unset.
 */
abstract class PermissionResultCallback<T> {

    interface ResultCallback<T> {
        fun onResult(result: T)
    }

    var success: ResultCallback<T>? = null

    var failure: ResultCallback<T>? = null

    fun successCallback(): ResultCallback<T>? = success

    fun failureCallback(): ResultCallback<T>? = failure
}
