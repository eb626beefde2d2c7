/*
 * Declares a source-only annotation that lets lint restrict an annotated String to the event name
 * constants of IAppflyerEventReporter.
 */
package tv.lorvenor.main.kpi

import android.support.annotation.StringDef

/**
 * Lists all 19 constants from IAppflyerEventReporter. A new event constant must be added here too,
 * or lint flags it wherever this annotation applies.
 */
@StringDef(IAppflyerEventReporter.AF_EVENT_ON_MIC,
        IAppflyerEventReporter.AF_EVENT_FOLLOW,
        IAppflyerEventReporter.AF_EVENT_SEND_GIFT,
        IAppflyerEventReporter.AF_EVENT_RECEIVE_GIFG,
        IAppflyerEventReporter.AF_EVENT_BE_FOLLOWED,
        IAppflyerEventReporter.AF_EVENT_ENTER_TUNING,
        IAppflyerEventReporter.AF_EVENT_GRADE_SHARE,
        IAppflyerEventReporter.AF_EVENT_SHARE_ROOM,
        IAppflyerEventReporter.AF_EVENT_CLICK_SING,
        IAppflyerEventReporter.AF_EVENT_CREATE_ROOM,
        IAppflyerEventReporter.AF_EVENT_KTV_SING,
        IAppflyerEventReporter.AF_EVENT_MELODY_END,
        IAppflyerEventReporter.AF_EVENT_MELODY_INTERACT,
        IAppflyerEventReporter.AF_EVENT_MELODY_ROB,
        IAppflyerEventReporter.AF_EVENT_MELODY_SING,
        IAppflyerEventReporter.AF_EVENT_ENTER_ROOM,
        IAppflyerEventReporter.AF_EVENT_SING_SAVE,
        IAppflyerEventReporter.AF_EVENT_SING_LOADING,
        IAppflyerEventReporter.AF_EVENT_SONGS_SHARE
)
/**
 * SOURCE retention keeps the annotation out of bytecode, so the checks happen only at lint time.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class AppflyerEvent()
