/*
 * Declares another empty kpi class; it has no members or behavior.
 */
package tv.lorvenor.basesdk.kpi

class ReservedKpiB {
}
