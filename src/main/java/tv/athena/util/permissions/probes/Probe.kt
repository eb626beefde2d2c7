/*
 * Declares the Probe interface, which nests a single DefaultProbe singleton that has no members.
 */
package tv.athena.util.permissions.probes

open interface Probe {
    object DefaultProbe
}
