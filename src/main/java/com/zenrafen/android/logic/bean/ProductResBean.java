/*
 * Parses one product resource entry. The type field picks the class of the nested resource, and
 * the free flag and recommendation are read from the extend object.
 */
package com.zenrafen.android.logic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductResBean extends JsonParser {

    public int type;
    public Object resource;
    public boolean free;
    public String recommendation;

    public static ArrayList<ProductResBean> parseList(final JSONArray ja) {
        return JsonParser.parseArray(ProductResBean.class, ja);
    }

    public ProductResBean parse(final JSONObject jb) {
        try {
            type = jb.optInt("type");
            JSONObject jobjRes = jb.optJSONObject("resource");
            // Type 1 yields a ProductBean; any other value, including a missing type read as 0, is
            // parsed as an ArticleBean.
            if (type == 1) {
                resource = new ProductBean().parse(jobjRes);
            } else {
                resource = new ArticleBean().fillFromJson(jobjRes);
            }
            JSONObject jobjExp = jb.optJSONObject("extend");
            // If extend is absent this call throws, and the catch leaves free and recommendation
            // as they were.
            free = jobjExp.optBoolean("isFree");
            recommendation = jobjExp.optString("recommendation");
        } catch (final Exception e) {
        }
        return this;
    }

    @Override
    public JsonParser parseJson(final JSONObject jo) {
        return parse(jo);
    }

}
