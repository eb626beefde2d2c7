/*
 * Declares Context-based setup and lookup of an OkHttpClient by integer type.
 */
package tv.lorvenor.basesdk.kpi

import android.content.Context
import okhttp3.OkHttpClient

interface IOkHttpClientMgrService {
    fun okHttpClientMgrInit(context: Context)
    fun getOkHttpClient(type:Int): OkHttpClient
}
