/*
 * Works out where an accompaniment package's files live on disk. It gives the download zip and the
 * unpack folder under the .Download subdirectory, and the song, accompaniment, lyric, pitch, AI
 * and video files inside an unpacked folder. Every lookup is a stateless companion function that
 * returns a full path when FileUtils.exists reports the file, and an empty string otherwise, so
 * callers test for blank rather than null. Unpack folders are named from an id and an MD5 joined
 * by an underscore, which getPathAfterUnderscore can split again. isMusicDataValid combines two
 * lookups to decide whether a package can be used.
 */
package tv.lorvenor.main.kpi

import android.text.TextUtils
import java.io.File
import tv.athena.klog.api.KLog
import tv.athena.util.file.FileUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.main.bean.HomeAccompanimentInfo

/**
 * Description : 描述当前需要使用的伴奏文件
 */
class SongFileUtils {

    companion object {

        private var tag = "SongFileUtils"
        /**
         * Order matters: the first entry, mp3, is the fallback that getSupportedExtension returns.
         */
        private val EXTENSIONS = listOf("mp3", "m4a", "wav", "aac")

        /**
         * Tries song.mp3 first, then song.m4a, song.wav and song.aac. If the folder is missing, or
         * none of these exist in it, the result is empty.
         */
        fun getSongFilePath(path: String): String {
            var songFilePath = path + File.separator + "song.mp3"//default
            val mp4aPath = path + File.separator + "song.m4a"
            val wavPath = path + File.separator + "song.wav"
            val aacPath = path + File.separator + "song.aac"
            if (FileUtils.exists(path)) {
                songFilePath = when {
                    !FileUtils.exists(songFilePath) -> when {
                        FileUtils.exists(mp4aPath) -> mp4aPath
                        FileUtils.exists(wavPath) -> wavPath
                        FileUtils.exists(aacPath) -> aacPath
                        else -> ""
                    }
                    else -> songFilePath
                }
                return songFilePath
            }
            return ""
        }

        /**
         * Uses the same fallback as getSongFilePath, but the candidates are only mp3, m4a and wav,
         * with no aac.
         */
        fun getAccompanimentPath(path: String): String {
            var accompanimentPathMp3 = path + File.separator + "accompaniment.mp3"//default
            val accompanimentPathAac = path + File.separator + "accompaniment.m4a" //m4a
            val accompanimentPathWav = path + File.separator + "accompaniment.wav" //wav
            if (FileUtils.exists(path)) {
                accompanimentPathMp3 = when {
                    !FileUtils.exists(accompanimentPathMp3) -> when {
                        FileUtils.exists(accompanimentPathAac) -> accompanimentPathAac
                        FileUtils.exists(accompanimentPathWav) -> accompanimentPathWav
                        else -> ""
                    }
                    else -> accompanimentPathMp3

                }
                return accompanimentPathMp3
            }
            return ""
        }

        /**
         * The single-file lookups from here to getVideoPath share one pattern. Each appends a
         * fixed name with File.separator and returns that path only when both the folder and the
         * file exist.
         */
        fun getLyricPath(path: String): String {
            val lyricFilePath = path + File.separator + "lyric.lrc"
            if (FileUtils.exists(path)) {
                return if (FileUtils.exists(lyricFilePath)) {
                    lyricFilePath
                } else {
                    ""
                }
            }
            return ""
        }

        fun getPitchPath(path: String): String {
            val pitchFilePath = path + File.separator + "pitch.txt"
            if (FileUtils.exists(path)) {
                return if (FileUtils.exists(pitchFilePath)) {
                    pitchFilePath
                } else {
                    ""
                }
            }
            return ""
        }

        /**
         * The three AI lookups read ai_lyric.txt, ai_feat.txt and ai_pitch.txt from the same
         * folder.
         */
        fun getAiLyricPath(path: String): String {
            val filePath = path + File.separator + "ai_lyric.txt"
            if (FileUtils.exists(path)) {
                return if (FileUtils.exists(filePath)) {
                    filePath
                } else {
                    ""
                }
            }
            return ""
        }
        fun getAiFeatPath(path: String): String {
            val filePath = path + File.separator + "ai_feat.txt"
            if (FileUtils.exists(path)) {
                return if (FileUtils.exists(filePath)) {
                    filePath
                } else {
                    ""
                }
            }
            return ""
        }
        fun getAiPitchPath(path: String): String {
            val filePath = path + File.separator + "ai_pitch.txt"
            if (FileUtils.exists(path)) {
                return if (FileUtils.exists(filePath)) {
                    filePath
                } else {
                    ""
                }
            }
            return ""
        }

        fun getVideoPath(path: String): String {
            val videoFilePath = path + File.separator + "video.mp4"
            if (FileUtils.exists(path)) {
                return if (FileUtils.exists(videoFilePath)) {
                    videoFilePath
                } else {
                    ""
                }
            }
            return ""
        }

        /**
         * A package counts as usable when its unzipPath yields both an accompaniment file and
         * lyric.lrc; song, pitch and video files are not checked. The checks stop at the first
         * blank result and log which one failed.
         */
        fun isMusicDataValid(accompanimentInfo: HomeAccompanimentInfo): Boolean {
            val accompanimentPath = getAccompanimentPath(accompanimentInfo.unzipPath)
            if (accompanimentPath.isBlank()) {
                KLog.i(tag, "isMusicDataOk getAccompanimentPath isBlank")
                return false
            }

            val lyricFilePath = getLyricPath(accompanimentInfo.unzipPath)
            if (lyricFilePath.isBlank()) {
                KLog.i(tag, "isMusicDataOk getLyricPath isBlank")
                return false
            }

            return true
        }

        /**
         * 文件路径为相关路径，取文件路径根据MD5值的定义，需要用id去取出来，所以这个地方的路径取法需要特殊说明下
         */
        fun getPathAfterUnderscore(unzipPath: String): String {
            // Only the first underscore splits the path, so "123_abcd" gives "abcd" and "1_a_b"
            // gives "a_b". "_abcd" gives empty because its index is 0, and a path with no
            // underscore also gives empty.
            val underscoreIndex = unzipPath.indexOf('_')
            return if (underscoreIndex > 0) {
                unzipPath.substring(underscoreIndex + 1)
            } else {
                ""
            }
        }

        /**
         * The zip path is the .Download directory, a separator and then the acpId with ".zip". An
         * empty directory from BasicConfig gives empty plus a log line, not a relative path.
         */
        fun getZipPath(accompanimentInfo: HomeAccompanimentInfo): String {
            val savePath = BasicConfig.getInstance().getLorvenorSubDir(".Download")
            if (TextUtils.isEmpty(savePath)) {
                KLog.i(tag, "getZipPath error empty")
                return ""
            }

            return "$savePath${File.separator}${accompanimentInfo.acpId}.zip"
        }

        /**
         * Builds the same name as getZipPath from a bare id, so both give the same path for the
         * same id.
         */
        fun getZipPathById(id: Long): String {
            val savePath = BasicConfig.getInstance().getLorvenorSubDir(".Download")
            if (TextUtils.isEmpty(savePath)) {
                KLog.i(tag, "getZipPath error empty")
                return ""
            }

            return "$savePath${File.separator}${id}.zip"
        }

        /**
         * The unpack folder is the .Download directory plus acpId, an underscore and zipMd5, so a
         * new zipMd5 for the same id leads to a different folder.
         */
        fun getUnZipPath(accompanimentInfo: HomeAccompanimentInfo): String {
            val savePath = BasicConfig.getInstance().getLorvenorSubDir(".Download")
            if (TextUtils.isEmpty(savePath)) {
                KLog.i(tag, "getUnZipPath error empty")
                return ""
            }

            return "$savePath${File.separator}${accompanimentInfo.acpId}_${accompanimentInfo.zipMd5}"
        }

        /**
         * Builds the same folder name as getUnZipPath from separate id and MD5 values.
         */
        fun getUnZipPathById(accompanimentId: Long, resZipMd5: String): String {
            val savePath = BasicConfig.getInstance().getLorvenorSubDir(".Download")
            if (TextUtils.isEmpty(savePath)) {
                KLog.i(tag, "getUnZipPath error empty")
                return ""
            }

            return "$savePath${File.separator}${accompanimentId}_${resZipMd5}"
        }

        fun getSupportedExtension(resPathFromServer: String): String {
            // The extension starts at the last dot, so "a.b.m4a" gives "m4a". A value not in
            // the list falls back to "mp3". The match is case-sensitive: "x.MP3" also gives
            // "mp3". A dot at index 0 or at the end falls back as well.
            val dot = resPathFromServer.lastIndexOf(".")
            // For "a/b.wav", dot is 3 and "wav" is in the list, so it is returned.
            if (dot > 0 && dot + 1 < resPathFromServer.length) {
                val ext = resPathFromServer.substring(dot + 1)
                if (EXTENSIONS.contains(ext)) {
                    return ext
                }
            }
            return EXTENSIONS[0]
        }
    }

}
