/*
 * Binds krSendGift to a payload naming the sender, the receiver, a gift id and an amount.
 */
package tv.lorvenor.main.service

@KrEventName("krSendGift")
class SendGiftEvent : LorvenorServiceRespEvent<UserSendGiftRespData>()
