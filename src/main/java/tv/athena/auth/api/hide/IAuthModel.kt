/*
 * Contract for the store of login state. It holds the current account and its uid, which is 0 when
 * logged out, the last logged-in account and uid, a default account, and the current AuthState.
 * Setters replace the held accounts and getters read them back.
 */
package tv.athena.auth.api.hide

import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthState

interface IAuthModel {

    fun setAccount(account: Account)

    /** 获取当前登陆的uid，未登陆时为0.
     */
    fun getUid(): Long

    fun isLoggedIn(): Boolean

    fun getLoginState(): AuthState

    /**
     * 获取当前登陆的Account
     */
    fun getCurrentAccount(): Account

    /**
     * 设置当前登陆的Account
     */
    fun setCurrentAccount(account: Account)

    /**
     * 获取最后一次登陆的LastUid
     */
    fun getLastUid(): Long

    /**
     * 获取最后一次登陆的lastAccount.
     */
    fun getLastAccount(): Account

    /**
     * 设置最后登陆的lastAccount.
     */
    fun setLastAccount(account: Account)

    fun getDefaultAccount(): Account
}
