/*
 * Carries the temporary OSS credentials, target bucket and endpoint, and the list of files to
 * upload, together with local bookkeeping such as the file path, record id, upload state and
 * round. Instances come from a server response through obtain, are copied with clone and move
 * between Android components as a Parcelable. The first entry of fileObjs is treated as the video
 * throughout.
 */
package tv.lorvenor.homeui.publish.data

import android.os.Parcel
import android.os.Parcelable
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.publish.data.UploadParamsRespBean.FileObj

/**
 *
 * Description : oss文件上传参数feed流
 */
data class OssUploadParams(
        var code: Int = 0,
        var message: String = "",
        var securityToken: String = "",//用oss的stsToken
        var expiration: String = "",
        var statusCode: Int = 0,
        var accessKeyId: String = "",
        var accessKeySecret: String = "",
        var bucket: String = "",
        var endpoint: String = "",
        var localFileName: String = "",
        var localFilePath: String = "",//本地文件路径
        var acpId: Long = 0L,
        var type: Int = 1,
        /**
         * 上传的文件列表, 第一个为视频文件
         */
        var fileObjs: ArrayList<FileObj> = ArrayList(1),
        var recordId: Int = 0,//上传记录id
        var state: Int = 0,//上传状态
        var rid: Long = 0,

        var round: Int = 0
) : Parcelable, Cloneable {

    /**
     * The companion object is both the Parcelable creator that Android looks up and the home of
     * the obtain factory.
     */
    companion object CREATOR : Parcelable.Creator<OssUploadParams> {

        const val TAG = "OssUploadParams"

        private const val VIDEO_LIST_INDEX = 0

        override fun createFromParcel(parcel: Parcel): OssUploadParams {
            return OssUploadParams(parcel)
        }

        override fun newArray(size: Int): Array<OssUploadParams?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns null when the response is not OK, or when reading its data fails, for example
         * because data is null and the !! throws. Only the credential fields and the file list are
         * copied, so the local path, record id, state, rid and round keep their defaults.
         */
        fun obtain(bean: UploadParamsRespBean?): OssUploadParams? {
            KLog.high(TAG, "obtain %s", bean!!.toString())
            if (!bean.isResultOK()) return null
            val ossUploadParams = OssUploadParams()
            try {
                ossUploadParams.code = bean.code
                ossUploadParams.message = bean.message
                ossUploadParams.securityToken = bean.data!!.result.securityToken
                ossUploadParams.bucket = bean.data!!.result.bucket
                ossUploadParams.endpoint = bean.data!!.result.endpoint
                ossUploadParams.accessKeyId = bean.data!!.result.accessKeyId
                ossUploadParams.accessKeySecret = bean.data!!.result.accessKeySecret
                ossUploadParams.expiration = bean.data!!.result.expiration
                ossUploadParams.statusCode = bean.data!!.result.statusCode
                // The files go into a new list so that later edits, such as setVideoUrl, do not
                // change the response bean's own list.
                ossUploadParams.fileObjs = ArrayList(bean.data!!.result.fileObjs.size)
                ossUploadParams.fileObjs.addAll(bean.data!!.result.fileObjs)
            } catch (e: Exception) {
                KLog.medium(TAG, "obtain ", e)
                return null
            }
            return ossUploadParams
        }
    }

    /**
     * Gives the copy its own ArrayList, but the FileObj elements are still shared because
     * ArrayList.clone is shallow.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): OssUploadParams {
        try {
            val ossUploadParams = super.clone() as OssUploadParams

            if (fileObjs is ArrayList<*>) {
                ossUploadParams.fileObjs = fileObjs.clone() as ArrayList<FileObj>
            }

            return ossUploadParams
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
        }

        return super.clone() as OssUploadParams
    }

    /**
     * Reads the 18 values in exactly the order writeToParcel writes them. If a field is added or
     * moved in one place but not the other, the remaining values are read into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readInt(),
            parcel.readArrayList(FileObj::class.java.classLoader) as ArrayList<FileObj>,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt()
    )

    /**
     * Requires fileObjs to be non-empty, because reading index 0 of an empty list throws.
     */
    val videoUrl: String? get() {
        return fileObjs[VIDEO_LIST_INDEX].url
    }

    fun setVideoUrl(fileName: String, url: String) {
        if (fileObjs.isEmpty()) {
            fileObjs = ArrayList(1)
        }
        // Inserts rather than replaces, so any existing entries shift back by one. For example,
        // with [a, b] in the list, a call leaves [video, a, b].
        fileObjs.add(VIDEO_LIST_INDEX, FileObj(fileName, url))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        parcel.writeString(securityToken)
        parcel.writeString(expiration)
        parcel.writeInt(statusCode)
        parcel.writeString(accessKeyId)
        parcel.writeString(accessKeySecret)
        parcel.writeString(bucket)
        parcel.writeString(endpoint)
        parcel.writeString(localFileName)
        parcel.writeString(localFilePath)
        parcel.writeLong(acpId)
        parcel.writeInt(type)
        // fileObjs is written with writeList and read back with readArrayList using FileObj's
        // class loader.
        parcel.writeList(fileObjs)
        parcel.writeInt(recordId)
        parcel.writeInt(state)
        parcel.writeLong(rid)
        parcel.writeInt(round)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

}
