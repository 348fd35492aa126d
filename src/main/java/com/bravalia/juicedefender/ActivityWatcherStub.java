package com.bravalia.juicedefender;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ActivityWatcherStub extends Binder implements ToggleCallback {
    public ActivityWatcherStub() {
        this.attachInterface(this, "android.app.IActivityWatcher");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString("android.app.IActivityWatcher");
                return true;
            }
            case 1: {
                data.enforceInterface("android.app.IActivityWatcher");
                data.readInt();
                activityResuming();
                return true;
            }
            case 2: {
                data.enforceInterface("android.app.IActivityWatcher");
                data.readString();
                closingSystemDialogs();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
