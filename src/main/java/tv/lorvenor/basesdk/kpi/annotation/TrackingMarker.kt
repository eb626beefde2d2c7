/*
 * Declares an empty class with no members, state or behavior.
 */
package tv.lorvenor.basesdk.kpi.annotation

class TrackingMarker
