/*
 * Contract with one query that gives a default video bit rate as an Int.
 */
package tv.lorvenor.main.kpi

interface IVideoBitRate {

    /**
     * 获取视频清晰度默认值
     */
    fun getDefaultBitRate(): Int

}
