/*
 * Declares a singleton object with no members or state.
 */
package tv.lorvenor.main.kpi

object InstanceHolder
