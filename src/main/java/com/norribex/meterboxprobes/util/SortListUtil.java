/*
 * Sorts a list of beans in place by one property, read by reflection on each comparison.
 */
package com.norribex.meterboxprobes.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place by a property read through its getter; order "desc" sorts descending.
 */
public class SortListUtil {

    public static <T> void sort(List<T> list, final String fieldName, final String order) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(T a, T b) {
                try {
                    // For fieldName "date" this calls getDate() on both items, looked up on a's
                    // class; any order other than exactly "desc" sorts ascending. An empty name, a
                    // missing getter or a null from a's getter is wrapped in a RuntimeException
                    // that aborts the sort.
                    Method getter = a.getClass().getMethod("get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1));
                    int result = ((Comparable<Object>) getter.invoke(a)).compareTo(getter.invoke(b));
                    return "desc".equals(order) ? -result : result;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
