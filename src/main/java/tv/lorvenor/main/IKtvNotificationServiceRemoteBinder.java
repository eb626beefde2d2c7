/*
 * Defines a one-method Binder interface for asking another process to show a notification built
 * from a room id, a status and three strings. Stub is the receiving side: a service subclasses it
 * and implements showNotification, and onTransact unpacks each incoming call and invokes that
 * method. Proxy is the sending side: it packs the same arguments in the same order into a Parcel
 * and sends them through transact. asInterface chooses between the two, so callers get the
 * interface from an IBinder without knowing whether the service runs in their own process.
 */
package tv.lorvenor.main;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 远程服务
 */
public interface IKtvNotificationServiceRemoteBinder extends IInterface {

    void showNotification(long roomId, int status, String title, String content, final String cover) throws RemoteException;


    abstract class Stub extends Binder implements tv.lorvenor.main.IKtvNotificationServiceRemoteBinder {

        /**
         * Transaction code 1, equal to IBinder.FIRST_CALL_TRANSACTION. Proxy sends it and
         * onTransact matches on it, so both must use this constant.
         */
        static final int TRANSACTION_showNotification = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when the caller and the service share a process.
            this.attachInterface(this, "tv.lorvenor.main.IKtvNotificationServiceRemoteBinder");
        }

        public static tv.lorvenor.main.IKtvNotificationServiceRemoteBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface("tv.lorvenor.main.IKtvNotificationServiceRemoteBinder");
                return (iIn != null && iIn instanceof tv.lorvenor.main.IKtvNotificationServiceRemoteBinder) ? (tv.lorvenor.main.IKtvNotificationServiceRemoteBinder) iIn : new tv.lorvenor.main.IKtvNotificationServiceRemoteBinder.Stub.Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("tv.lorvenor.main.IKtvNotificationServiceRemoteBinder");
                    return true;
                }
                case TRANSACTION_showNotification: {
                    // enforceInterface checks the token written by writeInterfaceToken. The reads
                    // must follow the Proxy's write order: a long, an int, then three strings.
                    data.enforceInterface("tv.lorvenor.main.IKtvNotificationServiceRemoteBinder");
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    this.showNotification(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements tv.lorvenor.main.IKtvNotificationServiceRemoteBinder {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void showNotification(long roomId, int status, String title, String content, final String cover) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("tv.lorvenor.main.IKtvNotificationServiceRemoteBinder");
                    _data.writeLong(roomId);
                    _data.writeInt(status);
                    _data.writeString(title);
                    _data.writeString(content);
                    _data.writeString(cover);
                    // Flag 0 makes the call wait for the reply, and readException rethrows any
                    // exception reported by the remote side.
                    this.mRemote.transact(Stub.TRANSACTION_showNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
