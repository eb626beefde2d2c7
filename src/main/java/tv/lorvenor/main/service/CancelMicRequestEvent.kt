/*
 * Binds krCancelMicRequest to a response carrying user info plus a mic-request count.
 */
package tv.lorvenor.main.service

@KrEventName("krCancelMicRequest")
class CancelMicRequestEvent : LorvenorServiceRespEvent<UserInfoWithRequestCountSrvRespData>()
