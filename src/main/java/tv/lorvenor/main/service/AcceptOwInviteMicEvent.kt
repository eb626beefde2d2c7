/*
 * Binds krAcceptOwInviteMic to a response event whose payload type is AudienceSrvRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krAcceptOwInviteMic")
class AcceptOwInviteMicEvent : LorvenorServiceRespEvent<AudienceSrvRespData>()
