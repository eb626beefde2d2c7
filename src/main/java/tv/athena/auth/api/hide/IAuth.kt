package tv.athena.auth.api.hide

import tv.athena.auth.api.IAuthListener

/**
 * AbsAuth and AuthImpl implement this. Only one listener is held: setEventListener replaces it,
 * and once needLoginIntercp has been true, a later false does not clear it.
 */
interface IAuth : IBaseAuth {

    /** 登陆校验的时候通过服务端下发的challenge进行UDB校验相关
     * @param appId 服务器与udb约定的时候通知的
     */
    fun sign(appId: String): String

    /** 自动登陆（仅登陆过的用户有效）
     */
    fun autoLogin()

    /**
     * Request sms code for udb login.
     * 发送给指定手机号 手机验证码， 用于登陆udb.
     *
     * @param countryCode The code of country.
     * @param phoneNum 手机号
     */
    fun requestSmsCode(countryCode: Int, phoneNum: String)

    /**
     * Login by Sms code.
     * 手机号、短信验证码登陆.
     *
     * @param countryCode The code of country.
     * ＠param phoneNum 手机号
     * ＠param smsCode 短信验证码
     */
    fun loginBySms(countryCode: Int, phoneNum: String, smsCode: String)

    /** 登陆注册过程异常
     * @param resultCode 失败code
     * @param description 错误描述
     */
    fun reportAuthError(uid: Long, resultCode: Int, description: String)

    /**
     * 更新用户基本资料：昵称、头像Url
     *
     * @param uid          用户ID
     * @param nickName     昵称
     * @param headerUrl    业务服务器头像
     * @param isNewUser true: 设置新用户；false: 非新用户
     */
    fun updateUser(uid: Long, nickName: String, headerUrl: String, isNewUser: Boolean)

    /**
     * remove 用户登陆状态监听
     *
     * @param listener 用户登陆状态监听
     */
    fun removeEventListener(listener: IAuthListener)

    /**
     * add 用户登陆状态监听
     *
     * @param listener         用户登陆状态监听
     * @param needLoginIntercp 是否需要拦截器
     */
    fun setEventListener(listener: IAuthListener, needLoginIntercp: Boolean)

    /**
     * This unbinds the service, sets the state to NOTLOGIN, saves an empty account and posts
     * LogoutEvent.
     */
    fun logout()

    /**
     * Request voice code for udb login.
     * 发送给指定手机号 语音验证码， 用于登陆udb.
     *
     * @param countryCode 国家区号
     * @param phoneNum 手机号
     */
    fun requestVoiceCode(countryCode: Int, phoneNum: String)

}
