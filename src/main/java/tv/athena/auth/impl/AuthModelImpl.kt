/*
 * Keeps account state in memory and persists one account in shared preferences. currentAccount is
 * the live session, set by setAccount, and backs getUid and isLoggedIn. storedAccount mirrors the
 * preferences: getDefaultAccount reads it lazily and setCurrentAccount writes it. cachedAccount
 * holds the last logged-in account, and updateProfile keeps the live and saved copies in step.
 */
package tv.athena.auth.impl

import android.content.Context
import android.net.Uri
import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthState
import tv.athena.auth.api.hide.IAuthModel
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.AppContext

/**
 * 授权model层，基于sp进行数据保存
 */
internal object AuthModelImpl : IAuthModel {

    private var storedAccount: Account = Account.AccountBuilder().build()

    private var cachedAccount: Account = Account.AccountBuilder().build()

    private var currentAccount: Account = Account.AccountBuilder().build()

    /**
     * Set after the first preferences read, so an empty result with uid 0 is not read again on
     * every call.
     */
    private var accountLoaded = false

    /**
     * Captured once when the object initializes, so getLastUid keeps reporting the uid saved by an
     * earlier run even after later writes. It must stay declared after storedAccount and
     * accountLoaded, which getDefaultAccount reads during initialization.
     */
    private val startTime = getDefaultAccount().userId

    private var loginState: AuthState = AuthState.NOTLOGIN

    override fun getLoginState(): AuthState {
        return loginState
    }

    fun setLoginState(state: AuthState) {
        this.loginState = state
    }

    override fun isLoggedIn(): Boolean {
        return getUid() != 0L
    }

    private fun getPrefsName(): String {
        // In debug builds the file name carries AuthImpl.appId, so each app id keeps its own saved
        // account.
        return if (AppContext.isDebug) "auth_AccountInfo${AuthImpl.appId}" else "auth_AccountInfo"
    }

    override fun getDefaultAccount(): Account {
        if (storedAccount.userId == 0L && !accountLoaded) {
            val context = AppContext.getContext()!!
            val sp = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
            val uid = sp.getLong(Account.userIdKey, 0L)
            val builder = Account.AccountBuilder()
            // Only a positive stored uid fills in the other fields; otherwise the loaded account
            // stays empty.
            if (uid > 0L) {
                builder.withUserId(uid)
                builder.withName(sp.getString(Account.nameKey, ""))
                builder.withNewUser(sp.getBoolean(Account.newUserKey, false))
                builder.withHeadUrl(Uri.parse(sp.getString(Account.headUrlKey, "")))
                builder.withThirdPartyProduct(ThirdPartyProduct.valueOf(sp.getString(Account.thirdPartyProductKey, ThirdPartyProduct.NONE.name)))
                builder.withAutoLogin(sp.getBoolean(Account.autoLoginKey, false))
            }
            storedAccount = builder.build()
            accountLoaded = true
        }
        return storedAccount
    }

    override fun setCurrentAccount(info: Account) {
        storedAccount = info
        val context = AppContext.getContext()!!
        val preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
        // newUser is always saved as false, so a reloaded account never reads back as new; apply
        // writes in the background.
        preferences
            .edit()
            .putLong(Account.userIdKey, info.userId)
            .putString(Account.nameKey, info.name)
            .putBoolean(Account.newUserKey, false)
            .putString(Account.headUrlKey, info.headUrl.toString())
            .putString(Account.thirdPartyProductKey, info.thirdPartyProduct.name)
            .putBoolean(Account.autoLoginKey, info.isAutoLogin)
            .apply()
    }

    override fun getUid(): Long {
        return currentAccount.userId
    }


    override fun getCurrentAccount(): Account {
        return currentAccount
    }

    override fun setAccount(account: Account) {
        currentAccount = account
    }

    override fun getLastAccount(): Account {
        // When the cached account is not logged in, it is refilled from preferences, so after a
        // restart the last account is the saved one.
        if (!cachedAccount.isLoggedIn()) {
            cachedAccount = getDefaultAccount()
        }
        return cachedAccount
    }

    override fun setLastAccount(account: Account) {
        if (account.isLoggedIn()) {
            cachedAccount = account
        }
    }

    override fun getLastUid(): Long {
        return startTime
    }


    fun updateProfile(uid: Long, nickName: String, headerUrl: String) {
        // Ignored unless a session is active and uid matches it; for example, an update for uid 42
        // while uid 7 is logged in changes nothing.
        if (isLoggedIn() && uid == currentAccount.userId) {
            if (currentAccount.name != nickName || currentAccount.headUrl.toString() != headerUrl) {
                currentAccount = Account.AccountBuilder(currentAccount)
                    .withName(nickName)
                    .withHeadUrl(Uri.parse(headerUrl))
                    .build()
            }

            // The saved account is checked on its own, because it can differ from the live one,
            // and it is rewritten only when its name or avatar changed.
            val account = getDefaultAccount()

            // 同步更新已保存的账号
            if (account.name != nickName || account.headUrl.toString() != headerUrl) {
                setCurrentAccount(
                    Account.AccountBuilder(account)
                        .withName(nickName)
                        .withHeadUrl(Uri.parse(headerUrl))
                        .build()
                )
            }
        }
    }

}
