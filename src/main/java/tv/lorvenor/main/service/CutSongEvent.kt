/*
 * Binds the krCutSong event name to a response with a CutSongRespData payload.
 */
package tv.lorvenor.main.service

@KrEventName("krCutSong")
class CutSongEvent : LorvenorServiceRespEvent<CutSongRespData>()
