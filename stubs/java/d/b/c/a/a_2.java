package d.b.c.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the store's in-app billing service interface (minified names as called): a_3 is the
 * binder a service implements, a_4 the client side the billing library holds. Both ends run in one
 * process here, so a_4 hands calls to the binder's local interface.
 */
public interface a_2 extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** getBuyIntent */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** getBuyIntentToReplaceSkus */
    Bundle a(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String developerPayload) throws RemoteException;

    /** getBuyIntentExtraParams */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException;

    /**
     * Unlike a generated AIDL stub, a_3 does not override onTransact, so its binder answers no
     * calls that arrive from another process.
     */
    abstract class a_3 extends Binder implements a_2 {
        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** asInterface */
        public static a_2 a(IBinder binder) {
            // Always wraps the binder in a_4, unlike an AIDL asInterface, which returns the local
            // interface itself when queryLocalInterface finds one.
            return binder == null ? null : new a_4(binder);
        }

        public static class a_4 implements a_2 {
            public final IBinder a;

            public a_4(IBinder binder) {
                a = binder;
            }

            @Override
            public IBinder asBinder() {
                return a;
            }

            private a_2 service() throws RemoteException {
                Object local = a.queryLocalInterface(DESCRIPTOR);
                // Calls reach the service only through the binder's local interface and otherwise
                // throw RemoteException, unlike an AIDL proxy, which sends them across the binder
                // with transact.
                if (!(local instanceof a_2)) {
                    throw new RemoteException("billing service is not reachable");
                }
                return (a_2) local;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                return service().isBillingSupported(apiVersion, packageName, type);
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
                return service().getSkuDetails(apiVersion, packageName, type, skus);
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                return service().getPurchases(apiVersion, packageName, type, continuationToken);
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                return service().a(apiVersion, packageName, sku, type, developerPayload);
            }

            @Override
            public Bundle a(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String developerPayload) throws RemoteException {
                return service().a(apiVersion, packageName, oldSkus, sku, type, developerPayload);
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException {
                return service().a(apiVersion, packageName, sku, type, developerPayload, extraParams);
            }
        }
    }
}
