/*
 * Declares an event reporter that sends a named event with optional string attributes, along with
 * the event name strings it accepts.
 */
package tv.lorvenor.main.kpi

interface IAppflyerEventReporter {

    /**
     * Values are the strings actually reported and often differ from the constant names; for
     * example, AF_EVENT_ENTER_TUNING sends edit_page.
     */
    companion object {
        const val AF_EVENT_ON_MIC = "on_mic"
        const val AF_EVENT_FOLLOW = "follow"
        const val AF_EVENT_SEND_GIFT = "send_gift"
        const val AF_EVENT_BE_FOLLOWED = "be_followed"
        const val AF_EVENT_ENTER_TUNING = "edit_page"
        const val AF_EVENT_GRADE_SHARE = "grade_share"
        const val AF_EVENT_SHARE_ROOM = "share_room"
        const val AF_EVENT_CLICK_SING = "song_online_button"
        const val AF_EVENT_CREATE_ROOM = "create_room"
        const val AF_EVENT_KTV_SING = "ktv_sing"
        const val AF_EVENT_MELODY_END = "melody_end"
        const val AF_EVENT_MELODY_INTERACT = "melody_interact"
        const val AF_EVENT_MELODY_ROB = "melody_rob"
        const val AF_EVENT_MELODY_SING = "melody_sing"
        const val AF_EVENT_ENTER_ROOM = "room_page"
        const val AF_EVENT_SING_SAVE = "save_song"
        const val AF_EVENT_SING_LOADING = "loading_page"
        const val AF_EVENT_SONGS_SHARE = "songs_share"
        const val AF_EVENT_RECEIVE_GIFG = "receive_gift"
    }

     /**
      * eventMap defaults to null, so callers with no attributes pass only the name.
      */
     fun reportEvent (eventName: String, eventMap: Map<String, String>? = null)
}
