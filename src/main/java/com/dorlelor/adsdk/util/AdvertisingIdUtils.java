/*
 * Fetches the Google advertising id by binding to the Google Play services identifier service, and
 * caches it in a static field. prepareAdvertisingId runs the lookup on an AsyncTask.
 * AdvertisingServiceConnection hands the service binder across threads through a one-slot queue,
 * and AdvertisingIdServiceProxy sends the binder transaction that returns the id. getAdvertisingId
 * returns the cached value, or "" until a lookup has succeeded.
 */
package com.dorlelor.adsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdUtils {
    /**
     * Written by the background lookup and read through getAdvertisingId. It stays null when the
     * lookup is skipped or fails.
     */
    private static String advertisingId = null;

    public static void prepareAdvertisingId(final Context context) {
        // The lookup only starts when the PKG_NAME_GOOGLE_PLAY package is reported installed;
        // otherwise the id stays empty.
        if (AppPackageUtils.isInstalled(context, AdConstants.PKG_NAME_GOOGLE_PLAY)) {
            new AsyncTask<Void, Void, Void>() {
                private Void fetchAdvertisingId() {
                    // takeBinder blocks until the service connects, so this refuses to run on the
                    // main thread. Called from doInBackground, the check always passes.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        throw new IllegalStateException("Cannot be called from the main thread");
                    }
                    try {
                        AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
                        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                        intent.setPackage("com.google.android.gms");
                        // If bindService returns false, no unbind is attempted. When it succeeds,
                        // the connection is unbound in finally whether the fetch succeeds or
                        // throws.
                        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                            try {
                                // takeBinder blocks until onServiceConnected delivers the binder.
                                // A failure here returns early and leaves any earlier id
                                // untouched.
                                advertisingId = new AdvertisingIdServiceProxy(connection.takeBinder()).fetchId();
                            } catch(Exception e) {
                                return null;
                            } finally {
                                context.unbindService(connection);
                            }
                        }
                    } catch (Exception exception) {
                    }

                    return null;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return fetchAdvertisingId();
                }
            }.execute();
        }
    }

    public static String getAdvertisingId() {
        if (advertisingId == null) {
            return "";
        } else {
            return advertisingId;
        }
    }

    /*
    define two private inner class to implement connection with the Google Play services advertising ID service for getting gaid
     */
    private static final class AdvertisingIdServiceProxy implements IInterface {

        private IBinder binder;

        public AdvertisingIdServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        /**
         * Writes the interface token, calls the first transaction code, and rethrows any remote
         * exception through readException before reading the id string. Both parcels are recycled
         * even when a step throws.
         */
        public final String fetchId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String result;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                result = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return result;
        }
    }

    private static final class AdvertisingServiceConnection implements ServiceConnection {

        /**
         * Holds at most one binder: onServiceConnected puts it, and takeBinder blocks on take
         * until it arrives.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        private boolean connected = false;



        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public final void onServiceDisconnected(ComponentName name) {}

        /**
         * May be called once per connection; a second call throws IllegalStateException instead of
         * waiting on an already emptied queue.
         */
        public final IBinder takeBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            return this.binderQueue.take();
        }
    }
}
