/*
 * Declares a memberless interface implemented by TaggedProbe, TaggedAlertProbe and
 * AddVoicemailProbe.
 */
package tv.athena.util.permissions.probes

interface TaggedProbeBase {
}
