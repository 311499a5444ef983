package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriprot) {
        attachInterface(this, descriprot);
    }

    public final IBinder asBinder() {
        return this;
    }

    /**
     * Codes at or below 16777215 must start with this interface's token, or enforceInterface
     * throws. Higher codes go to Binder's own handling first and reach dispatchTransaction only if
     * it declines.
     */
    public final boolean onTransact(int flags, Parcel data, Parcel reply, int flag) throws RemoteException {
        if (flags <= 16777215) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(flags, data, reply, flag)) {
            return true;
        }
        return dispatchTransaction(flags, data, reply, flag);
    }

    protected abstract boolean dispatchTransaction(int flags, Parcel data, Parcel reply, int flag);

}
