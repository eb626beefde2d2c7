/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package tv.lorvenor.auth.viewmodels

class AuthViewModelUtils
