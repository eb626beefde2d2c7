/*
 * Describes the response that carries upload parameters. Its ApiResponse payload is Data, which
 * holds one Result with token, expiration, access key, bucket and endpoint fields plus a list of
 * FileObj entries. FileObj can be written to a Parcel and rebuilt from it, and isResultOK reads
 * the nested status code.
 */
package tv.lorvenor.homeui.publish.data

import android.os.Parcel
import android.os.Parcelable
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse

class UploadParamsRespBean : ApiResponse<UploadParamsRespBean.Data>() {
    data class Data(
            val result: Result
    ) {
        override fun toString(): String {
            return "Data{" +
                    "result='" + result + '}'.toString()
        }
    }

    data class Result(
            val securityToken: String,
            val expiration: String,
            val statusCode: Int,
            val accessKeyId: String,
            val accessKeySecret: String,
            val bucket: String,
            val endpoint: String,
            val fileObjs: List<FileObj>
    ) {
        override fun toString(): String {
            return "Result{" +
                    "securityToken='" + securityToken + '\''.toString() +
                    "expiration='" + expiration + '\''.toString() +
                    "statusCode='" + statusCode + '\''.toString() +
                    "accessKeyId='" + accessKeyId + '\''.toString() +
                    "accessKeySecret='" + accessKeySecret + '\''.toString() +
                    "bucket='" + bucket + '\''.toString() +
                    "endpoint='" + endpoint + '\''.toString() +
                    ", fileObjs=" + fileObjs +
                    '}'.toString()
        }
    }

    data class FileObj(
            val fileName: String,
            val url: String
                      ) : Parcelable {
        /**
         * Reads the fields in the order writeToParcel writes them, fileName first and then url;
         * changing the order on either side would swap the two values.
         */
        constructor(parcel: Parcel): this(
                parcel.readString(),
                parcel.readString()) {
        }

        override fun toString(): String {
            return "FileObj{" +
                    "localFileName='" + fileName + '\''.toString() +
                    "url='" + url + '}'.toString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(fileName)
            parcel.writeString(url)
        }

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds the Parcelable factory through the static field named CREATOR, which this
         * companion's name provides.
         */
        companion object CREATOR : Parcelable.Creator<FileObj> {
            override fun createFromParcel(parcel: Parcel): FileObj {
                return FileObj(parcel)
            }

            /**
             * Returns an array of the given size with every slot null, for the platform to fill.
             */
            override fun newArray(size: Int): Array<FileObj?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * A missing data or result makes the left side null, so the check is false; a statusCode of
     * 200 gives true and any other code gives false.
     */
    fun isResultOK(): Boolean {
        return data?.result?.statusCode == 200
    }

}
