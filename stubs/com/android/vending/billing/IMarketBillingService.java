// Stand-in for the Google Play (Android Market) in-app billing v2 AIDL interface
// com.android.vending.billing.IMarketBillingService: the interface and its Stub, as the AIDL tool
// would shape them, with only the member the SDK calls.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

    Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Only a binder from this process (a local Stub) is served; a remote one gives null. */
        public static IMarketBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IMarketBillingService) ? (IMarketBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
