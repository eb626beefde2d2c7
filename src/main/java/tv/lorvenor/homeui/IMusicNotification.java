package tv.lorvenor.homeui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of MusicNotificationService: callers register for state changes and ask for
 * the notification to be shown with a cover. Serves callers in the service's own process.
 */
public interface IMusicNotification extends IInterface {
    abstract class Stub extends Binder implements IMusicNotification {
        private static final String DESCRIPTOR = "tv.lorvenor.homeui.IMusicNotification";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicNotification asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMusicNotification ? (IMusicNotification) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void register(MusicNotificationCallback callback) throws RemoteException;

    void unregister(MusicNotificationCallback callback) throws RemoteException;

    void updateNotificationWithCover(int state, String songName, String singerName, String coverUrl) throws RemoteException;
}
