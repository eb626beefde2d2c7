/*
 * Declares a class that implements Probe and defines no members.
 */
package tv.athena.util.permissions.probes

class CalendarProbe : Probe{

}
