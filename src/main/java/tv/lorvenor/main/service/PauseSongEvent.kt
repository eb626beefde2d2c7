/*
 * Binds krPauseSong to a response event whose payload type is PauseSongRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krPauseSong")
class PauseSongEvent : LorvenorServiceRespEvent<PauseSongRespData>()
