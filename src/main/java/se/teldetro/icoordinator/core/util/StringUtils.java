/*
 * Null-tolerant string helpers for joining values with a delimiter and for parsing longs without
 * throwing.
 */
package se.teldetro.icoordinator.core.util;

import java.util.Arrays;
import java.util.Collection;

public class StringUtils {


    public static String ensureString(String str) {
        return str == null? "":str;
    }


    public static String join(String delimiter, String... elements) {
        return elements == null || elements.length == 0? "":unsafeJoin(delimiter, Arrays.asList(elements));
    }


    public static String join(String delimiter, Collection<?> elements) {
        return elements == null || elements.size() == 0? "":unsafeJoin(delimiter, elements);
    }


    /**
     * Expects a non-null, non-empty collection, which both join methods check before calling; a
     * null delimiter joins with nothing.
     */
    private static String unsafeJoin(String delimiter, Collection<?> elements) {

        if (delimiter == null) {
            delimiter = "";
        }

        StringBuilder sb = new StringBuilder(elements.size() * (delimiter.length()+8));

        boolean first = true;

        for (Object e : elements) {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            // StringBuilder.append writes a null element as "null", so join(",", "a", null) gives
            // "a,null".
            sb.append(e);
        }

        return sb.toString();
    }


    public static long parseLong(String str) {
        return parseLong(str, 10);
    }

    /**
     * Any failure, including null, bad digits or overflow, yields 0, so "0" and "abc" give the
     * same result.
     */
    public static long parseLong(String str, int radix) {

        long value = 0;

        try {
            value = Long.parseLong(str, radix);
        } catch (NumberFormatException err) { /* no-op */ }

        return value;
    }

}
