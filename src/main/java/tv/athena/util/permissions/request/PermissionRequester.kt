package tv.athena.util.permissions.request

/**
 * Checks a permission and reports the result through its callbacks.
 */
interface PermissionRequester {
    fun checkPermission()
}
