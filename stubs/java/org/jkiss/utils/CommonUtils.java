// Host application API stand-in.
package org.jkiss.utils;

public class CommonUtils {
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static String toString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }
}
