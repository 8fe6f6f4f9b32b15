/*
 * Reads the advertising id and the limit-ad-tracking flag by binding to the Play services
 * identifier service and making two raw binder transactions on it. getAdvertisingIdInfo returns at
 * once with whatever an earlier bind cached in sLastInfo, which is null until a connection has
 * completed. The fresh value arrives later on the connection callback, which caches it and passes
 * it to the delegate. The connection unbinds itself after one read, whether the read succeeded or
 * not.
 */
package com.privotec.publishingsdk.core.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;

public class AdvertisingIdClient {

    private static final String TAG = AdvertisingIdClient.class.getSimpleName();
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Written in onServiceConnected and read by any caller of getAdvertisingIdInfo, which may be
     * on another thread.
     */
    private static volatile AdInfo sLastInfo;

    public static class AdInfo {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }
    }

    public interface AdvertisingIdUpdateDelegate {
        void updateAdvertisingId(@NonNull AdInfo info);
    }

    public static AdInfo getAdvertisingIdInfo(final Context context, final AdvertisingIdUpdateDelegate delegate) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // Code FIRST_CALL_TRANSACTION replies with the id string; the next code
                    // replies with an int where any nonzero value means tracking is limited.
                    String id = transact(service, IBinder.FIRST_CALL_TRANSACTION).readString();
                    AdInfo info = new AdInfo(id, transact(service, IBinder.FIRST_CALL_TRANSACTION + 1).readInt() != 0);
                    sLastInfo = info;
                    delegate.updateAdvertisingId(info);
                } catch (Exception ex) {
                    Log.e(TAG, "failed to read advertising id. Exception - " + ex.getMessage());
                } finally {
                    // Unbinding in finally releases the binding even when a transaction throws,
                    // and the delegate is then never called.
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "advertising id service not available");
        }
        // The bind completes asynchronously, so this is the value from an earlier connection and
        // the first call returns null.
        return sLastInfo;
    }

    /**
     * The caller owns the returned reply parcel and reads it; readException rethrows an exception
     * the service wrote into the reply header before any payload is read.
     */
    private static Parcel transact(IBinder service, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        service.transact(code, data, reply, 0);
        data.recycle();
        reply.readException();
        return reply;
    }
}
