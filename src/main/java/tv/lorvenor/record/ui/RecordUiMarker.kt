/*
 * An empty marker interface that declares no members for implementers to provide.
 */
package tv.lorvenor.record.ui

interface RecordUiMarker {

}
