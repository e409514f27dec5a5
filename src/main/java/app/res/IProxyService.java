/*
 * Defines the binder contract a client uses to drive a proxy service that may run in another
 * process. Through it the client can start and stop the service, push a config, extend a time
 * budget, set a log level and an ad count, read state, link info, remaining time and mode flags,
 * and register callbacks. ProxyServiceStub is the service side: a service subclasses it, and
 * onTransact turns each incoming transaction code back into a call on the subclass.
 * ProxyServiceProxy is the client side: each method writes the interface token and its arguments
 * into a Parcel and sends them under a fixed code. asInterface chooses between the two, and every
 * code number and argument order must match on both sides.
 */
package app.res;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 代理服务接口
 */
public interface IProxyService extends IInterface {
    /**
     * Only updateConfig and the getters wait for a reply. registerCallback, unregisterCallback,
     * extendTimeLeft, startProxy, stop, setLogLevel and setAdShowingCount are sent one-way, so they
     * return before the service has run them, and an exception on the service side does not reach
     * the caller.
     */
    void registerCallback(IProxyServiceCallback callback) throws RemoteException;

    /**
     * Sent as code 2 with the callback's binder; a null callback travels as a null binder.
     */
    void unregisterCallback(IProxyServiceCallback callback) throws RemoteException;

    /**
     * Sent as code 6. Because this call waits, an exception thrown by the service's updateConfig
     * is rethrown to the caller.
     */
    void updateConfig(String config) throws RemoteException;

    /**
     * Sent one-way as code 13 with the count as a single int.
     */
    void setAdShowingCount(int count) throws RemoteException;

    /**
     * Code 7; the reply carries one string after the exception header.
     */
    String getLinkInfo() throws RemoteException;

    /**
     * Code 1; the reply carries one int after the exception header.
     */
    int getState() throws RemoteException;

    /**
     * Sent one-way as code 12 with the level as a long.
     */
    void setLogLevel(long level) throws RemoteException;

    /**
     * The arguments travel in this order: isSmartStreamMode as an int, the five strings, then isBoost
     * and isUpdate as ints. The proxy and the stub must agree on that order, or the values land
     * in the wrong parameters.
     */
    void startProxy(boolean isSmartStreamMode, String address, String hostname, String path, String country, String lineVersion, boolean isBoost, boolean isUpdate) throws RemoteException;

    /**
     * Code 11; the reply carries one long after the exception header.
     */
    long getTimeLeft() throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Code 10; the reply carries an int, and any nonzero value means true.
     */
    boolean isBoost() throws RemoteException;

    /**
     * Code 8; encoded the same way as isBoost.
     */
    boolean isSmartStreamMode() throws RemoteException;

    /**
     * Sent one-way as code 4 with the seconds as a long.
     */
    void extendTimeLeft(long seconds) throws RemoteException;

    /**
     * Service-side base class. A service supplies the IProxyService methods, and incoming
     * transactions reach them through onTransact.
     */
    abstract class ProxyServiceStub extends Binder implements IProxyService {
        public static IProxyService getDefaultImpl() {
            // Returns the fallback held in ProxyServiceProxy.sDefaultImpl. Proxy methods use it
            // only when transact returns false, and it stays null until some code assigns it.
            return ProxyServiceProxy.sDefaultImpl;
        }

        public ProxyServiceStub() {
            // Registers this object under the descriptor string, so queryLocalInterface with that
            // string returns it. The string must equal the token the proxy writes and the token
            // enforceInterface checks.
            attachInterface(this, "com.valtavo.logic.core.IProxyService");
        }

