/*
 * Declares a class that implements Probe and adds no members.
 */
package tv.athena.util.permissions.probes

class BatteryProbe : Probe {

}
