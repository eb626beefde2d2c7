/*
 * Holds an immutable snapshot of a user account that can only be built through the nested
 * AccountBuilder, because the constructor is private. A builder starts either empty or seeded from
 * an existing Account. To change one field, copy an account into a builder, override that field
 * with a with* setter or property, then call build. Equality and hashing compare all seven fields,
 * while toString leaves coin out. The companion exposes string keys for the six fields other than
 * coin.
 */
package tv.athena.auth.api

import android.net.Uri
import tv.athena.thirdparty.api.ThirdPartyProduct

class Account private constructor(builder: AccountBuilder) {

    /**
     * 用户号
     */
    val userId: Long

    /**
     * 用户名称
     */
    val name: String

    /**
     * 是否是新用户
     */
    val isNewUser: Boolean

    /**
     * 用户头像的Uri
     */
    val headUrl: Uri

    /**
     * 第三方登录用户的平台，参考 ThirdPartyProduct
     */
    val thirdPartyProduct: ThirdPartyProduct

    /**
     * 此账号是否是由自动登录生成
     */
    val isAutoLogin: Boolean

    /**
     * No with* setter exists for coin, so it is set through the builder's coin property or copied
     * from a seed account.
     */
    val coin: Int

    init {
        userId = builder.userId
        name = builder.name
        isNewUser = builder.isNewUser
        headUrl = builder.headUrl
        thirdPartyProduct = builder.thirdPartyProduct
        isAutoLogin = builder.isAutoLogin
        coin = builder.coin
    }

    /**
     * A nonzero userId is the only test, so a default-built account, whose userId is 0, reports
     * logged out.
     */
    fun isLoggedIn(): Boolean {
        return userId != 0L
    }

    /**
     * Equality covers all seven fields; hashCode must cover the same set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes also covers null, because other?.javaClass is then null and so
        // unequal.
        if (javaClass != other?.javaClass) return false

        other as Account

        if (userId != other.userId) return false
        if (name != other.name) return false
        if (isNewUser != other.isNewUser) return false
        if (headUrl != other.headUrl) return false
        if (thirdPartyProduct != other.thirdPartyProduct) return false
        if (isAutoLogin != other.isAutoLogin) return false
        if (coin != other.coin) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order that equals checks them, multiplying by 31 at each
        // step; coin is added as its own Int value.
        var result = userId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + isNewUser.hashCode()
        result = 31 * result + headUrl.hashCode()
        result = 31 * result + thirdPartyProduct.hashCode()
        result = 31 * result + isAutoLogin.hashCode()
        result = 31 * result + coin
        return result
    }

    override fun toString(): String {
        // The string omits coin, so two accounts that differ only in coin print the same yet
        // compare unequal.
        return "Account(userId=$userId, name='$name', isNewUser=$isNewUser, headUrl='$headUrl', thirdPartyProduct='$thirdPartyProduct', autoLogin=$isAutoLogin)"
    }

    /**
     * Each field copies the given account or, when no account is passed, falls back to 0, an empty
     * name, false, Uri.EMPTY, ThirdPartyProduct.NONE and 0.
     */
    class AccountBuilder(account: Account? = null) {

        var userId = account?.userId ?: 0L
        var name: String = account?.name ?: ""
        var isNewUser = account?.isNewUser ?: false
        var headUrl: Uri = account?.headUrl ?: Uri.EMPTY
        var thirdPartyProduct: ThirdPartyProduct = account?.thirdPartyProduct ?: ThirdPartyProduct.NONE
        var isAutoLogin: Boolean = account?.isAutoLogin ?: false
        var coin: Int = account?.coin ?: 0

        fun withUserId(userId: Long): AccountBuilder {
            this.userId = userId
            return this
        }

        fun withName(name: String): AccountBuilder {
            this.name = name
            return this
        }

        fun withNewUser(isNewUser: Boolean): AccountBuilder {
            this.isNewUser = isNewUser
            return this
        }

        fun withHeadUrl(headUrl: Uri): AccountBuilder {
            this.headUrl = headUrl
            return this
        }

        fun withThirdPartyProduct(thirdPartyProduct: ThirdPartyProduct): AccountBuilder {
            this.thirdPartyProduct = thirdPartyProduct
            return this
        }

        fun withAutoLogin(isAutoLogin: Boolean): AccountBuilder {
            this.isAutoLogin = isAutoLogin
            return this
        }

        fun build(): Account {
            return Account(this)
        }
    }

    companion object {
        private const val USER_ID_KEY = "userId"
        private const val NAME_KEY = "name"
        private const val NEW_USER_KEY = "new_user"
        private const val HEAD_URL_KEY = "headUrl"
        private const val THIRD_PARTY_PRODUCT_KEY = "third_party_product"
        private const val AUTO_LOGIN_KEY = "auto_login"

        val userIdKey: String
            get() = USER_ID_KEY
        val nameKey: String
            get() = NAME_KEY
        val newUserKey: String
            get() = NEW_USER_KEY
        val headUrlKey: String
            get() = HEAD_URL_KEY
        val thirdPartyProductKey: String
            get() = THIRD_PARTY_PRODUCT_KEY
        val autoLoginKey: String
            get() = AUTO_LOGIN_KEY
    }
}
