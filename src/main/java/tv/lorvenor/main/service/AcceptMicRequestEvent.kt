/*
 * Binds the krAcceptMicRequest event name to a response typed with
 * AudienceWithRequestCountSrvRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krAcceptMicRequest")
class AcceptMicRequestEvent : LorvenorServiceRespEvent<AudienceWithRequestCountSrvRespData>()
