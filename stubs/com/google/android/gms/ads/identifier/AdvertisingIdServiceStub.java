// Stand-in for Play services' advertising-id service (a device service), for the tests.
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdServiceStub extends Binder {

    private final String mId;
    private final boolean mLimitAdTracking;

    public AdvertisingIdServiceStub(String id, boolean limitAdTracking) {
        mId = id;
        mLimitAdTracking = limitAdTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        reply.writeNoException();
        if (code == FIRST_CALL_TRANSACTION) {
            reply.writeString(mId);
        } else {
            reply.writeInt(mLimitAdTracking ? 1 : 0);
        }
        return true;
    }
}
