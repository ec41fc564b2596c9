/*
 * Defines a Binder interface for a remote manager, together with its serving and calling sides.
 * Stub runs in the serving process: onTransact checks the interface token, reads the arguments,
 * calls the implementation and writes the reply. Proxy runs in the caller: it writes the token and
 * arguments, calls transact and waits for the reply. Both sides must agree on the descriptor, on
 * every transaction code, and on the order in which values are written and read. Inside one
 * process, asInterface returns the Stub directly and no Proxy is used.
 */
package com.quarivik.warmweather.core;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ZQManager extends IInterface {
    public void registerCallback(IBinder callback) throws RemoteException;
    public void unregisterCallback(IBinder callback) throws RemoteException;
    public String getName() throws RemoteException;
    public Intent getIntent() throws RemoteException;
    public IBinder getServiceBinder() throws RemoteException;
    public IBinder getRemoteBinder() throws RemoteException;
    boolean isActive() throws RemoteException;

    /**
     * intent may be null. It travels as a 1 or 0 presence flag, followed by the Intent itself when
     * the flag is 1.
     */
    void sendIntent(Intent intent) throws RemoteException;

    public static abstract class Stub extends Binder implements ZQManager {
        /**
         * Every Proxy call writes this token first, and every Stub case except
         * INTERFACE_TRANSACTION enforces it, so both sides need the identical string.
         */
        private static final String DESCRIPTOR = "com.oh.zqs.IZQManager";
        /**
         * Codes are positional offsets from FIRST_CALL_TRANSACTION. Inserting or reordering one
         * shifts those after it, so a Proxy and a Stub built with different orders would invoke
         * the wrong methods.
         */
        static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION+0);
        static final int TRANSACTION_unregisterCallback = (FIRST_CALL_TRANSACTION+1);
        static final int TRANSACTION_getName = (FIRST_CALL_TRANSACTION+2);
        static final int TRANSACTION_getIntent = (FIRST_CALL_TRANSACTION+3);
        static final int TRANSACTION_getServiceBinder = (FIRST_CALL_TRANSACTION+4);
        static final int TRANSACTION_getRemoteBinder = (FIRST_CALL_TRANSACTION+5);
        static final int TRANSACTION_isActive = (FIRST_CALL_TRANSACTION+6);
        static final int TRANSACTION_sendIntent = (FIRST_CALL_TRANSACTION+7);

        /**
         * attachInterface records this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the Stub itself, so calls
         * skip parceling; any other binder is wrapped in a new Proxy.
         */
        public static ZQManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ZQManager))) {
                return ((ZQManager)iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case reads arguments in exactly the order Proxy wrote them, then writes
         * writeNoException before any result, because Proxy calls readException before reading the
         * value. Unknown codes go to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answered without enforceInterface, since this query is how a caller learns the
                // descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder callback;
                    // A null binder written by the caller comes back as null and is passed to the
                    // implementation unchanged.
                    callback = data.readStrongBinder();
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder callback;
                    callback = data.readStrongBinder();
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent result = this.getIntent();
                    reply.writeNoException();
                    // Writes presence flag 1 followed by the Intent, or 0 alone for null;
                    // Proxy.getIntent reads the same layout. PARCELABLE_WRITE_RETURN_VALUE marks
                    // the Intent as a return value.
                    if ((result!=null)) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_getServiceBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = this.getServiceBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }

                case TRANSACTION_getRemoteBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = this.getRemoteBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }

                case TRANSACTION_isActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isActive();
                    reply.writeNoException();
                    // Booleans cross the boundary as int 1 or 0, and Proxy treats any nonzero
                    // value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_sendIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    // A zero flag passes null to sendIntent; otherwise the Intent is rebuilt from
                    // the remaining parcel data.
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    sendIntent(intent);
                    reply.writeNoException();
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }


        /**
         * Each method obtains a data Parcel and a reply Parcel and writes the token and any
         * arguments. It then transacts with flags 0, so the call blocks until the reply arrives.
         * Both parcels are recycled in finally, even when transact or readException throws.
         */
        public static class Proxy implements ZQManager {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void registerCallback(IBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // readException rethrows an exception reported by the serving side; if none
                    // was reported, the call simply returns.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getName, data, reply, 0);
                    reply.readException();
                    // The string is copied into a local before finally recycles reply, because a
                    // recycled Parcel must not be read.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Intent getIntent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Intent result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getIntent, data, reply, 0);
                    reply.readException();
                    // Mirrors the Stub's presence flag: 0 means the service returned null.
                    if ((0 !=reply.readInt())) {
                        result = Intent.CREATOR.createFromParcel(reply);
                    }
                    else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public IBinder getServiceBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getServiceBinder, data, reply, 0);
                    reply.readException();
                    // Returns whatever binder the service wrote, which may be null.
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }

            /**
             * Returns the wrapped remote binder, the object that actually carries the
             * transactions.
             */
            @Override public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getRemoteBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRemoteBinder, data, reply, 0);
                    reply.readException();
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return binder;
            }

            @Override
            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean value;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isActive, data, reply, 0);
                    reply.readException();
                    value = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return value;
            }

            @Override public void sendIntent(Intent intent) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same presence flag that the Stub's sendIntent case reads. Flags 0
                    // are used here because the Intent is an argument, not a return value.
                    if ((intent!=null)) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_sendIntent, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
