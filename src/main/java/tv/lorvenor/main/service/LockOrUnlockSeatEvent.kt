/*
 * Binds krLockOrUnlockSeat to one LockSeatRespData payload type covering both lock and unlock.
 */
package tv.lorvenor.main.service

@KrEventName("krLockOrUnlockSeat")
class LockOrUnlockSeatEvent: LorvenorServiceRespEvent<LockSeatRespData>()
