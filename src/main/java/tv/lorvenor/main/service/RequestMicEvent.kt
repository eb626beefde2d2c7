/*
 * Binds krRequestMic to user info with a request count, like the cancel and reject events.
 */
package tv.lorvenor.main.service

@KrEventName("krRequestMic")
class RequestMicEvent : LorvenorServiceRespEvent<UserInfoWithRequestCountSrvRespData>()
