/*
 * Binds krOwInviteMic to a response event whose payload is plain UserInfoSrvRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krOwInviteMic")
class OwInviteMicEvent : LorvenorServiceRespEvent<UserInfoSrvRespData>()
