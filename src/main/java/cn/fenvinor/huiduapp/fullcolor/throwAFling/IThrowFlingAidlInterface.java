/*
 * The Java interface the aidl tool makes from IThrowFlingAidlInterface.aidl (this build has no
 * aidl tool): the fling service's queue of images to throw to a card.
 */
package cn.fenvinor.huiduapp.fullcolor.throwAFling;

/**
 * Calls a client makes on the fling service. throwImage and getCurrentThrowingImageCount take a
 * uuid string, and the listener pair passes an ISendStateListener binder. Clients wrap the
 * service's IBinder with Stub.asInterface. Each call through the Proxy is synchronous and may
 * throw RemoteException.
 */
public interface IThrowFlingAidlInterface extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IThrowFlingAidlInterface {
        /**
         * Interface token that every request parcel starts with and that onTransact verifies. It
         * must match the string on the service side exactly.
         */
        private static final java.lang.String DESCRIPTOR = "cn.fenvinor.huiduapp.fullcolor.throwAFling.IThrowFlingAidlInterface";

        public Stub() {
            // Lets queryLocalInterface hand back this object, so in-process clients skip
            // parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts an IBinder object into an IThrowFlingAidlInterface, generating a proxy if needed. */
        public static IThrowFlingAidlInterface asInterface(android.os.IBinder obj) {
            // No binder, no interface: null is returned instead of a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            // A local binder attached under this descriptor is returned directly. Any other binder
            // is wrapped in a new Proxy on each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IThrowFlingAidlInterface) {
                return (IThrowFlingAidlInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Reads arguments in the order the matching Proxy method wrote them, runs the method,
            // and writes writeNoException before any result.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_throwImage:
                    data.enforceInterface(DESCRIPTOR);
                    this.throwImage(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                // The braces scope result to this case. The int goes after writeNoException
                // because the Proxy reads the exception header first and then the value.
                case TRANSACTION_getCurrentThrowingImageCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getCurrentThrowingImageCount(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_registerSendStateListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder. asInterface turns a null binder into null,
                    // and a remote one into a new Proxy on every call. The object passed to
                    // unRegisterSendStateListener is therefore not the object that was registered,
                    // and only their binders can be matched.
                    this.registerSendStateListener(ISendStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterSendStateListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterSendStateListener(ISendStateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            // Unlisted codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IThrowFlingAidlInterface {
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
             * Sends synchronously and hands reply back to the caller, who must recycle it after
             * reading any result. data is recycled here in every case.
             */
            private android.os.Parcel call(int code, android.os.Parcel data) throws android.os.RemoteException {
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean done = false;
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    done = true;
                } finally {
                    data.recycle();
                    // On failure the caller never receives reply, so it is recycled here before
                    // the exception propagates.
                    if (!done) {
                        reply.recycle();
                    }
                }
                return reply;
            }

            @Override
            public void throwImage(java.lang.String path, java.lang.String uuid) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(path);
                data.writeString(uuid);
                // Void methods have nothing to read after the exception header, so the reply is
                // recycled at once.
                call(Stub.TRANSACTION_throwImage, data).recycle();
            }

            @Override
            public int getCurrentThrowingImageCount(java.lang.String uuid) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uuid);
                // The count is read after call has already consumed the exception header. The
                // finally releases reply even if readInt throws.
                android.os.Parcel reply = call(Stub.TRANSACTION_getCurrentThrowingImageCount, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void registerSendStateListener(ISendStateListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // A null listener is sent as a null binder, and the service side receives null.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(Stub.TRANSACTION_registerSendStateListener, data).recycle();
            }

            @Override
            public void unRegisterSendStateListener(ISendStateListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(Stub.TRANSACTION_unRegisterSendStateListener, data).recycle();
            }
        }

        /**
         * Method positions from FIRST_CALL_TRANSACTION, shared by Stub and Proxy. Client and
         * service must be built with the same numbering.
         */
        static final int TRANSACTION_throwImage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getCurrentThrowingImageCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerSendStateListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unRegisterSendStateListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    public void throwImage(java.lang.String path, java.lang.String uuid) throws android.os.RemoteException;

    public int getCurrentThrowingImageCount(java.lang.String uuid) throws android.os.RemoteException;

    public void registerSendStateListener(ISendStateListener listener) throws android.os.RemoteException;

    public void unRegisterSendStateListener(ISendStateListener listener) throws android.os.RemoteException;
}
