/*
 * Declares a class that implements TaggedProbeBase and adds no members.
 */
package tv.athena.util.permissions.probes

class TaggedProbe : TaggedProbeBase{

}
