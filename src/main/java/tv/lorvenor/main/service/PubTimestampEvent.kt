/*
 * Binds krPubTimestamp to a response event carrying a PubTimestamp payload.
 */
package tv.lorvenor.main.service

@KrEventName("krPubTimestamp")
class PubTimestampEvent : LorvenorServiceRespEvent<PubTimestamp>()
