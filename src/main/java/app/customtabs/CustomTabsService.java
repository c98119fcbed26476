package app.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface whose proxy packs each call into a Parcel for the remote side.
 */
public interface CustomTabsService extends IInterface {
    boolean newSession(CustomTabsCallback customTabsCallback) throws RemoteException;

    boolean warmup(long j) throws RemoteException;

    abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {
        public static final int TRANSACTION_base = 0;

        public static class CustomTabsServiceProxy implements CustomTabsService {
            public IBinder remote;

            public CustomTabsServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // app.customtabs.CustomTabsService
            public boolean warmup(long j) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must match the descriptor the remote stub checks, or the remote
                    // rejects the transaction.
                    obtain.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    obtain.writeLong(j);
                    // Transaction codes (2 for warmup, 3 for newSession) must match the remote
                    // side's numbering.
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    // The remote replies with an int; any nonzero value means true.
                    return obtain2.readInt() != 0;
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // app.customtabs.CustomTabsService
            public boolean newSession(CustomTabsCallback customTabsCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback must be a CustomTabsCallbackStub, otherwise this cast throws
                    // ClassCastException.
                    obtain.writeStrongBinder((CustomTabsCallback.CustomTabsCallbackStub) customTabsCallback);
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
