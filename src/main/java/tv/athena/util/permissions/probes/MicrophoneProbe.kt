/*
 * Declares a class that implements Probe and has no class body.
 */
package tv.athena.util.permissions.probes

class MicrophoneProbe : Probe
