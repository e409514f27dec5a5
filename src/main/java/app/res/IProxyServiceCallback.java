/*
 * Defines the binder contract the proxy service uses to report back to a client: start results,
 * state changes, remaining time, deal outcomes and node changes. A client subclasses
 * ProxyServiceCallbackStub and passes it to IProxyService.registerCallback. The other side gets a
 * ProxyServiceCallbackProxy for it through asInterface and calls its methods, each of which
 * parcels the arguments and sends them under a fixed code. All six calls are one-way, so the
 * sender does not wait and the stub never writes a reply. Codes and argument order must match
 * between the proxy methods and the stub's switch.
 */
package app.res;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 消息回调(从Service -> UI)
 */
public interface IProxyServiceCallback extends IInterface {
    /**
     * Code 5: two flags as ints, then linkInfo and errorMsg.
     */
    void onStartProxyResult(boolean isUpdate, boolean success, String linkInfo, String errorMsg) throws RemoteException;

    /**
     * Code 1: state as an int, then the flag as 1 or 0.
     */
    void onStateChanged(int state, boolean isNotSupportCountry) throws RemoteException;

    /**
     * Code 6: seconds as a long.
     */
    void onTimeLeftUpdated(long seconds) throws RemoteException;

    /**
     * Code 3: status, then jsonStr.
     */
    void onDealFailed(String status, String jsonStr) throws RemoteException;

    /**
     * Code 2: status, then jsonStr, the same layout as onDealFailed.
     */
    void onDealSucceed(String status, String jsonStr) throws RemoteException;

    /**
     * Code 4: one string.
     */
    void onNodeChanged(String node) throws RemoteException;

    /**
     * Receiving-side base class. A client implements the six methods, and incoming transactions
     * reach them through onTransact.
     */
    abstract class ProxyServiceCallbackStub extends Binder implements IProxyServiceCallback {
        public static IProxyServiceCallback getDefaultImpl() {
            // Returns the fallback used only when transact returns false; it is null unless
            // assigned.
            return ProxyServiceCallbackProxy.sDefaultImpl;
        }

        public ProxyServiceCallbackStub() {
            // The descriptor must equal the token written by ProxyServiceCallbackProxy.
            attachInterface(this, "com.valtavo.logic.core.IProxyServiceCallback");
        }

        /**
         * Returns null for null, returns the stub itself when it lives in this process, and
         * otherwise returns a new proxy.
         */
        public static IProxyServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.valtavo.logic.core.IProxyServiceCallback");
            if (localInterface == null || !(localInterface instanceof IProxyServiceCallback)) {
                return new ProxyServiceCallbackProxy(binder);
            }
            return (IProxyServiceCallback) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the switch and without a token check.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.valtavo.logic.core.IProxyServiceCallback");
                return true;
            }
            // Shared by cases 1 and 5, and it stays false unless the read int is nonzero.
            boolean flag = false;
            switch (code) {
                case 1:
                    data.enforceInterface("com.valtavo.logic.core.IProxyServiceCallback");
                    // State is read first, then the flag, matching the write order in
                    // onStateChanged.
                    int state = data.readInt();
                    if (data.readInt() != 0) {
                        flag = true;
                    }
                    onStateChanged(state, flag);
                    return true;
                case 2:
                    data.enforceInterface("com.valtavo.logic.core.IProxyServiceCallback");
                    // Arguments are evaluated left to right, so status is read before jsonStr.
                    onDealSucceed(data.readString(), data.readString());
                    return true;
                case 3:
                    data.enforceInterface("com.valtavo.logic.core.IProxyServiceCallback");
                    onDealFailed(data.readString(), data.readString());
                    return true;
                case 4:
                    data.enforceInterface("com.valtavo.logic.core.IProxyServiceCallback");
                    onNodeChanged(data.readString());
                    return true;
                case 5:
                    data.enforceInterface("com.valtavo.logic.core.IProxyServiceCallback");
                    // The first int is isUpdate and the second is the success flag.
                    boolean isUpdate = data.readInt() != 0;
                    if (data.readInt() != 0) {
                        flag = true;
                    }
                    // The two flags are read before the two strings, matching the write order in
                    // ProxyServiceCallbackProxy.onStartProxyResult.
                    onStartProxyResult(isUpdate, flag, data.readString(), data.readString());
                    return true;
                case 6:
                    data.enforceInterface("com.valtavo.logic.core.IProxyServiceCallback");
                    // One-way, so nothing is written to reply here or in any other case.
                    onTimeLeftUpdated(data.readLong());
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, and a false result there
                    // triggers the proxy's fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending-side implementation built by asInterface around a binder from another process.
         */
        public static class ProxyServiceCallbackProxy implements IProxyServiceCallback {
            /**
             * Static, so one fallback is shared by every proxy instance.
             */
            public static IProxyServiceCallback sDefaultImpl;
            /**
             * The binder the callbacks are sent to.
             */
            public IBinder mRemote;

            public ProxyServiceCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onStateChanged(int state, boolean isNotSupportCountry) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyServiceCallback");
                    data.writeInt(state);
                    // The boolean travels as 1 or 0.
                    data.writeInt(isNotSupportCountry ? 1 : 0);
                    // FLAG_ONEWAY with no reply parcel means the service's thread does not wait
                    // for the client to handle the state change.
                    if (this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceCallbackStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceCallbackStub.getDefaultImpl().onStateChanged(state, isNotSupportCountry);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onDealSucceed(String status, String jsonStr) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyServiceCallback");
                    data.writeString(status);
                    data.writeString(jsonStr);
                    if (this.mRemote.transact(2, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceCallbackStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceCallbackStub.getDefaultImpl().onDealSucceed(status, jsonStr);
                } finally {
                    // Recycled in finally, so the parcel is returned even if transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onDealFailed(String status, String jsonStr) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyServiceCallback");
                    data.writeString(status);
                    data.writeString(jsonStr);
                    if (this.mRemote.transact(3, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceCallbackStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceCallbackStub.getDefaultImpl().onDealFailed(status, jsonStr);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onNodeChanged(String node) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyServiceCallback");
                    data.writeString(node);
                    if (this.mRemote.transact(4, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceCallbackStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceCallbackStub.getDefaultImpl().onNodeChanged(node);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStartProxyResult(boolean isUpdate, boolean success, String linkInfo, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyServiceCallback");
                    data.writeInt(isUpdate ? 1 : 0);
                    // Written after isUpdate and before the strings, the same order case 5 reads.
                    data.writeInt(success ? 1 : 0);
                    data.writeString(linkInfo);
                    data.writeString(errorMsg);
                    if (this.mRemote.transact(5, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceCallbackStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceCallbackStub.getDefaultImpl().onStartProxyResult(isUpdate, success, linkInfo, errorMsg);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onTimeLeftUpdated(long seconds) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valtavo.logic.core.IProxyServiceCallback");
                    data.writeLong(seconds);
                    // One-way like the rest, so frequent time updates do not block the sender.
                    if (this.mRemote.transact(6, data, null, IBinder.FLAG_ONEWAY) || ProxyServiceCallbackStub.getDefaultImpl() == null) {
                        return;
                    }
                    ProxyServiceCallbackStub.getDefaultImpl().onTimeLeftUpdated(seconds);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
