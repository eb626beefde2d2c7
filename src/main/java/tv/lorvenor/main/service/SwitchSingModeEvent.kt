/*
 * Binds krSwitchSingMode to a response event typed with SingModeRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krSwitchSingMode")
class SwitchSingModeEvent : LorvenorServiceRespEvent<SingModeRespData>()
