/*
 * The Java interface the aidl tool makes from ISendStateListener.aidl (this build has no aidl
 * tool): send-state callbacks the fling service makes to its screens.
 */
package cn.fenvinor.huiduapp.fullcolor.throwAFling;

/**
 * Send-state callbacks, each carrying the uuid of the send it reports on. A receiver extends Stub.
 * A holder of a bare IBinder calls Stub.asInterface to get something it can call. A listener
 * reaches the fling service through IThrowFlingAidlInterface's register and unregister methods,
 * which pass along its asBinder().
 */
public interface ISendStateListener extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements ISendStateListener {
        /**
         * Token written at the head of every request parcel and checked by enforceInterface in
         * onTransact. Both sides must use the identical string, or every transaction is refused
         * before any argument is read.
         */
        private static final java.lang.String DESCRIPTOR = "cn.fenvinor.huiduapp.fullcolor.throwAFling.ISendStateListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface returns the
            // object itself. asInterface uses that to skip the proxy for callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts an IBinder object into an ISendStateListener, generating a proxy if needed. */
        public static ISendStateListener asInterface(android.os.IBinder obj) {
            // A null binder gives a null listener, not a proxy.
            if (obj == null) {
                return null;
            }
            // If the binder is local and was attached under this descriptor, it is returned as is,
            // and calls stay plain Java calls. Otherwise a Proxy wraps it, and every call becomes
            // a transaction.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISendStateListener) {
                return (ISendStateListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Dispatches by code. Arguments are read from data in the same order the Proxy wrote
            // them; for onSendStateUpdate that is uuid, url, then progress. The local method then
            // runs, and writeNoException marks success in reply.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // The framework's descriptor query is answered with the token and no interface
                    // check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSendStateUpdate:
                    // Rejects a parcel whose leading token is not DESCRIPTOR, before anything else
                    // is read from it.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSendStateUpdate(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSendImageCountChange:
                    data.enforceInterface(DESCRIPTOR);
                    this.onSendImageCountChange(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSendImageFailed:
                    data.enforceInterface(DESCRIPTOR);
                    this.onSendImageFailed(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
            }
            // Codes not listed here, including the framework's own, fall back to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISendStateListener {
            /**
             * The other side's binder. asBinder returns it, so a listener passed on again travels
             * as the same binder.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends synchronously (flags 0, not one-way), so the caller blocks until the other
             * side's method returns. readException rethrows an exception the other side reported.
             * Both parcels are recycled in finally, so the caller must not touch data afterwards,
             * whether the call succeeded or failed.
             */
            private void call(int code, android.os.Parcel data) throws android.os.RemoteException {
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSendStateUpdate(java.lang.String uuid, java.lang.String url, int progress) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                // Token first, then the arguments in onTransact's read order. Changing the order
                // on one side only would shift every later read.
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uuid);
                data.writeString(url);
                data.writeInt(progress);
                call(Stub.TRANSACTION_onSendStateUpdate, data);
            }

            @Override
            public void onSendImageCountChange(java.lang.String uuid, int count) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uuid);
                data.writeInt(count);
                call(Stub.TRANSACTION_onSendImageCountChange, data);
            }

            @Override
            public void onSendImageFailed(java.lang.String uuid, java.lang.String url) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uuid);
                data.writeString(url);
                call(Stub.TRANSACTION_onSendImageFailed, data);
            }
        }

        /**
         * Codes are method positions counted from FIRST_CALL_TRANSACTION. Both ends must be built
         * with the same numbering, or a call lands on the wrong method.
         */
        static final int TRANSACTION_onSendStateUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSendImageCountChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSendImageFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * When called through a Proxy, each method can throw RemoteException, for example when the
     * process holding the listener has died.
     */
    public void onSendStateUpdate(java.lang.String uuid, java.lang.String url, int progress) throws android.os.RemoteException;

    public void onSendImageCountChange(java.lang.String uuid, int count) throws android.os.RemoteException;

    public void onSendImageFailed(java.lang.String uuid, java.lang.String url) throws android.os.RemoteException;
}
