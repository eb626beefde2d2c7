/*
 * Binds krFollowed to a response event whose payload type is KrFollowRespData.
 */
package tv.lorvenor.main.service

@KrEventName("krFollowed")
class FollowedEvent : LorvenorServiceRespEvent<KrFollowRespData>()
