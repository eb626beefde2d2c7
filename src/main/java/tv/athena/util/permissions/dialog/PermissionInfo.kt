/*
 * Declares a singleton object in the dialog package that has no members.
 */
package tv.athena.util.permissions.dialog

object PermissionInfo {

}
