// Stand-in for the outside billing (payment) service, which no registry serves. It takes no money
// and answers every payment as not paid; only a test's own call to setPaySucceeds(true) makes it
// answer paid, with a voucher made from the order number. Answers come on the main thread.
package com.outside.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

    /** the pay channel the app's server knows this service by */
    public static final int CHANNEL = 1;

    public static final int RESULT_PAID = 0;
    public static final int RESULT_UNPAID = 1;

    public interface PayCallback {
        /** voucher: the payment's proof for the server's check, null when not paid */
        void onPayResult(int result, String voucher);
    }

    private static boolean paySucceeds = false;

    /**
     * For tests only: no program path calls this.
     */
    public static synchronized void setPaySucceeds(boolean succeeds) {
        paySucceeds = succeeds;
    }

    private static synchronized boolean paySucceeds() {
        return paySucceeds;
    }

    /**
     * Pays an order of the app's server.
     */
    public static void pay(Activity activity, final String orderNo, String productId, float price,
            final PayCallback cb) {
        final boolean paid = paySucceeds();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    cb.onPayResult(RESULT_PAID, "voucher-" + orderNo);
                } else {
                    cb.onPayResult(RESULT_UNPAID, null);
                }
            }
        });
    }
}
