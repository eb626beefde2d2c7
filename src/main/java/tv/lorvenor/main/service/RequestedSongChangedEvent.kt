/*
 * Binds krRequestedSongChanged to a response typed with RequestedSongChangedRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krRequestedSongChanged")
class RequestedSongChangedEvent : LorvenorServiceRespEvent<RequestedSongChangedRespData>()
