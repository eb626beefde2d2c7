/*
 * Holds two mutable integer fields, state and tips, and compares instances by their values.
 */
package tv.lorvenor.auth.viewmodels

data class ActionResult(
    var state: Int,
    var tips: Int,
)
