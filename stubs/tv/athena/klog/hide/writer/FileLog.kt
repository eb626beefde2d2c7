/*
 * Stand-in for the native mmap log writer (libyylog.so, JNI class FileLog), which cannot be had:
 * it appends the records to a text file in the log directory with plain Java file I/O, rolls to a
 * new file past the maximum size, and echoes to logcat when console logging is on.
 */
package tv.athena.klog.hide.writer

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileLog {
    private var dir: File? = null
    private var prefix = ""
    private var level = 0
    private var maxFileSize = 0
    private var console = false
    private var out: FileWriter? = null
    private var file: File? = null
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /** The native library is loaded here by the real class; the stand-in has none to load. */
    fun load() {}

    fun open(logDir: String, mmapDir: String, namePrefix: String, level: Int, mode: Int) {
        close()
        dir = File(logDir).apply { mkdirs() }
        prefix = namePrefix
        this.level = level
    }

    fun flush(sync: Boolean) {
        out?.flush()
    }

    fun close() {
        out?.close()
        out = null
        file = null
    }

    fun level(level: Int) {
        this.level = level
    }

    fun fileMaxSize(size: Int) {
        maxFileSize = size
    }

    fun useConsoleLog(on: Boolean) {
        console = on
    }

    fun logWrite(level: Int, tag: String, fileName: String, funcName: String, line: Int, pid: Int,
                 tid: Long, mainThreadId: Long, msg: String) {
        if (level < this.level) return
        if (console) Log.println(Log.VERBOSE + level.coerceIn(0, 4), tag, msg)
        val logDir = dir ?: return
        val current = file
        if (out == null || current == null || (maxFileSize > 0 && current.length() >= maxFileSize)) {
            out?.close()
            file = File(logDir, "${prefix}_${System.currentTimeMillis()}.txt")
            out = FileWriter(file, true)
        }
        val kind = "VDIWE".getOrElse(level) { 'I' }
        out?.apply {
            write("${timeFormat.format(Date())} $kind/$tag [$pid:$tid${if (tid == mainThreadId) "(main)" else ""}] $msg\n")
            flush()
        }
    }
}
