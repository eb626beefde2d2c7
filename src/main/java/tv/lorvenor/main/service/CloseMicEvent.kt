/*
 * Binds krCloseMic to OpenMicRespData, the same payload type that OpenMicEvent uses.
 */
package tv.lorvenor.main.service

@KrEventName("krCloseMic")
class CloseMicEvent : LorvenorServiceRespEvent<OpenMicRespData>()
