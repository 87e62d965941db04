package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that delivers a result code and optional result data.
 */
public interface ResultCallback extends IInterface {
    /** Delivers a result.
     *
     * @param resultCode result code
     * @param resultData optional result data or {@code null}
     * @throws RemoteException if the binder transaction failed
     */
    public void deliverResult(int resultCode, Bundle resultData) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public abstract static class ResultCallbackStub extends Binder implements ResultCallback {
        /** Construct the stub and attach it to the interface. */
        public ResultCallbackStub() {
            // The descriptor must match the one used by the proxy and onTransact. Registering it
            // lets queryLocalInterface return this object to callers in the same process.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * Cast an IBinder object into an ResultCallback interface,
         * generating a proxy if needed.
         */
        public static ResultCallback fromBinder(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            // Same-process callers get the stub itself and skip parceling. All other callers go
            // through a proxy.
            IInterface iInterface = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");

            if (iInterface != null && iInterface instanceof ResultCallback) {
                return (ResultCallback) iInterface;
            }

            return new ResultCallbackProxy(obj);
        }

        /** Returns the fallback implementation used by the proxy when a transaction fails. */
        public static ResultCallback getDefaultImpl() {
            return ResultCallbackProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                // deliverResult
                case 1:
                    // Parcels written with a different interface token are rejected here.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    Bundle bundle = null;

                    // Reads mirror the proxy's write order: token, result code, presence flag,
                    // bundle. A zero flag means the bundle was null.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }

                    deliverResult(resultCode, bundle);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class ResultCallbackProxy implements ResultCallback {
            private IBinder remote;

            /**
             * Proxy implementation for ResultCallback.
             * @param remote IBinder object implementing ResultCallback
             */
            ResultCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void deliverResult(int resultCode, Bundle resultData) throws RemoteException {
                Parcel obtain = Parcel.obtain();

                try {
                    obtain.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    obtain.writeInt(resultCode);

                    if (resultData != null) {
                        obtain.writeInt(1);
                        resultData.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }

                    // Code 1 matches case 1 in onTransact. Because the call is one-way, it returns
                    // without waiting for the remote side, and no reply parcel is used.
                    boolean remoted = remote.transact(1, obtain, null, FLAG_ONEWAY);

                    // When transact reports false, the result goes to defaultImpl if one is set.
                    // Otherwise it is dropped.
                    if (!remoted && ResultCallbackStub.getDefaultImpl() != null) {
                        ResultCallbackStub.getDefaultImpl().deliverResult(resultCode, resultData);
                    }
                } finally {
                    // Recycling in finally returns the pooled parcel even when writing or the
                    // transaction throws.
                    obtain.recycle();
                }
            }

            /**
             * Starts null. The proxy falls back to it only when it is non-null.
             */
            public static ResultCallback defaultImpl;
        }
    }
}
