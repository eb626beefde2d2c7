/*
 * Checks that the environment starts as Product and that a BaseDataRepository subclass builds its
 * API against the host of the current environment. It then switches to Developer, checks that both
 * accessors report the change, and checks that the repository built earlier now targets the
 * developer host without being rebuilt.
 */
package tv.lorvenor.basesdk.kpi.envsetting

import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.http.GET
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.basedatarepository.BaseDataRepository
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvChangeDispatcher
import tv.lorvenor.basesdk.kpi.basedatarepository.EnvHost

@RunWith(RobolectricTestRunner::class)
class EnvSettingTest {

    interface PingApi {
        @GET("/ping")
        fun ping(): Call<ResponseBody>
    }

    class PingRepository : BaseDataRepository<PingApi>() {
        override fun getEnvHost(): EnvHost = object : EnvHost {
            override fun productHost() = "http://prod.example/"
            override fun developerHost() = "http://dev.example/"
        }

        override fun getApiClass() = PingApi::class.java
    }

    @Test
    fun switchingEnvironmentIsStoredAndRepointsRepositories() {
        AppContext.init(RuntimeEnvironment.getApplication())
        assertEquals(EnvSetting.Product, EnvSetting.getCurrentEnv())
        val repository = PingRepository()
        // The host is read from the request that the Retrofit call builds; nothing is sent over
        // the network.
        assertEquals("prod.example", repository.getApi().ping().request().url().host())

        EnvSetting.setEnvSetting(EnvSetting.Developer)

        assertEquals(EnvSetting.Developer, EnvSetting.currentEnv())
        assertTrue(EnvSetting.isTestEnv())
        // The same repository instance is reused, so the new host must reach it through its change
        // listener.
        assertEquals("dev.example", repository.getApi().ping().request().url().host())
        // The repository is unregistered so the dispatcher does not keep it, or notify it, after
        // the test.
        EnvChangeDispatcher.removeListener(repository)
    }
}
