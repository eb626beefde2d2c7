/*
 * Declares an empty public class with no members or constructor parameters.
 */
package tv.athena.crash.internal

class CrashInternals
