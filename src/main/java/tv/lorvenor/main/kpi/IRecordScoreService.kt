package tv.lorvenor.main.kpi

/**
 * Maps a record score to the MusicLevel whose score range holds it.
 */
interface IRecordScoreService {

    /**
     * 获取分数对应的等级
     * @param score 录音分数
     *
     * @return MusicLevel 分数所在区间的等级
     */
    fun getMusicLevel(score: Int): MusicLevel

}
