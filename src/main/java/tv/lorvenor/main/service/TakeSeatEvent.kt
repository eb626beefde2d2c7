/*
 * Binds krTakeSeat to TakeSeatRespData, which the leave-seat and forced-leave events share.
 */
package tv.lorvenor.main.service

@KrEventName("krTakeSeat")
class TakeSeatEvent : LorvenorServiceRespEvent<TakeSeatRespData>()
