/*
 * Binds krRejectOwInviteMic to a response event carrying UserInfoSrvRespData as payload.
 */
package tv.lorvenor.main.service

@KrEventName("krRejectOwInviteMic")
class RejectOwInviteMicEvent : LorvenorServiceRespEvent<UserInfoSrvRespData>()
