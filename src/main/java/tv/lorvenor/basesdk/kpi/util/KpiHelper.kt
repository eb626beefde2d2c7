/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package tv.lorvenor.basesdk.kpi.util

class KpiHelper
