/*
 * Gets the device advertising ID by one of two routes and stores it in UserInfo under
 * USER_INFO_GAID, also keeping it in the static advertisingId. The public route calls
 * AdvertisingIdClient.getAdvertisingIdInfo(Context) and then getId() through reflection, so there
 * is no compile-time link to that library. The service route binds to the identifier service and
 * makes a raw Binder call. AdServiceConnection hands the binder to the waiting thread, and
 * IdentifierBinder reads the ID from it. Both routes must run off the main thread: the async entry
 * point uses the shared pool, and the service route checks the thread itself.
 */
package com.dorlelor.adsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorlelor.adsdk.constants.ExternalPackages;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.inner.model.info.UserInfo;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdHelper {
    private static String advertisingId;

    /**
     * Returns null if any step throws. This covers a class missing from the classpath, a method
     * that is not found, and an exception raised inside the reflective call, because the Throwable
     * catch also traps errors such as NoClassDefFoundError.
     */
    public static String fetchAdvertisingId(Context context) {
        String id = null;
        try {
            Object advertisingIdInfo = queryAdvertisingIdInfo(context);
            id = (String) invokeInstanceMethod(advertisingIdInfo, "getId", null);
        } catch (Throwable throwable) {
            return id;
        }
        return id;
    }

    /**
     * A null paramTypes looks up a no-argument method. getMethod searches public methods on the
     * runtime class and its supertypes.
     */
    private static Object invokeInstanceMethod(Object instance, String methodName, Class[] paramTypes,
                                               Object... params) throws Exception {
        Class<?> cls = instance.getClass();
        return invokeMethod(cls, methodName, instance, paramTypes, params);
    }

    private static Object queryAdvertisingIdInfo(Context context) throws Exception {
        return AdvertisingIdHelper.invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient",
                "getAdvertisingIdInfo", new Class[]{Context.class}, context);
    }

    /**
     * The class is resolved by name at run time, so the caller gets ClassNotFoundException rather
     * than a link failure when the library is absent.
     */
    private static Object invokeStaticMethod(String className, String methodName, Class[] paramTypes,
                                             Object... params) throws Exception {
        Class<?> cls = Class.forName(className);
        return invokeMethod(cls, methodName, null, paramTypes, params);
    }

    /**
     * instance is null for static methods; Method.invoke ignores the receiver in that case.
     * Exceptions thrown by the target arrive wrapped in InvocationTargetException.
     */
    private static Object invokeMethod(Class<?> cls, String methodName, Object instance,
                                       Class[] paramTypes, Object... params) throws Exception {
        Method method = cls.getMethod(methodName, paramTypes);
        if (method == null) {
            return null;
        }
        return method.invoke(instance, params);
    }

    /**
     * Returns at once. The lookup runs on the ThreadPoolManager executor, and only when the
     * NBT_ADS_SDK_GP_PKG package is installed; otherwise nothing is fetched or stored. Exceptions
     * from the install check or from submitting the task are reported rather than thrown.
     */
    public static void fetchAdvertisingIdAsync(final Context context) {
        try {
            if (AppPackageUtils.isInstalled(context, ExternalPackages.NBT_ADS_SDK_GP_PKG.getText())) {
                ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        advertisingId = fetchAdvertisingId(context);
                        // A null result from a failed lookup is stored as well, overwriting any
                        // earlier value under this key.
                        UserInfo.getInstance().putString(UserInfo.UserInfoKey.USER_INFO_GAID.getKey(), advertisingId);
                    }
                });
            }
        } catch (Exception e) {
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    /**
     * The guard is needed because getBinder blocks until onServiceConnected runs.
     * ServiceConnection callbacks are delivered on the main thread, so a main-thread caller would
     * wait forever.
     */
    private static void fetchAdvertisingIdFromService(final Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // someone is trying to call that from the main thread!
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            AdServiceConnection adServiceConnection = new AdServiceConnection();
            Intent intent = new Intent(ExternalPackages.NBT_ADS_SDK_GMS_ADS_IDENTIFIER_SERVICE_INTENT_ACTION.getText());
            intent.setPackage(ExternalPackages.NBT_ADS_SDK_GMS_PKG.getText());
            // If binding fails nothing is stored and unbindService is not called. Once bound, the
            // finally block unbinds whether the ID was read or the call threw.
            if (context.bindService(intent, adServiceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    advertisingId = (new IdentifierBinder(adServiceConnection.getBinder())).getId();
                    UserInfo.getInstance().putString(UserInfo.UserInfoKey.USER_INFO_GAID.getKey(), advertisingId);
                } catch (Exception e) {
                    ErrorReporterProvider.getErrorReporter().onException(e);
                } finally {
                    context.unbindService(adServiceConnection);
                }
            }
        } catch (Exception e) {
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    /**
     * Passes the binder from the main-thread callback to the blocked caller through a one-slot
     * queue. The bound flag allows a single retrieval.
     */
    private static class AdServiceConnection implements ServiceConnection {
        boolean bound = false;
        /**
         * Capacity 1, so a second connect before the first take makes put block until the queue is
         * drained.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
                ErrorReporterProvider.getErrorReporter().onException(e);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // do nothing
        }

        // Only one call is allowed; a second call throws
        private IBinder getBinder() throws InterruptedException {
            // take waits with no timeout until onServiceConnected has put a binder.
            if (!bound) {
                bound = true;
                return binderQueue.take();
            }
            throw new IllegalStateException();
        }
    }

    /**
     * A minimal client proxy over the identifier service binder that implements only the ID read.
     */
    private static class IdentifierBinder implements IInterface {
        private IBinder binder;

        private IdentifierBinder(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        /**
         * Writes the interface token, sends FIRST_CALL_TRANSACTION, and lets readException rethrow
         * any exception the service wrote. It then reads the ID string. Both parcels are recycled
         * in finally, even when transact throws.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;

            try {
                data.writeInterfaceToken(ExternalPackages.NBT_ADS_SDK_GMS_ADS_IDENTIFIER_INTERNAL_IADVERTISINGIDSERVICE.getText());
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }
    }
}
