package se.teldetro.icoordinator.core.util;

public class ObjectUtils {

    /**
     * Returns the argument unchanged, so a check can sit inside an expression.
     *
     * @throws NullPointerException if obj is null.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * Null-safe: two nulls are equal, and null equals nothing else.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

}
