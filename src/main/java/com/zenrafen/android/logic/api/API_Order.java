/*
 * Wraps three order endpoints under the order base URL from API_Serviceinfo: a paged GET of the
 * user's orders, a POST that creates an album subscription order, and a POST that checks whether
 * an order has been paid. Each method builds a fresh HttpParam, passes it through
 * UserMgr.addAuthParam, then hands it with the caller's JSONResponse to HttpUtil. checkOrder takes
 * as orderNo the order number returned by the create call, so a payment check comes after an order
 * has been created.
 */
package com.zenrafen.android.logic.api;

import com.zenrafen.android.logic.UserMgr;

import org.lorralix.http.HttpParam;
import org.lorralix.http.HttpUtil;
import org.lorralix.http.JSONResponse;

public class API_Order {

    public static String getBaseUrl() {
        return API_Serviceinfo.orderApiUrl;
    }

    /**
     * 获取用户订单列表
     * 
     * @param resourceType
     *            资源类型，大于0时才传
     * @param page
     *            第几页
     * @param pageSize
     *            每页显示的个数
     */
    public static void getUserOrders(int resourceType, int page, int pageSize,
            JSONResponse cb, boolean showdialog, boolean cancellable) {
        String callurl = getBaseUrl() + "getUserOrders";
        HttpParam param = new HttpParam();
        // A resourceType of 0 or below leaves the key out of the request entirely; for example, 0
        // sends only page, pageSize and the auth parameters.
        if (resourceType > 0) {
            param.put("resourceType", resourceType);
        }

        param.put("page", page);
        param.put("pageSize", pageSize);
        UserMgr.addAuthParam(param);
        // Unlike the two POST calls below, this forwards the caller's showdialog and cancellable
        // flags to HttpUtil.
        HttpUtil.get(callurl, param, cb, showdialog, cancellable);
    }

    /**
     * 创建漫画集订阅订单
     * 
     * @param albumId
     *            漫画集id
     * @param periodType
     *            订阅期限 1-月; 2-季; 3-半年; 4-年
     * @param payChannel
     *            支付渠道
     */
    public static void createAlbumOrder(long albumId, int periodType,
            int payChannel, JSONResponse cb) {
        String callurl = getBaseUrl() + "createAlbumOrder";
        HttpParam param = new HttpParam();
        param.put("albumId", albumId);
        // periodType takes the codes 1 to 4 listed above, the same codes PricesBean.getPeriodName
        // turns into labels.
        param.put("periodType", periodType);
        param.put("payChannel", payChannel);
        UserMgr.addAuthParam(param);
        HttpUtil.post(callurl, param, cb, false, false);
    }

    /**
     * 校验订单是否已完成支付
     * 
     * @param orderNo
     *            创建订单接口返回的订单号
     * @param payChannel
     *            支付渠道
     * @param voucher
     *            支付凭据
     */
    public static void checkOrder(String orderNo, int payChannel,
            String voucher, JSONResponse cb) {
        String callurl = getBaseUrl() + "check";
        HttpParam param = new HttpParam();
        // The casts to Object make Java pick HttpParam's put overload that takes an Object for
        // these String values.
        param.put("orderNo", (Object) orderNo);
        param.put("payChannel", payChannel);
        param.put("voucher", (Object) voucher);
        UserMgr.addAuthParam(param);
        // Both POST calls pass false for HttpUtil's two trailing flags regardless of caller.
        HttpUtil.post(callurl, param, cb, false, false);
    }

}
