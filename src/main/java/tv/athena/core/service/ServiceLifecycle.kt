package tv.athena.core.service

interface ServiceLifecycle {
    fun onDestroy() {}

    fun release() {}
}
