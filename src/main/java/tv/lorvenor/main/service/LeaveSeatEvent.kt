/*
 * Binds krLeaveSeat to TakeSeatRespData, the payload shared with take-seat and forced-leave
 * events.
 */
package tv.lorvenor.main.service

@KrEventName("krLeaveSeat")
class LeaveSeatEvent : LorvenorServiceRespEvent<TakeSeatRespData>()
