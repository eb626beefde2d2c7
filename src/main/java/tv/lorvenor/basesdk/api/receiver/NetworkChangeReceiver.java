/*
 * Turns connectivity broadcasts into bus events. On each broadcast it asks the ConnectivityManager
 * for the active network and posts NetworkConnectedListener when that network exists and is
 * connected, otherwise NetworkDisconnectedListener. Neither event carries data, so subscribers
 * tell the two states apart by event type alone.
 */
package tv.lorvenor.basesdk.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tv.athena.core.event.Event;
import tv.athena.core.event.bus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the broadcast is dropped and no event of either kind is
        // posted.
        if (connectivityManager == null) {
            return;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo != null) {
            if (activeNetInfo.isConnected()) {
                EventBus.post(new NetworkConnectedListener());
            } else {
                EventBus.post(new NetworkDisconnectedListener());
            }
        } else {
            EventBus.post(new NetworkDisconnectedListener());
        }
    }

    public static class NetworkConnectedListener implements Event{

    }

    public static class NetworkDisconnectedListener implements Event {

    }
}
