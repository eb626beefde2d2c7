package tv.lorvenor.record.ui

/**
 * Declares no members, so implementing it adds no methods.
 */
interface RecordUiCallback {
}
