/*
 * Extension functions on AppCompatActivity that add, look up and attach or reveal fragments
 * through the support fragment manager. Every transaction is committed with
 * commitAllowingStateLoss, so it may run after the activity has saved its state. safeAddFragment
 * replaces the container's content when the fragment is new, and otherwise shows the fragment if
 * it is hidden.
 */
package tv.lorvenor.utils

import android.support.annotation.AnimRes
import android.support.annotation.AnimatorRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import tv.athena.klog.api.KLog

fun AppCompatActivity.addFragment(fragment: Fragment, frameId: Int, tag: String) {
    if (!fragment.isAdded) {
        supportFragmentManager.beginTransaction()
            .add(frameId, fragment, tag)
            .commitAllowingStateLoss()
    }
}

fun AppCompatActivity.findFragment(tag: String): Fragment? {
    return supportFragmentManager.findFragmentByTag(tag)
}

fun AppCompatActivity.safeAddFragment(
    fragment: Fragment,
    id: Int,
    tag: String,
    @AnimatorRes @AnimRes enter: Int = 0,
    @AnimatorRes @AnimRes exit: Int = 0
) {
    KLog.debug("ActivityUtil", "safeAddFragment fragment $fragment, id = $id, tag = $tag, enter = $enter, exit = $exit")
    try {
        // A new fragment is attached only when it is not added and no fragment holds the tag. An
        // added fragment goes to the show branch instead, and nothing happens unless it is hidden.
        if (!fragment.isAdded && supportFragmentManager.findFragmentByTag(tag) == null) {
            supportFragmentManager.beginTransaction()
                    .run {
                        // Custom animations apply only when both enter and exit are non-zero. With
                        // the defaults of 0, a plain replace is used.
                        if (enter != 0 && exit != 0)
                            setCustomAnimations(enter, exit).replace(id, fragment, tag)
                        else
                            replace(id, fragment, tag)
                    }.commitAllowingStateLoss()
        } else if (fragment.isHidden) {
            supportFragmentManager.beginTransaction()
                    .run {
                        if (enter != 0 && exit != 0)
                            setCustomAnimations(enter, exit).show(fragment)
                        else
                            show(fragment)
                    }.commitAllowingStateLoss()
        }
    } catch (e: Throwable) {
        // Any Throwable from the fragment manager is logged and swallowed, so callers never see
        // the failure.
        KLog.error("ActivityUtil", "safeAddFragment error id:$id, tag:$tag", e)
    }
}
