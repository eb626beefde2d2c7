/*
 * Names krOwInviteToSeat as a response event typed with OwInviteToSeatRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krOwInviteToSeat")
class OwInviteToSeatEvent : LorvenorServiceRespEvent<OwInviteToSeatRespData>()
