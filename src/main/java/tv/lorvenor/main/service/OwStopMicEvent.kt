/*
 * Binds krOwStopMic to an AudienceSrvRespData payload, matching the payload type of StopMicEvent.
 */
package tv.lorvenor.main.service

@KrEventName("krOwStopMic")
class OwStopMicEvent : LorvenorServiceRespEvent<AudienceSrvRespData>()
