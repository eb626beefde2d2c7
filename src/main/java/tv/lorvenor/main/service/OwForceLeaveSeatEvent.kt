/*
 * Binds krOwForceLeaveSeat to TakeSeatRespData, sharing its payload type with other seat events.
 */
package tv.lorvenor.main.service

@KrEventName("krOwForceLeaveSeat")
class OwForceLeaveSeatEvent : LorvenorServiceRespEvent<TakeSeatRespData>()
