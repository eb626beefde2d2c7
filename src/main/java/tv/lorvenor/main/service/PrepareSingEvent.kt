/*
 * Binds krPrepareSing to a response event typed with PrepareToSingRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krPrepareSing")
class PrepareSingEvent : LorvenorServiceRespEvent<PrepareToSingRespData>()
