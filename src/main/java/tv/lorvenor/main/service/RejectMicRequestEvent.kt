/*
 * Binds krRejectMicRequest to user info plus a mic-request count, as request and cancel do.
 */
package tv.lorvenor.main.service

@KrEventName("krRejectMicRequest")
class RejectMicRequestEvent : LorvenorServiceRespEvent<UserInfoWithRequestCountSrvRespData>()
