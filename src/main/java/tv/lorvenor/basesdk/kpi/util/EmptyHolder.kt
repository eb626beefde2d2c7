/*
 * Declares a singleton object with no members, so it holds no state.
 */
package tv.lorvenor.basesdk.kpi.util

object EmptyHolder {
}
