// Stand-in for the interface of Google Play's in-app billing service (version 3, not served here):
// com.android.vending.billing.IInAppBillingService as its AIDL file makes it, with only the calls
// that the SDK's IabHelper makes. Stub.asInterface finds the service only when it runs in this
// process (PlayBillingStandIn); a binder of another process has no proxy here.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * 0 when this API version supports the item type ("inapp").
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * RESPONSE_CODE, and BUY_INTENT: the PendingIntent of Play's buy screen, whose result Intent
     * carries RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST
     * and INAPP_CONTINUATION_TOKEN (null on the last page): the items the user owns.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact, so a call sent through
     * transact is not dispatched to these methods; only direct calls on the local object reach
     * them.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
