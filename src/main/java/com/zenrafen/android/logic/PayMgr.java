/*
 * Runs a purchase in three asynchronous steps: create an order for an album on the server, pay it
 * through BillingService with the order number, then send the payment voucher back to the server
 * to check the order. Each step's callback starts the next one, and every branch the code shows
 * ends in finish(), which logs the result, shows an optional toast and reports one of the RESULT_
 * codes to payinfo.callback. Only payinfo with resourceType RESOURCE_ALBUM and a numeric
 * resourceId get past the first checks. The singleton holds no state between purchases.
 */
package com.zenrafen.android.logic;

import android.app.Activity;

import com.outside.billing.BillingService;
import com.zenrafen.android.logic.api.API_Order;
import com.zenrafen.android.logic.bean.LocalPayinfoBean;
import com.zenrafen.android.logic.bean.OrderBean;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

/**
 * 支付：在服务器下单，经支付服务付款，再请服务器校验订单；结果通过payinfo.callback告知，0为成功
 */
public class PayMgr {

    static final String TAG = "PayMgr";

    /**
     * Result codes passed to payinfo.callback: paid and checked, payment not completed, or any
     * failure before or after payment.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_UNPAID = 1;
    public static final int RESULT_FAILED = 2;

    /**
     * 资源类型：漫画集
     */
    public static final int RESOURCE_ALBUM = 10;

    private static PayMgr instance;

    public static synchronized PayMgr getInstance() {
        if (instance == null) {
            instance = new PayMgr();
        }
        return instance;
    }

    private PayMgr() {
    }

    public void pay(final LocalPayinfoBean payinfo, final Activity activity) {
        // A null payinfo is passed to finish(), which tolerates it; no callback can be reached
        // then, so only the log line is written.
        if (payinfo == null || payinfo.resourceType != RESOURCE_ALBUM) {
            finish(payinfo, RESULT_FAILED, null);
            return;
        }
        long albumId;
        try {
            // resourceId must be a whole number: "123" gives 123, while "abc" or null lands in the
            // catch and fails without a toast.
            albumId = Long.parseLong(payinfo.resourceId);
        } catch (Exception e) {
            finish(payinfo, RESULT_FAILED, null);
            return;
        }
        API_Order.createAlbumOrder(albumId, payinfo.periodType, BillingService.CHANNEL, new JSONResponse() {
            @Override
            public void onResponse(JSONObject json, int code, String msg, boolean fromCache) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                // A nonzero code or a missing data object fails with the server's message, or a
                // fixed text when there is none.
                if (code != 0 || data == null) {
                    finish(payinfo, RESULT_FAILED, StringUtil.isEmpty(msg) ? "下单失败" : msg);
                    return;
                }
                OrderBean order = new OrderBean().fromJson(data);
                // An order without a number cannot be paid, so it fails before BillingService is
                // ever called.
                if (StringUtil.isEmpty(order.orderNo)) {
                    finish(payinfo, RESULT_FAILED, "下单失败");
                    return;
                }
                payOrder(payinfo, order, activity);
            }
        });
    }

    void payOrder(final LocalPayinfoBean payinfo, final OrderBean order, Activity activity) {
        BillingService.pay(activity, order.orderNo, payinfo.productId, payinfo.price,
                new BillingService.PayCallback() {
                    @Override
                    public void onPayResult(int result, String voucher) {
                        // Any billing result other than RESULT_PAID is reported as RESULT_UNPAID,
                        // not as RESULT_FAILED, and the server is not asked to check the order.
                        if (result != BillingService.RESULT_PAID) {
                            finish(payinfo, RESULT_UNPAID, "支付未完成");
                            return;
                        }
                        // Payment alone is not reported as success; RESULT_OK is sent only after
                        // the server accepts the order number and voucher for this channel.
                        API_Order.checkOrder(order.orderNo, BillingService.CHANNEL, voucher, new JSONResponse() {
                            @Override
                            public void onResponse(JSONObject json, int code, String msg, boolean fromCache) {
                                if (json != null && code == 0) {
                                    finish(payinfo, RESULT_OK, "订阅成功");
                                } else {
                                    finish(payinfo, RESULT_FAILED, StringUtil.isEmpty(msg) ? "订单校验失败" : msg);
                                }
                            }
                        });
                    }
                });
    }

    static void finish(LocalPayinfoBean payinfo, int result, String toast) {
        DLOG.log(TAG, "pay result " + result);
        // Callers pass null when no toast should be shown.
        if (!StringUtil.isEmpty(toast)) {
            ToastHelper.show(toast);
        }
        if (payinfo != null && payinfo.callback != null) {
            payinfo.callback.onPayResult(payinfo, result);
        }
    }
}
