/*
 * Keeps a process-wide list of environment listeners and passes each dispatched environment to
 * every registered listener in registration order.
 */
package tv.lorvenor.basesdk.kpi.basedatarepository

import java.util.Collections
import java.util.LinkedList

import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting

/**
 * 当前环境变化监听分发
 */
object EnvChangeDispatcher {

    private val listeners = Collections.synchronizedList(mutableListOf<EnvChangeListener>())

    /**
     * 若当前环境发生变化，则刷新当前域名
     * @param envSetting the current envSetting.
     */
    fun dispatch(envSetting: EnvSetting) {
        // Iterates over a copy, so listeners added or removed by a callback do not change this
        // dispatch.
        LinkedList(listeners).forEach { it.changeEnvHost(envSetting) }
    }

    /**
     * 将实现EnvChangeListener的类添加入listeners，以后环境变化将都进行监听
     * @param repository EnvChangeListener.
     */
    fun addListener(repository: EnvChangeListener) {
        // Duplicates are not checked; a listener added twice is called twice per dispatch.
        listeners.add(repository)
    }

    /**
     * 将实现EnvChangeListener的类从listeners中移除，即不再监听环境变化
     * @param repository EnvChangeListener.
     */
    fun removeListener(repository: EnvChangeListener) {
        // Removes a single occurrence if the listener was added more than once.
        listeners.remove(repository)
    }


}
