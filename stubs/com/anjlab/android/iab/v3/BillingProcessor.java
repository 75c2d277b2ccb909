// Stand-in for the anjlab in-app billing library's BillingProcessor (Google Play billing): always answers unpaid.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private IBillingHandler eventHandler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        eventHandler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (eventHandler != null) eventHandler.onBillingInitialized();
            }
        });
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public boolean isOneTimePurchaseSupported() {
        return true;
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    /**
     * No purchase screen opens here: the handler gets error code 1 on the main looper and false is
     * returned, where the library starts the Google Play purchase flow.
     */
    public boolean purchase(Activity activity, String productId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (eventHandler != null) eventHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            }
        });
        return false;
    }

    public void release() {
        eventHandler = null;
    }
}
