/*
 * A Binder interface that carries interstitial ad events from the process hosting the ad to the
 * client. Stub receives transactions and dispatches them to its implementation. asInterface gives
 * callers either that local object or a Proxy that marshals each call into a Parcel. The Proxy's
 * write order and the Stub's read order must match, as must the four transaction codes on both
 * sides.
 */
package com.quarivik.warmweather.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Interstitial events sent back to the client process (AIDL-shaped, hand-written). */
public interface InterstitialAdCallback extends IInterface {
    void onAdClicked() throws RemoteException;
    void onAdDisplayed() throws RemoteException;
    void onAdClosed() throws RemoteException;
    void onAdDisplayFailed(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements InterstitialAdCallback {
        /**
         * Written as the interface token by the Proxy and checked by enforceInterface in
         * onTransact. Both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.quarivik.warmweather.core.InterstitialAdCallback";
        static final int TRANSACTION_onAdClicked = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAdDisplayed = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAdClosed = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onAdDisplayFailed = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under the descriptor so that a queryLocalInterface call in the
            // same process finds it.
            attachInterface(this, DESCRIPTOR);
        }

        public static InterstitialAdCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself is returned and calls skip marshalling.
            // Otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof InterstitialAdCallback) {
                return (InterstitialAdCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the four callback codes fall through to Binder's own handling.
            if (code < TRANSACTION_onAdClicked || code > TRANSACTION_onAdDisplayFailed) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_onAdClicked) {
                onAdClicked();
            } else if (code == TRANSACTION_onAdDisplayed) {
                onAdDisplayed();
            } else if (code == TRANSACTION_onAdClosed) {
                onAdClosed();
            } else {
                // Reads the error code before the message, which is the order the Proxy writes
                // them. Swapping the reads would misparse the data.
                int errorCode = data.readInt();
                onAdDisplayFailed(errorCode, data.readString());
            }
            // Lets the Proxy's readException succeed. Without this header the caller would fail to
            // read the reply.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements InterstitialAdCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * One marshaller serves all four calls. The error code and message are written only
             * for a display failure and are ignored otherwise.
             */
            private void call(int code, int errorCode, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_onAdDisplayFailed) {
                        data.writeInt(errorCode);
                        data.writeString(message);
                    }
                    // Flags 0 make this a synchronous call: the caller waits until the remote
                    // onTransact returns. A dead remote process surfaces as a RemoteException.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAdClicked() throws RemoteException {
                call(TRANSACTION_onAdClicked, 0, null);
            }

            @Override
            public void onAdDisplayed() throws RemoteException {
                call(TRANSACTION_onAdDisplayed, 0, null);
            }

            @Override
            public void onAdClosed() throws RemoteException {
                call(TRANSACTION_onAdClosed, 0, null);
            }

            @Override
            public void onAdDisplayFailed(int code, String message) throws RemoteException {
                call(TRANSACTION_onAdDisplayFailed, code, message);
            }
        }
    }
}
