/*
 * Static facade that forwards account queries and updates to whatever IAuthModel was set through
 * setAuthModel. Until a model is set, or after it is set to null, writes are silently dropped and
 * reads fall back to defaults: 0 for ids, false, NOTLOGIN, or an empty Account whose userId is 0
 * and so reports logged out.
 */
package tv.athena.auth.api

import kotlin.jvm.JvmStatic
import tv.athena.auth.api.hide.IAuthModel

object AccountManager {

    private var authModel: IAuthModel? = null

    fun setAuthModel(model: IAuthModel?) {
        authModel = model
    }

    @JvmStatic
    fun getUserId(): Long {
        return authModel?.getUid() ?: 0
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        return authModel?.isLoggedIn() ?: false
    }

    @JvmStatic
    fun getAccount(): Account {
        return authModel?.getCurrentAccount() ?: Account.AccountBuilder().build()
    }

    @JvmStatic
    fun saveAccount(account: Account) {
        authModel?.setAccount(account)
    }

    @JvmStatic
    fun updateAccount(account: Account) {
        authModel?.setLastAccount(account)
    }

    @JvmStatic
    fun getLoginTime(): Long {
        // Returns the model's getLastUid value, or 0 when no model is set.
        return authModel?.getLastUid() ?: 0
    }

    @JvmStatic
    fun deleteAccount(account: Account) {
        authModel?.setCurrentAccount(account)
    }

    @JvmStatic
    fun getLastAccount(): Account {
        return authModel?.getLastAccount() ?: Account.AccountBuilder().build()
    }

    @JvmStatic
    fun getCachedAccount(): Account {
        return authModel?.getDefaultAccount() ?: Account.AccountBuilder().build()
    }

    @JvmStatic
    fun getAuthState(): AuthState {
        return authModel?.getLoginState() ?: AuthState.NOTLOGIN
    }
}
