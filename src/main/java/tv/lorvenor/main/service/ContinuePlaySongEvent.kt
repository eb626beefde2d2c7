/*
 * Names krContinuePlaySong as a response event whose payload is ContinuePlaySongRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krContinuePlaySong")
class ContinuePlaySongEvent : LorvenorServiceRespEvent<ContinuePlaySongRespData>()
