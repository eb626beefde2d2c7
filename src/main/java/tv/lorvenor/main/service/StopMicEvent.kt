/*
 * Binds krStopMic to an AudienceSrvRespData payload, the same type that OwStopMicEvent uses.
 */
package tv.lorvenor.main.service

@KrEventName("krStopMic")
class StopMicEvent : LorvenorServiceRespEvent<AudienceSrvRespData>()
