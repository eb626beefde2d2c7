/*
 * An empty marker interface that declares no members at all.
 */
package tv.athena.core.extension

interface Extension
