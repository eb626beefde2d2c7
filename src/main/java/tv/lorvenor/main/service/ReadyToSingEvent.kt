/*
 * Binds krReadyToSing to a response event whose payload is ReadySingRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krReadyToSing")
class ReadyToSingEvent : LorvenorServiceRespEvent<ReadySingRespData>()
