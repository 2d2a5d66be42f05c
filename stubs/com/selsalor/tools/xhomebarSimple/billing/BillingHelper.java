/*
 * STAND-IN for the app store's in-app billing, which can't be had here. It sells nothing: every
 * purchase flow answers, through the listener, that the purchase was not made. Only a test's own
 * call to setPaidForTests makes it answer paid.
 */
package com.selsalor.tools.xhomebarSimple.billing;

import android.app.Activity;
import android.content.Context;

/**
 * Calls back synchronously within launchPurchaseFlow, passing the stored paid flag and the given
 * sku.
 */
public class BillingHelper {
    private boolean paid = false;

    public BillingHelper(Context context) {
    }

    public interface PurchaseListener {
        void onPurchaseFinished(boolean success, String sku);
    }

    /** For tests only. */
    public void setPaidForTests(boolean paid) {
        this.paid = paid;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        listener.onPurchaseFinished(paid, sku);
    }
}
