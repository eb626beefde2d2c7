/*
 * Names krRejectOwInviteToSeat as a response event typed with RejectOwInviteToSeatRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krRejectOwInviteToSeat")
class RejectOwInviteToSeatEvent : LorvenorServiceRespEvent<RejectOwInviteToSeatRespData>()
