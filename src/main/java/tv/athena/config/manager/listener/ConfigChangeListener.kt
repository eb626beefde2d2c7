package tv.athena.config.manager.listener

/**
 * Told the new value of the key it was added for (AppConfig.addListener), "" when the key is gone.
 */
interface ConfigChangeListener {
    fun onConfigChanged(value: String)
}
