/*
 * Binds krOpenMic to OpenMicRespData, the payload type CloseMicEvent also uses.
 */
package tv.lorvenor.main.service

@KrEventName("krOpenMic")
class OpenMicEvent : LorvenorServiceRespEvent<OpenMicRespData>()
