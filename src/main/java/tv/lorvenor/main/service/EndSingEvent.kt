/*
 * Binds krEndSing to a response event typed with EndSingRespData as payload.
 */
package tv.lorvenor.main.service

@KrEventName("krEndSing")
class EndSingEvent : LorvenorServiceRespEvent<EndSingRespData>()
