/*
 * Parses one order from JSON, including the resource it refers to. The resource is built with
 * AreaBean.parseResource using the order's resourceType, so the same ResType codes as area
 * resources decide which bean class resource holds.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBean extends JsonParser {

    /**
     * Only the processing status is named; its value 1 is both the field's starting value and the
     * default when status is missing.
     */
    public static interface OrderStatus {
        // 受理中
        public static final int PROCESSING = 1;
    }

    // 订单号
    public String orderNo;
    // 用户id
    public String userId;
    // 订单对应的资源
    public Object resource;
    // 订单金额
    public float price;
    // 订单状态
    public int status = OrderStatus.PROCESSING;
    // 支付凭据
    public String voucher;
    // 支付渠道
    public int payChannel;
    public long createTime;
    // 描述
    public String description;
    // 资源类型
    public int resourceType;

    public static ArrayList<OrderBean> parseList(JSONArray arr) {
        return JsonParser.parseArray(OrderBean.class, arr);
    }

    @Override
    public JsonParser parseJson(JSONObject jObj) {
        return fromJson(jObj);
    }

    public OrderBean fromJson(JSONObject jObj) {
        if (null != jObj) {
            orderNo = jObj.optString("orderNo");
            userId = jObj.optString("userId");
            // A missing price becomes NaN through optDouble, not 0.
            price = (float) jObj.optDouble("price");
            status = jObj.optInt("status", OrderStatus.PROCESSING);
            voucher = jObj.optString("voucher");
            payChannel = jObj.optInt("payChannel");
            createTime = jObj.optLong("createTime");
            description = jObj.optString("description");
            // resourceType has to be read before the resource below because it selects the parser.
            // An unknown type, or a resource that fails to parse, leaves resource null.
            resourceType = jObj.optInt("resourceType");
            JSONObject resourceJson = jObj.optJSONObject("resource");
            if (resourceJson != null) {
                resource = AreaBean.parseResource(resourceType, resourceJson);
            } else {
                resource = null;
            }
        }
        return this;
    }

}
