/*
 * Declares an empty class with no members or state.
 */
package tv.lorvenor.main.kpi

class KpiMarker
