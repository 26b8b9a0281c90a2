/*
 * Picks distinct random ints from a range by listing every value, shuffling the list and taking
 * the first count.
 */
package org.lorralix.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 随机数
 *
 */
public class RandomUtil {

    /**
     * 从[min, max]中随机取count个互不相同的数(最多max-min+1个)，顺序随机
     */
    public static int[] randomInts(int min, int max, int count) {
        ArrayList<Integer> all = new ArrayList<Integer>();
        for (int i = min; i <= max; i++) {
            all.add(i);
        }
        Collections.shuffle(all);
        // Clamped so a negative count gives an empty array, and an empty range (min > max) gives
        // none.
        int n = Math.max(0, Math.min(count, all.size()));
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = all.get(i);
        }
        return result;
    }
}
