/*
 * Defines the binder contract through which apps read and write the shared DUID across processes.
 * asInterface returns the local object when the binder is in the same process and wraps it in
 * Proxy otherwise. Proxy writes each call's arguments into a parcel under a transaction code.
 * Stub.onTransact reads them back in the same order and calls the subclass's method, so both sides
 * must change together.
 */
package jp.co.weltalin.android.hssens;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Binder interface of {@link HSSensDataShareService}: other apps of the same signer read and
 * write the shared device id (DUID) through it.
 */
public interface IHSSensDataShareService extends IInterface {

    /**
     * Across processes the map arrives as a new HashMap filled from the reply parcel.
     */
    Map<String, String> getDuidParams() throws RemoteException;

    boolean putDuid(String duid, long timestamp) throws RemoteException;

    abstract class Stub extends Binder implements IHSSensDataShareService {
        /**
         * The proxy writes this as the interface token and the stub checks it on every call; it is
         * also the key for the same-process lookup.
         */
        private static final String DESCRIPTOR = "jp.co.weltalin.android.hssens.IHSSensDataShareService";
        static final int TRANSACTION_getDuidParams = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * The code alone picks the method, so these values must match on both sides.
         */
        static final int TRANSACTION_putDuid = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it and
            // same-process calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHSSensDataShareService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHSSensDataShareService) {
                return (IHSSensDataShareService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getDuidParams:
                    // Rejects a parcel whose interface token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    Map<String, String> params = getDuidParams();
                    reply.writeNoException();
                    reply.writeMap(params);
                    return true;
                case TRANSACTION_putDuid:
                    data.enforceInterface(DESCRIPTOR);
                    // The string is read before the long because Proxy.putDuid writes them in that
                    // order.
                    boolean saved = putDuid(data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(saved ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHSSensDataShareService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Map<String, String> getDuidParams() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDuidParams, data, reply, 0);
                    // Rethrows an exception the stub wrote into the reply; after writeNoException
                    // only the result follows.
                    reply.readException();
                    Map<String, String> params = new HashMap<>();
                    // Fills the given map in place, using this class's loader for the values.
                    reply.readMap(params, getClass().getClassLoader());
                    return params;
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean putDuid(String duid, long timestamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(duid);
                    data.writeLong(timestamp);
                    remote.transact(TRANSACTION_putDuid, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