        /**
         * Returns null for a null binder. If the binder belongs to a stub in this process, that
         * stub is returned, so calls are plain Java calls with no parceling. Otherwise a new
         * ProxyServiceProxy wraps the binder, and each call builds a fresh one.
         */
        public static IProxyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.valtavo.logic.core.IProxyService");
            if (localInterface == null || !(localInterface instanceof IProxyService)) {
                return new ProxyServiceProxy(binder);
            }
            return (IProxyService) localInterface;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder handed out to clients.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case first calls enforceInterface, which throws if the caller wrote a different
            // descriptor. It then reads the arguments in the exact order the matching proxy method
            // wrote them.
            switch (code) {
                case 1:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    int state = getState();
                    // The exception header goes before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case 2:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    // asInterface turns a null binder back into a null callback, and that null is
                    // passed on unchanged. This is a one-way call, so nothing is written to reply.
                    unregisterCallback(IProxyServiceCallback.ProxyServiceCallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                case 3:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    registerCallback(IProxyServiceCallback.ProxyServiceCallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                case 4:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    // One-way, so reply is left untouched.
                    extendTimeLeft(data.readLong());
                    return true;
                case 5:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    // Java evaluates the arguments left to right, so the reads run in the written
                    // order. Any nonzero int becomes true, so 1 gives true and 0 gives false.
                    startProxy(data.readInt() != 0, data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0);
                    return true;
                case 6:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    // updateConfig is the only void call sent with a reply, because the proxy waits
                    // and calls readException. The no-exception header below must therefore be
                    // written.
                    updateConfig(data.readString());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    String linkInfo = getLinkInfo();
                    reply.writeNoException();
                    reply.writeString(linkInfo);
                    return true;
                case 8:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    boolean isSmartStreamMode = isSmartStreamMode();
                    reply.writeNoException();
                    // Booleans travel as 1 or 0.
                    reply.writeInt(isSmartStreamMode ? 1 : 0);
                    return true;
                case 9:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    // One-way with no arguments; only the token is checked.
                    stop();
                    return true;
                case 10:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    boolean isBoost = isBoost();
                    reply.writeNoException();
                    reply.writeInt(isBoost ? 1 : 0);
                    return true;
                case 11:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    long timeLeft = getTimeLeft();
                    reply.writeNoException();
                    reply.writeLong(timeLeft);
                    return true;
                case 12:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    setLogLevel(data.readLong());
                    return true;
                case 13:
                    data.enforceInterface("com.valtavo.logic.core.IProxyService");
                    setAdShowingCount(data.readInt());
                    return true;
                // Answers the standard descriptor query with the descriptor string. No interface
                // token is checked here.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.valtavo.logic.core.IProxyService");
                    return true;
                default:
                    // Unknown codes go to Binder's default handling. If it returns false, the
                    // proxy falls back to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation built by asInterface for a binder from another process. Each
         * method sends one transaction through mRemote.
         */
        public static class ProxyServiceProxy implements IProxyService {
            /**
             * Static, so a single fallback is shared by every proxy instance.
             */
            public static IProxyService sDefaultImpl;
            /**
             * The remote binder every transaction is sent through.
             */
            public IBinder mRemote;

            public ProxyServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this proxy onward passes the
                // original binder.
                return this.mRemote;
            }

            @Override
            public void registerCallback(IProxyServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    // A null callback writes a null binder, which the stub maps back to null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // FLAG_ONEWAY: there is no reply parcel and the call does not wait. The
                    // default implementation is used only when transact reports the code as not
                    // handled.
                    if (this.mRemote.transact(3, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceStub.getDefaultImpl().registerCallback(callback);
                } finally {
                    // Recycled in finally, so the parcel goes back to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IProxyServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(2, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceStub.getDefaultImpl() == null) {
                        return;
                    }
                    // Reached only when transact returned false and a fallback is set.
                    ProxyServiceStub.getDefaultImpl().unregisterCallback(callback);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startProxy(boolean isSmartStreamMode, String address, String hostname, String path, String country, String lineVersion, boolean isBoost, boolean isUpdate) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The writes after the token follow the order the stub reads in case 5.
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    data.writeInt(isSmartStreamMode ? 1 : 0);
                    data.writeString(address);
                    data.writeString(hostname);
                    data.writeString(path);
                    data.writeString(country);
                    data.writeString(lineVersion);
                    data.writeInt(isBoost ? 1 : 0);
                    data.writeInt(isUpdate ? 1 : 0);
                    // One-way, so transact returns as soon as the data is queued, and isUpdate or
                    // any other argument is not acted on before this returns.
                    if (this.mRemote.transact(5, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceStub.getDefaultImpl().startProxy(isSmartStreamMode, address, hostname, path, country, lineVersion, isBoost, isUpdate);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    // Only the interface token is sent.
                    if (this.mRemote.transact(9, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceStub.getDefaultImpl().stop();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void updateConfig(String config) throws RemoteException {
                Parcel data = Parcel.obtain();
                // A reply parcel is obtained only for calls that wait; one-way calls pass null
                // instead.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    data.writeString(config);
                    // Flags 0 make the call block until the service's onTransact has returned.
                    if (this.mRemote.transact(6, data, reply, 0) || ProxyServiceStub.getDefaultImpl() == null) {
                        // Rethrows an exception the service recorded in the reply header. If the
                        // service recorded none, it only consumes the header.
                        reply.readException();
                    } else {
                        ProxyServiceStub.getDefaultImpl().updateConfig(config);
                    }
                } finally {
                    // Both parcels are recycled on every path, including a thrown exception.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAdShowingCount(int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    data.writeInt(count);
                    // One-way, like the other setters here.
                    if (this.mRemote.transact(13, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceStub.getDefaultImpl().setAdShowingCount(count);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    if (this.mRemote.transact(1, data, reply, 0) || ProxyServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        // Read only after readException has consumed the header.
                        return reply.readInt();
                    }
                    return ProxyServiceStub.getDefaultImpl().getState();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLinkInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    if (this.mRemote.transact(7, data, reply, 0) || ProxyServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        // The string is read after the header, as the stub wrote it in case 7.
                        return reply.readString();
                    }
                    return ProxyServiceStub.getDefaultImpl().getLinkInfo();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLogLevel(long level) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    data.writeLong(level);
                    // One-way, so a setLogLevel call gives no sign of whether the service applied
                    // the level.
                    if (this.mRemote.transact(12, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceStub.getDefaultImpl().setLogLevel(level);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void extendTimeLeft(long seconds) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    data.writeLong(seconds);
                    // The seconds value is sent unchanged as a long.
                    if (this.mRemote.transact(4, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceStub.getDefaultImpl().extendTimeLeft(seconds);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public long getTimeLeft() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    if (this.mRemote.transact(11, data, reply, 0) || ProxyServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        // Read after the header, matching the writeLong in the stub's case 11.
                        return reply.readLong();
                    }
                    return ProxyServiceStub.getDefaultImpl().getTimeLeft();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isBoost() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    // Starts false, so a 0 in the reply leaves it false.
                    boolean result = false;
                    if (this.mRemote.transact(10, data, reply, 0) || ProxyServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        // For example, the stub writes 1 for true, readInt returns 1, and result
                        // becomes true.
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return ProxyServiceStub.getDefaultImpl().isBoost();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSmartStreamMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyService");
                    boolean result = false;
                    // Same pattern as isBoost, but with code 8.
                    if (this.mRemote.transact(8, data, reply, 0) || ProxyServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return ProxyServiceStub.getDefaultImpl().isSmartStreamMode();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
