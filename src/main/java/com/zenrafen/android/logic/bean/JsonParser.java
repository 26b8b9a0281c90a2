package com.zenrafen.android.logic.bean;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实体基类：从JSON解析自身
 */
public abstract class JsonParser {

    /**
     * Fills this bean from the object and returns it.
     */
    public abstract JsonParser parseJson(JSONObject json);

    /**
     * Builds one bean per object in the array with the class's no-arg constructor and parseJson.
     * Entries that are not objects are skipped; a null array gives an empty list.
     */
    public static <T extends JsonParser> ArrayList<T> parseArray(Class<T> clazz, JSONArray array) {
        ArrayList<T> list = new ArrayList<T>();
        if (array == null) {
            return list;
        }
        Constructor<T> constructor;
        try {
            constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(clazz.getName() + " has no no-arg constructor", e);
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            try {
                T bean = constructor.newInstance();
                bean.parseJson(obj);
                list.add(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
