/*
 * Receives broadcasts that carry an int "state" extra and passes 0 to onUnplugged and 1 to
 * onPlugged on the one listener given through setListener.
 */
package tv.lorvenor.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.athena.klog.api.KLog;

public class HeadsetReceiver extends BroadcastReceiver {

    private HeadsetStateListener listener;


    @Override
    public void onReceive(final Context context, Intent intent) {
        KLog.info("HeadsetReceiver", "onReceive state " + intent.getIntExtra("state", -1));
        // Intents without the extra, or with any other value, are only logged. The listener must
        // be set first because it is called without a null check.
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", -1) == 0) {
                listener.onUnplugged();
            } else if (intent.getIntExtra("state", -1) == 1) {
                listener.onPlugged();
            }
        }
    }

    public void setListener(HeadsetStateListener listener) {
        this.listener = listener;
    }

    public interface HeadsetStateListener {
        void onUnplugged();
        void onPlugged();
    }
}
