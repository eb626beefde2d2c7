/*
 * Implements the third-party API as a singleton and is also the listener that every product login
 * reports to. init records new products, registers itself with the API manager and the holder, and
 * creates and initialises a throwaway login for each new product. login installs an
 * activity-result callback, then obtains a login that becomes currentLogin, and activity results
 * and finish go to currentLogin. Callbacks from logins are forwarded to the single external
 * listener, then finish is called on the matching login, with logout before it on failure.
 */
package tv.athena.thirdparty.impl

import android.content.Intent
import tv.athena.core.activity.ActivityResultCallback
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdParty
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyManager as ThirdPartyAPIManager
import tv.athena.thirdparty.api.ThirdPartyFailResult
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.api.ThirdPartyUserInfo
import tv.athena.thirdparty.impl.facebook.FacebookLogin
import tv.athena.thirdparty.impl.google.GoogleLogin
import tv.athena.thirdparty.impl.instagram.InstagramLogin
import tv.athena.thirdparty.impl.line.LineLogin
import tv.athena.thirdparty.impl.qq.QQLogin
import tv.athena.thirdparty.impl.twitch.TwitchLogin
import tv.athena.thirdparty.impl.twitter.TwitterLogin
import tv.athena.thirdparty.impl.vk.VKLogin
import tv.athena.thirdparty.impl.wechat.WeChatLogin
import tv.athena.thirdparty.impl.weibo.WeiBoLogin

object ThirdPartyManager : IThirdParty, IThirdPartyListener {

    private var tag = "ThirdPartyImpl"

    /**
     * Only one external listener is held: addListener replaces it and reset clears it.
     */
    private var listener: IThirdPartyListener? = null
    private val products: MutableList<ThirdPartyProduct> = mutableListOf()

    /**
     * The login most recently obtained with reuse; it receives activity results and finish, and is
     * reused while its product matches.
     */
    private var currentLogin: ProductLogin? = null

    fun init(products: List<ThirdPartyProduct>) {
        // Filtering lets init run repeatedly without re-initialising anything: passing [GOOGLE]
        // twice initialises GOOGLE once.
        val added = products.filter { it !in this.products }
        this.products.addAll(added)
        ThirdPartyAPIManager.setThirdParty(this)
        ThirdPartyHolder.setThirdParty(this)
        added.forEach {
            try {
                // Instances made without reuse serve only for initialize and are not kept, so
                // currentLogin is untouched; a failure in one product is logged and the rest still
                // initialise.
                obtainLogin(it, false)?.initialize()
            } catch (err: Throwable) {
                KLog.e(tag, "init $it product error.", err)
            }
        }
    }

    private val resultCallback = object : ActivityResultCallback() {

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
            KLog.d(tag, "mActivityResultCallback")
            // Returns false when no login is current, so the result stays unconsumed.
            return currentLogin?.onActivityResult(requestCode, resultCode, data) ?: false
        }

        override fun onFinish() {
            currentLogin?.finish()
        }
    }

    override fun login(activity: AeFragmentActivity, product: ThirdPartyProduct) {
        KLog.d(tag, "start thirdParty $product")
        // Installed before the login starts, so the result of any activity it launches reaches
        // currentLogin.
        activity.setActivityResultCallback(resultCallback)
        // Reuses currentLogin for the same product, or else builds a new instance and makes it
        // current.
        getLogin(product)?.login(activity, this)
    }

    override fun addListener(listener: IThirdPartyListener) {
        this.listener = listener
    }

    override fun reset() {
        listener = null
    }

    override fun onUserInfo(product: ThirdPartyProduct, userInfo: ThirdPartyUserInfo) {
        KLog.d(tag, "onTPLSuccess product $product, userInfo $userInfo")
        listener?.onUserInfo(product, userInfo)
        // The lookup is by the reporting product; if it differs from currentLogin's product, a new
        // instance replaces currentLogin and finish runs on that instance.
        getLogin(product)?.finish()
    }

    override fun onFail(product: ThirdPartyProduct, result: ThirdPartyFailResult, throwable: Throwable) {
        KLog.d(tag, "onTPLFailed product $product, error:, $throwable")
        listener?.onFail(product, result, throwable)
        // Both calls act on one instance, because the first lookup makes it current for this
        // product.
        getLogin(product)?.logout()
        getLogin(product)?.finish()
    }

    override fun onSuccess(product: ThirdPartyProduct) {
        KLog.d(tag, "onCancel product $product")
        listener?.onSuccess(product)
        getLogin(product)?.finish()
    }

    override fun logout(product: ThirdPartyProduct) {
        KLog.d(tag, "logout, $product")
        // If another product is current, a fresh instance for this product is created and becomes
        // current before logout.
        getLogin(product)?.logout()
    }

    private fun getLogin(product: ThirdPartyProduct): ProductLogin? {
        return obtainLogin(product, true)
    }

    /**
     * With reuse, returns currentLogin when its product matches, or else stores the new instance
     * as current; without reuse, returns an instance that is not kept. The when below always
     * yields an object, so null is never returned.
     */
    private fun obtainLogin(product: ThirdPartyProduct, reuse: Boolean): ProductLogin? {
        if (reuse && currentLogin != null && currentLogin?.product == product) {
            return currentLogin
        }
        // Products without a dedicated class fall to UnsupportedLogin, whose methods do nothing.
        val login = when (product) {
            ThirdPartyProduct.FACEBOOK -> FacebookLogin(product)
            ThirdPartyProduct.GOOGLE -> GoogleLogin(product)
            ThirdPartyProduct.VK -> VKLogin(product)
            ThirdPartyProduct.TWITTER -> TwitterLogin(product)
            ThirdPartyProduct.INSTAGRAM -> InstagramLogin(product)
            ThirdPartyProduct.TWITCH -> TwitchLogin(product)
            ThirdPartyProduct.LINE -> LineLogin(product)
            ThirdPartyProduct.WEIBO -> WeiBoLogin(product)
            ThirdPartyProduct.QQ -> QQLogin(product)
            ThirdPartyProduct.WECHAT -> WeChatLogin(product)
            else -> UnsupportedLogin(product)
        }
        if (reuse) {
            currentLogin = login
            return currentLogin
        }
        return login
    }

}
