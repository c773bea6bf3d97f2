package se.teldetro.icoordinator.core.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base class for constructing paraemterized types
 */
public abstract class Generic<T> {

    /**
     * Special mapping for void arguments with Callback&lt;Void&gt;
     */
    public static final Type TYPE_VOID = (new Generic<Void>() {}).type();


    private final Type t;


    /**
     * Works only through a subclass that fixes T, e.g. new Generic<List<String>>() {}. A raw
     * subclass fails the check below.
     */
    public Generic() {
        // The type argument is read from the parameterized superclass of the subclass
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType))
            throw new IllegalArgumentException("Class parameterization required.");
        // Only the first type argument is kept.
        t = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type type() {
        return t;
    }

    /**
     * Resolves parameterization for given raw types.
     */
    public static Type parameterize(final Type raw, final Type... types) {

        // parameterize(List.class, String.class) describes List<String>. The given array is
        // returned as is, not copied.
        return new ParameterizedType() {

            @Override public Type[] getActualTypeArguments() { return types; }
            @Override public Type getRawType() { return raw; }

            // No owner type
            @Override public Type getOwnerType() { return null; }

        };
    }

}
