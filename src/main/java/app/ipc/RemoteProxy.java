/*
 * Client side of a Binder interface. A subclass asks obtainRequestParcel for a parcel stamped with
 * the interface descriptor and writes its arguments into it. It then passes the parcel to
 * sendRequest for a one-way call, or to transactForResult for a blocking call whose reply is
 * checked for a remote exception. Both send methods recycle the request parcel in a finally block,
 * so the caller must not touch it after the call, even if the call throws.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final void sendRequest(int code, Parcel requestData) throws RemoteException {
        try {
            // FLAG_ONEWAY returns without waiting for the remote side, so no reply parcel is
            // passed and no remote exception can come back.
            binder.transact(code, requestData, null, IBinder.FLAG_ONEWAY);
        } finally {
            requestData.recycle();
        }
    }

    protected final Parcel obtainRequestParcel() {
        final Parcel data = Parcel.obtain();
        // The token written here is what RemoteStub.onTransact checks with enforceInterface on the
        // receiving side.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    public final IBinder asBinder() {
        return binder;
    }

    protected final void transactForResult(int code, Parcel requestData) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, requestData, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply, so remote failures
            // surface here as local exceptions.
            reply.readException();
        } finally {
            requestData.recycle();
            reply.recycle();
        }
    }
}
