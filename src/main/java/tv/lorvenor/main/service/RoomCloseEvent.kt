/*
 * Binds krRoomClose to a response event whose payload is UserInfoSrvRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krRoomClose")
class RoomCloseEvent : LorvenorServiceRespEvent<UserInfoSrvRespData>()
