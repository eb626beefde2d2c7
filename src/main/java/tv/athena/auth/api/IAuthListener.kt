/*
 * Callbacks for login outcomes; failures arrive as an AuthFailResult, while successful and
 * intercepted logins arrive as an Account.
 */
package tv.athena.auth.api

interface IAuthListener {

   fun onLoginFailed(failResult: AuthFailResult)  //{100002,200002,300002}

   fun onLogin(account: Account)

   fun onSmsSendResult(failResult: AuthFailResult)  //{100002,200002,300002}

   fun onLoginIntercepted(account: Account)
}
