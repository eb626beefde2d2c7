package tv.lorvenor.main.kpi

/**
 * Maps an accompaniment type to the MusicLevel used for scoring.
 */
interface IRecordScoreService {

    /**
     * 获取音频文件对应的音乐风格等级
     * @param accompanimentType 伴奏类型
     *
     * @return MusicLevel 适用于此伴奏的等级
     */
    fun getMusicLevel(accompanimentType: Int): MusicLevel

}
