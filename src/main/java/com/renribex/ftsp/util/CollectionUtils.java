/*
 * Null-safe emptiness checks for any Collection: null and size 0 count as empty.
 */
package com.renribex.ftsp.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isNotEmpty(Collection list) {
        return null != list && list.size() > 0;
    }

    public static boolean isEmpty(Collection list) {
        return null == list || list.size() <= 0;
    }
}
