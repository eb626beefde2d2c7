/*
 * Names this response event krAcceptOwInviteToSeat, with AcceptOwInviteToSeatRespData as its
 * payload type.
 */
package tv.lorvenor.main.service

@KrEventName("krAcceptOwInviteToSeat")
class AcceptOwInviteToSeatEvent : LorvenorServiceRespEvent<AcceptOwInviteToSeatRespData>()
