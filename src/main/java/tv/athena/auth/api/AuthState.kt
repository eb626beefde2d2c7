package tv.athena.auth.api

/**
 * Each state value equals its declaration ordinal, 0 to 3.
 */
enum class AuthState(val state: Int) {
    NOTLOGIN(0),       //表示没登录
    LOGINING(1),       //表示正在登录
    SUCCESS(2),        //表示登录成功
    FAIL(3)            //表示登录失败
}
