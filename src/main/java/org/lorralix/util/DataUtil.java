/*
 * Cuts a list into consecutive fixed-size groups, each copied into its own ArrayList, with an
 * option to drop a short final group.
 */
package org.lorralix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据工具
 *
 */
public class DataUtil {

    /**
     * 按size个一组拆分list，如5个元素每组2个得到[[a,b],[c,d],[e]]；dropIncomplete为true时
     * 丢掉最后不满一组的元素。list为空或size小于1时返回null
     */
    public static <T> ArrayList<ArrayList<T>> splitList(List<T> list, int size, boolean dropIncomplete) {
        if (list == null || list.size() == 0 || size < 1) {
            return null;
        }
        ArrayList<ArrayList<T>> groups = new ArrayList<ArrayList<T>>();
        int i = 0;
        while (i < list.size()) {
            // long sum: size may be Integer.MAX_VALUE (everything in one group)
            int end = (int) Math.min((long) i + size, list.size());
            // Only the last group can be short, so breaking here drops just that tail; with 5
            // items, size 2 and dropIncomplete the result is [[a,b],[c,d]].
            if (dropIncomplete && end - i < size) {
                break;
            }
            groups.add(new ArrayList<T>(list.subList(i, end)));
            i = end;
        }
        return groups;
    }
}
