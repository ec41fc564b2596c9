/*
 * A Binder handle to one interstitial ad living in another process. The client can attach an event
 * callback, ask whether the ad has expired, show it and release it. Stub decodes each transaction
 * code and calls the implementation. Proxy encodes each call, and every call is synchronous. The
 * callback itself crosses as a binder, so events flow back through an InterstitialAdCallback
 * proxy.
 */
package com.quarivik.warmweather.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Cross-process handle of one interstitial ad hosted in another process (AIDL-shaped, hand-written). */
public interface InterstitialAdService extends IInterface {
    void setAdListener(InterstitialAdCallback callback) throws RemoteException;
    boolean isExpired() throws RemoteException;
    void release() throws RemoteException;
    void show() throws RemoteException;

    abstract class Stub extends Binder implements InterstitialAdService {
        /**
         * Must be identical in both processes, because the Proxy writes it as the interface token
         * and each case enforces it.
         */
        private static final String DESCRIPTOR = "com.quarivik.warmweather.core.InterstitialAdService";
        static final int TRANSACTION_setAdListener = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isExpired = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_release = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_show = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static InterstitialAdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof InterstitialAdService) {
                return (InterstitialAdService) iin;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setAdListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a raw binder and is wrapped by
                    // InterstitialAdCallback.Stub.asInterface. A null binder becomes a null
                    // listener.
                    setAdListener(InterstitialAdCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isExpired:
                    data.enforceInterface(DESCRIPTOR);
                    // Evaluated before the reply header is written, so the reply holds the
                    // no-exception header first and then the flag.
                    boolean expired = isExpired();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 or 0. The Proxy reads it with readInt after
                    // readException, in the same order.
                    reply.writeInt(expired ? 1 : 0);
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_show:
                    data.enforceInterface(DESCRIPTOR);
                    show();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements InterstitialAdService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one transaction; [callback] (nullable) travels as a binder. Returns the reply's int, if any. */
            private int call(int code, InterstitialAdCallback callback, boolean readInt) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_setAdListener) {
                        // A null callback is sent as a null binder, which the Stub turns back into
                        // null.
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    // Flags 0 make this synchronous: the caller blocks until the hosting process
                    // has handled the call.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    // Only isExpired asks for the int. The other calls return 0, which their
                    // callers ignore.
                    return readInt ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAdListener(InterstitialAdCallback callback) throws RemoteException {
                call(TRANSACTION_setAdListener, callback, false);
            }

            @Override
            public boolean isExpired() throws RemoteException {
                // Any non-zero reply counts as expired; the Stub sends 1 for true.
                return call(TRANSACTION_isExpired, null, true) != 0;
            }

            @Override
            public void release() throws RemoteException {
                call(TRANSACTION_release, null, false);
            }

            @Override
            public void show() throws RemoteException {
                call(TRANSACTION_show, null, false);
            }
        }
    }
}
