/*
 * Defines a Binder callback with one method, onStateChanged(int), through which one process calls
 * into an object held by another. Stub is the receiving side: a subclass implements
 * onStateChanged, and onTransact unpacks each incoming parcel into a call to it. asInterface wraps
 * a remote IBinder in MusicNotificationCallbackProxy, which packs each call into a parcel and
 * sends it with transact. Both sides must use the same descriptor string, which names
 * IMusicNotificationServiceCallback rather than this interface, and the same transaction code.
 */
package tv.lorvenor.homeui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MusicNotificationCallback extends IInterface {
    abstract class Stub extends Binder implements MusicNotificationCallback {
        /**
         * FIRST_CALL_TRANSACTION is 1, so this is 1, the same literal the proxy passes to
         * transact. If only one changed, calls would reach super.onTransact instead of
         * onStateChanged.
         */
        private static final int TRANSACTION_onStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class MusicNotificationCallbackProxy implements MusicNotificationCallback {
            private IBinder remote;

            MusicNotificationCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStateChanged(int pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.lorvenor.homeui.IMusicNotificationServiceCallback");
                    _data.writeInt(pos);
                    // Flags 0 make the call synchronous: transact waits for the reply, and
                    // readException then rethrows any exception the stub side recorded in it.
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally, so both parcels return to the pool even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            attachInterface(this, "tv.lorvenor.homeui.IMusicNotificationServiceCallback");
        }

        /**
         * Cast an IBinder object into an tv.lorvenor.homeui.MusicNotificationCallback interface, generating a proxy if needed.
         */
        public static MusicNotificationCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A Stub in this process attached itself under this descriptor in its constructor, so
            // it is returned as is and its calls skip parceling.
            IInterface iin = obj.queryLocalInterface("tv.lorvenor.homeui.IMusicNotificationServiceCallback");
            if (((iin != null) && (iin instanceof MusicNotificationCallback))) {
                return ((MusicNotificationCallback) iin);
            }
            return new MusicNotificationCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("tv.lorvenor.homeui.IMusicNotificationServiceCallback");
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    // Throws SecurityException unless the parcel starts with this descriptor, the
                    // token the proxy writes first.
                    data.enforceInterface("tv.lorvenor.homeui.IMusicNotificationServiceCallback");
                    onStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    public void onStateChanged(int pos) throws RemoteException;
}
