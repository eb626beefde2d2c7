/*
 * Implements TaggedProbeBase and holds only a fixed private log tag string.
 */
package tv.athena.util.permissions.probes

class AddVoicemailProbe : TaggedProbeBase {

    private val tag = "permissions_AddVoicemailTest"
}
