/*
 * Contract for showing a share dialog built from a ShareRequest.
 */
package tv.athena.share.ui.api

import android.support.v4.app.FragmentActivity

interface IShareCommonView {
    fun showShareDiag(activity: FragmentActivity, shareRequest: ShareRequest)
}
