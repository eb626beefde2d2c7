/*
 * Declares a class that implements TaggedProbeBase and has no members.
 */
package tv.athena.util.permissions.probes

class TaggedAlertProbe : TaggedProbeBase {

}
