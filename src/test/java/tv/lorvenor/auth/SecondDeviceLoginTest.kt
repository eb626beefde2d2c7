package tv.lorvenor.auth

import android.os.Bundle
import com.yy.platform.baseservice.Channel
import com.yy.platform.baseservice.RpcApi
import com.yy.platform.baseservice.request.LoginRequest
import com.yy.platform.loginlite.proto.SendSmsRequest
import com.yy.platform.loginlite.proto.SmsLoginRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import tv.athena.auth.api.AccountManager
import tv.lorvenor.AppSession.login
import tv.lorvenor.AppSession.texts
import tv.lorvenor.AppSession.waitFor
import tv.lorvenor.homeui.setting.SettingActivity
import tv.lorvenor.standin.server.LorvenorServer

/**
 * A login of the same account on another device forces this one out. (A class of its own: once the login screen
 * has listened in a process, the app's login waits for its nickname step, which AppSession's login does not take.)
 */
@RunWith(RobolectricTestRunner::class)
class SecondDeviceLoginTest {

    /** Another phone: asks for a code and logs in with it over a service channel of its own. */
    private class OtherDevice : Channel(RuntimeEnvironment.getApplication(), 2L, null) {
        init {
            startConnect(1, "", 0, null)
        }

        fun rpc(func: String, body: ByteArray) = rpcCall(LoginRequest.LoginPayload("UdbApp.LoginServer.LoginObj", func, body),
                Bundle().apply { putBoolean("neverbind", true) }, object : RpcApi.RpcCallback<LoginRequest.LoginResponse> {
            override fun onSuccess(id: Int, r: LoginRequest.LoginResponse) {}
            override fun onFailure(id: Int, state: Int, code: Int, e: Exception) {}
        })
    }

    @Test
    fun aLoginOfTheSameAccountOnAnotherDeviceKicksThisOne() {
        LorvenorServer.start()
        val number = "81200000078"
        login(number)
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

        val other = OtherDevice()
        val phone = "0062$number"
        other.rpc("LoginSendSms", SendSmsRequest.newBuilder().setPhoneNo(phone).build().toByteArray())
        waitFor("sms code") { LorvenorServer.get().accounts().smsCode(phone) != null }
        other.rpc("LoginBySms", SmsLoginRequest.newBuilder().setPhoneNo(phone)
                .setCaptcha(LorvenorServer.get().accounts().smsCode(phone)).build().toByteArray())

        waitFor("kicked out") { !AccountManager.isLoggedIn() }
        val told = screen.getString(tv.athena.api_sdk.R.string.login_remove_dialog2)
        waitFor("kick-out dialog") { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains(told) } == true }
    }
}
