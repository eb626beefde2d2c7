package tv.lorvenor.splash.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class LorvenorSplashViewModel : ViewModel() {

    val splashTime = MutableLiveData<Long>()

    init {
        // Observers see 0 before any time is posted.
        splashTime.value = 0L
    }

    /**
     * 设置启动时间
     *
     * 使用[MutableLiveData.postValue]更新，可在子线程调用。
     *
     * @param splashTimeMilliSecond 闪屏时间
     */
    fun setSplashTime(splashTimeMilliSecond: Long) {
        // Several posts before the main thread runs keep only the last value.
        splashTime.postValue(splashTimeMilliSecond)
    }

    /**
     * 闪屏配置信息, 包括图片链接和启动时间
     *
     * @property imageUrl String? 图片链接
     * @property splashTimeMilliSecond Long 启动时间
     */
    data class SplashConfig(
            val imageUrl: String? = null,
            val splashTimeMilliSecond: Long = 0
    )
}
