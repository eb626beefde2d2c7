/*
 * Sends analytics events for the recording page and a function page through
 * HiidoReporter.reportEvent, with one method per user action, each building a fresh map of string
 * keys. Recording actions use event "7007" with sub id "0029", put acpId in key1, and put a code
 * in key2 that is RecordFunctionEvent's ordinal plus one, so the codes follow declaration order.
 * Function-page actions use "7006" with "0027", put the caller's source in key1, acpId in key2,
 * and FunctionEvent's ordinal plus one in key3. The object keeps no state, so the methods may be
 * called in any order.
 */
package tv.lorvenor.record.viewmodel

import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.main.bean.EffectItem

object RecordHiidoUtil {
    fun reportOpenTuningPanel(acpId: String) {
        // OPNE_TUNING_PANEL has ordinal 9, so key2 is "10"; reordering or inserting
        // RecordFunctionEvent constants changes the codes that every ordinal-based method here
        // sends.
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.OPNE_TUNING_PANEL.ordinal + 1).toString()))
    }

    fun reportChangeAccompany(acpId: String) {
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.CHANGE_ACCOMPANY.ordinal + 1).toString()))
    }

    fun reportChangeOriginOn(acpId: String){
        // The on and off calls share key2 (CHANGE_ORIGIN, ordinal 8, sent as "9") and differ only
        // by key4: "1" here, "2" in reportChangeOriginOff.
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.CHANGE_ORIGIN.ordinal + 1).toString(),"key4" to "1"))
    }

    fun reportChangeOriginOff(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.CHANGE_ORIGIN.ordinal + 1).toString(),"key4" to "2"))
    }

    fun reportStartRecord(acpId: String){
        // START_RECORD has ordinal 5, so key2 is "6".
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.START_RECORD.ordinal + 1).toString()))
    }

    fun reportRerecord(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.RERECORD.ordinal + 1).toString()))
    }

    fun reportAbandonRecord(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.ABANDON_RECORD.ordinal + 1).toString()))
    }

    fun reportSkipTailLude(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.SKIP_TAILLUDE.ordinal + 1).toString()))
    }

    fun reportSubAction22(acpId: String){
        // The literal codes "19" to "22" do not come from RecordFunctionEvent, whose ordinals plus
        // one span "1" to "18"; a constant appended to the enum would yield "19" and share a code
        // with reportSubAction19.
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to "22"))
    }

    fun reportSkipPrelude(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.SKIP_PRELUDE.ordinal + 1).toString()))
    }

    fun reportSubAction20(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to "20"))
    }

    fun reportSkipInterlude(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.SKIP_INTERLUDE.ordinal + 1).toString()))
    }

    fun reportSubAction21(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to "21"))
    }

    /**
     * Unlike the 0029 events, sub ids "0028" and "0030" send only key1, with no action code.
     */
    fun reportRecordStep28(acpId: String){
        HiidoReporter.reportEvent("7007", "0028", mapOf("key1" to acpId))
    }

    fun reportRecordStep30(acpId: String){
        HiidoReporter.reportEvent("7007", "0030", mapOf("key1" to acpId))
    }

    fun reportSubAction19(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to "19"))
    }

    fun reportFunctionExit(from: String,acpId: String){
        // FunctionEvent codes are also one-based: EXIT sends "1", START "2", RELOADLYRC "3" and
        // RELOADACCOMPANY "4".
        HiidoReporter.reportEvent("7006", "0027", mapOf("key1" to from, "key2" to acpId, "key3" to (FunctionEvent.EXIT.ordinal+1).toString()))
    }

    fun reportFunctionStart(from: String,acpId: String){
        HiidoReporter.reportEvent("7006", "0027", mapOf("key1" to from, "key2" to acpId, "key3" to (FunctionEvent.START.ordinal+1).toString()))
    }

    /**
     * Sub id "0026" sends the source and acpId without a key3 code.
     */
    fun reportFunctionStep26(from: String,acpId: String){
        HiidoReporter.reportEvent("7006", "0026", mapOf("key1" to from, "key2" to acpId))
    }

    fun reportFunctionReloadLyric(from: String,acpId: String){
        HiidoReporter.reportEvent("7006", "0027", mapOf("key1" to from, "key2" to acpId, "key3" to (FunctionEvent.RELOADLYRC.ordinal+1).toString()))
    }

    fun reportFunctionReloadAccompany(from: String,acpId: String){
        HiidoReporter.reportEvent("7006", "0027", mapOf("key1" to from, "key2" to acpId, "key3" to (FunctionEvent.RELOADACCOMPANY.ordinal+1).toString()))
    }

    /**
     * Declaration order is part of the reported data: each constant's ordinal plus one becomes the
     * key3 value, so the constants must stay in this order.
     */
    enum class FunctionEvent{
        EXIT,
        START,
        RELOADLYRC,
        RELOADACCOMPANY
    }

    /**
     * 录制页面腰带数据命名
     */
    enum class RecordFunctionEvent {
        //耳机点OK
        HEADSET_CLICK_OK,
        //跳过前奏
        SKIP_PRELUDE,
        //跳过间奏
        SKIP_INTERLUDE,
        //跳过后奏
        SKIP_TAILLUDE,
        //暂停录制
        PAUSE_RECORD,
        //开始录制
        START_RECORD,
        //关闭唱法引导
        CLOSE_SONGKEY,
        //更换伴奏
        CHANGE_ACCOMPANY,
        //更换原唱/伴唱
        CHANGE_ORIGIN,
        //打开调音面板
        OPNE_TUNING_PANEL,
        //调整伴奏音量
        ADJUST_ACCOMPANY_VOLUME,
        //调整人声音量
        ADJUST_VOICE_VOLUME,
        //音效选择
        SELECT_EFFECT,
        //音调调整
        ADJUST_TONE,
        //点击返回按钮
        CLICK_BACK,
        //重新录制
        RERECORD,
        //放弃录制
        ABANDON_RECORD,
        //拖动歌词
        DRAG_LYRIC
    }

    /**
     * CLICK_BACK has ordinal 14, so key2 is "15".
     */
    fun reportClickBack(acpId: String) {
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.CLICK_BACK.ordinal + 1).toString()))
    }

    fun reportPauseRecord(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.PAUSE_RECORD.ordinal + 1).toString()))
    }

    fun reportCloseSongKey(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.CLOSE_SONGKEY.ordinal + 1).toString()))
    }

    fun reportAdjustAccompanyVolume(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.ADJUST_ACCOMPANY_VOLUME.ordinal + 1).toString()))
    }

    fun reportAdjustVoiceVolume(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.ADJUST_VOICE_VOLUME.ordinal + 1).toString()))

    }

    fun reportAdjustTone(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.ADJUST_TONE.ordinal + 1).toString()))
    }

    /**
     * Sends exactly the same payload as reportAdjustTone (ADJUST_TONE, ordinal 13, sent as "14"),
     * so the two calls cannot be told apart in the reported data.
     */
    fun reportAdjustToneAgain(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.ADJUST_TONE.ordinal + 1).toString()))
    }

    fun reportSelectEffect(acpId: String, item: EffectItem){
        // Among the 0029 events, only this one fills key3, with item.key; SELECT_EFFECT sends "13"
        // in key2.
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.SELECT_EFFECT.ordinal + 1).toString(),"key3" to item.key))
    }

    fun reportHeadsetClickOk(acpId: String) {
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.HEADSET_CLICK_OK.ordinal + 1).toString()))
    }

    /**
     * DRAG_LYRIC is the last constant, ordinal 17, so "18" is the highest code derived from the
     * enum.
     */
    fun reportDragLyric(acpId: String){
        HiidoReporter.reportEvent("7007", "0029", mapOf("key1" to acpId, "key2" to (RecordFunctionEvent.DRAG_LYRIC.ordinal + 1).toString()))
    }
}
