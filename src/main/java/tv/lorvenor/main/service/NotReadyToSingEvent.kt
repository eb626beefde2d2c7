/*
 * Binds krNotReadyToSing to a response event typed with NotReadyToSingRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krNotReadyToSing")
class NotReadyToSingEvent : LorvenorServiceRespEvent<NotReadyToSingRespData>()
