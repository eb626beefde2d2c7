/*
 * Names krInviteFollow as a response event carrying an InviteFollowRespData payload.
 */
package tv.lorvenor.main.service

@KrEventName("krInviteFollow")
class InviteFollowEvent : LorvenorServiceRespEvent<InviteFollowRespData>()
