/*
 * Binds krLeave to a payload holding a kick flag, user info and audiences.
 */
package tv.lorvenor.main.service

@KrEventName("krLeave")
class LeaveEvent : LorvenorServiceRespEvent<UserInfoWithAudiencesSrvRespData>()
