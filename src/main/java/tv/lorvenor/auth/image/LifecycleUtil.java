package tv.lorvenor.auth.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Whether a fragment can still start work for its views: added, not detached or removed, and its
 * activity not finishing.
 */
class LifecycleUtil {
    static boolean isAlive(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
            return false;
        }
        FragmentActivity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing();
    }
}
