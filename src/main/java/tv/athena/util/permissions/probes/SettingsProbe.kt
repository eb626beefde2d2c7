/*
 * Declares a class that implements Probe and has no members of its own.
 */
package tv.athena.util.permissions.probes

class SettingsProbe : Probe {

}
