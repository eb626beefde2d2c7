/*
 * Manages sound effect lists for editing. Effect definitions come either from the remote app
 * config or from JSON files in the device's Effect directory, and this code lists, loads, deletes
 * and exports them. Export reads effect.csv into cached EffectConfig rows and matches each row to
 * an effect by key. The matches are written twice: once with enName under an en_ prefix, and once
 * with inName under an ind_ prefix. Listing hides the ind_ copies and deleting an en_ file also
 * removes its twin, so each export appears as one entry.
 */
package tv.lorvenor.tuning.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.content.Context
import android.support.annotation.Keep
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okio.BufferedSource
import okio.Okio
import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.bean.EffectItem
import java.io.File
import java.io.FilenameFilter
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EditEffectViewModel(context: Context) : AndroidViewModel(context.applicationContext as Application) {
    /**
     * Filled by the first successful read of effect.csv; a failed read leaves it null, so the file
     * is read again on the next export.
     */
    private var effectCache: List<EffectConfig>? = null

    /**
     * Starts as the server source; loadEffects sets it to the loaded name, and exportEffects sets
     * it to the exported name without its en_ or ind_ prefix.
     */
    var currentSource = FILE_SOURCE_SERVER
        private set

    /**
     * 列出本设备上本地保存的特效文件列表
     *
     */
    fun listEffectFiles(): List<String> {
        val files = mutableListOf<String>()
        // The server entry always comes first, followed by the local names sorted alphabetically.
        files.add(FILE_SOURCE_SERVER)

        val effectDir = BasicConfig.getInstance().getLorvenorSubDir("Effect")
        if (effectDir != null) {
            File(effectDir).list(JsonFilenameFilter)?.let {
                if (!it.isNullOrEmpty()) {
                    it.sort()
                    for (name in it) {
                        files.add(name)
                    }
                }
            }
        }


        return files
    }

    /**
     * 删除了于本地的特效文件
     */
    fun deleteEffect(fileName: String) {
        if (fileName == FILE_SOURCE_SERVER) {
            return
        }
        val file = File(BasicConfig.getInstance().getLorvenorSubDir("Effect"), fileName)
        file.delete()
        // Exports come in en_/ind_ pairs and only the en_ name is listed, so removing it also
        // removes the matching ind_ file.
        if (fileName.startsWith("en_")) {
            val iFileName = fileName.replace("en_", "ind_")
            File(BasicConfig.getInstance().getLorvenorSubDir("Effect"), iFileName).delete()
        }
    }

    fun exportEffects(effectList: List<EffectItem>, fileName: String) {
        val configs = getEffectConfigs()
        if (configs == null || configs.isEmpty()) {
            throw RuntimeException("Lorvenor/Effect/effect.csv文件不存在，不支持导出!")
        }

        // Both calls mutate the same EffectItem objects; the English file is written before the
        // second pass overwrites each name with inName.
        currentSource = writeEffectFile(configs, effectList, true, fileName)
        writeEffectFile(configs, effectList, false, fileName)

    }

    /**
     * @param fileName  配置文件的源头
     *
     */

    fun loadEffects(fileName: String): List<EffectItem>? {
        var effectStr: String
        if (fileName == FILE_SOURCE_SERVER) {
            effectStr = AppConfig.getString("lorvenor_effect_list", "")
        } else {
            val file = File(BasicConfig.getInstance().getLorvenorSubDir("Effect"), fileName)

            val buffer = Okio.buffer(Okio.source(file))
            effectStr = buffer.readString(Charset.defaultCharset())
            buffer.close()
        }
        // Replaces every case-insensitive occurrence in the raw JSON text, keys and values alike.
        effectStr = effectStr.replace("yuanshen", "Origin", true)
        val result = Gson().fromJson<List<EffectItem>>(effectStr, EffectListTypeToken().type)


        this.currentSource = fileName
        return result
    }


    private fun writeEffectFile(configs: List<EffectConfig>, effectList: List<EffectItem>, isEnglishName: Boolean, fileName: String): String {
        val outItems = ArrayList<EffectItem>(configs.size)
        for (config in configs) {
            // Configs without a matching effect are logged and left out, so the output follows
            // config order with those rows skipped.
            val item = findEffect(effectList, config)
            if (item == null) {
                KLog.log(TAG, " Not Found Effect: ${config.key}")
                continue
            }
            item.icon = config.url
            item.name = if (isEnglishName) config.enName else config.inName
            item.key = config.key
            outItems.add(item)
        }

        val effectJson = Gson().toJson(outItems)

        val effectDir = BasicConfig.getInstance().getLorvenorSubDir("Effect")

        File(effectDir).mkdirs()

        // The name joins the device model, the given name, and a stamp of month and day, then
        // hour, minute and second; each call formats its own current time.
        val fileNameSb = "${android.os.Build.MODEL}_${fileName}_${SimpleDateFormat("MMdd_HHmmss", Locale.CHINA).format(Date())}.json"

        val prefixStr = if (isEnglishName) "en_" else "ind_"
        val file = File(File(effectDir), "$prefixStr$fileNameSb")
        val sink = Okio.buffer(Okio.sink(file))
        sink.writeString(effectJson, Charset.forName("UTF-8"))
        sink.close()
        return fileNameSb

    }

    private fun findEffect(list: List<EffectItem>, config: EffectConfig): EffectItem? {
        for (item in list) {
            // This is a substring match: a config key "echo" also matches an item keyed "BigEcho",
            // and the first such item in list order wins.
            if (item.key.lowercase().contains(config.key.lowercase())) {
                return item
            }
        }
        return null
    }


    private fun getEffectConfigs(): List<EffectConfig>? {
        if (effectCache == null) {
            effectCache = readEffectConfigs()
        }

        return effectCache
    }


    private fun readEffectConfigs(): List<EffectConfig>? {
        val file = File(BasicConfig.getInstance().getLorvenorSubDir("Effect"), "effect.csv")

        var read: BufferedSource? = null
        // The same reader is closed in finally, whether parsing succeeds or throws.
        try {
            read = Okio.buffer(Okio.source(file))
            val configs = ArrayList<EffectConfig>()

            while (true) {
                val line = read.readUtf8Line()
                if (line != null) {
                    val cols = line.split(",")
                    // Each line needs six comma-separated columns: key, integer index, cnName,
                    // inName, enName and url. No quoting is handled, so a comma inside a field
                    // shifts the columns that follow it.
                    configs.add(EffectConfig(cols[0], cols[1].toInt(), cols[2], cols[3], cols[4], cols[5]))
                } else {
                    break
                }
            }
            // Sorting before returning makes exported items follow the index column rather than
            // the file's line order.
            configs.sortWith(EffectIndexComparator)
            return configs
        } catch (ex: Throwable) {
            // a missing or malformed file yields no configs
        } finally {
            read?.close()
        }
        return null
    }

    @Keep
    data class EffectConfig(val key: String, val index: Int, val cnName: String, val inName: String, val enName: String, val url: String)


    class EffectListTypeToken internal constructor() : TypeToken<List<EffectItem>>()


    private object EffectIndexComparator : Comparator<EffectConfig> {
        override fun compare(effectConfig: EffectConfig, effectConfig1: EffectConfig): Int {
            // Sorts by index ascending; for example, indexes 3 and 1 give 2, which places the
            // index-1 config first.
            return effectConfig.index - effectConfig1.index
        }
    }


    private object JsonFilenameFilter : FilenameFilter {

        override fun accept(dir: File?, name: String): Boolean {
            // The ind_ prefix is excluded ignoring case; en_ and other .json files pass.
            return name.endsWith(".json") && !name.startsWith("ind_", true)
        }

    }

    companion object {
        private const val TAG = "EditEffectViewModel"
        private const val FILE_SOURCE_SERVER = "Server"
    }
}
