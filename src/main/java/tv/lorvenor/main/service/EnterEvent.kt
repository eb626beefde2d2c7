/*
 * Binds krEnter to AudienceSrvRespData, the payload type also used by the mic-accept and stop-mic
 * events.
 */
package tv.lorvenor.main.service

@KrEventName("krEnter")
class EnterEvent : LorvenorServiceRespEvent<AudienceSrvRespData>()
