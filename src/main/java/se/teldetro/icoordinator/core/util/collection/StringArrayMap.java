/*
 * Stores string pairs in one flat array and finds keys case-insensitively, scanning from the last
 * complete pair backwards. A Builder holds the pairs in a growable list and build copies them into
 * a new map's array, so later builder changes do not reach it; newBuilder copies the other way.
 */
package se.teldetro.icoordinator.core.util.collection;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A map from strings to strings, with a lightweight memory footprint.
 */
public class StringArrayMap {

    private static final StringArrayMap EMPTY = new StringArrayMap(new Builder());

    /** key1, value1, key2, value2, ... keyN, valueN */
    private final String[] tokens;

    StringArrayMap(Builder builder) {
        tokens = new String[builder.tokens.size()];
        builder.tokens.toArray(tokens);
    }

    public static StringArrayMap empty() {
        return EMPTY;
    }

    public static StringArrayMap of(String... keysAndValues) {
        return new Builder(keysAndValues).build();
    }

    public String get(String key) {
        // Starting at length / 2 * 2 - 2 skips a trailing key without a value: 5 tokens start at
        // index 2, so the lone key at 4 is never read, and 0 tokens give -2, skipping the loop.
        // Scanning from the end makes the last duplicate win.
        for (int i = tokens.length / 2 * 2 - 2; i >= 0; i -= 2) {
            if (key.equalsIgnoreCase(tokens[i])) return tokens[i + 1];
        }
        // A missing key gives the empty string rather than null.
        return "";
    }

    public String[] toArray() {
        // Returns the backing array itself, so writes to it change this map.
        return tokens;
    }

    public Builder newBuilder() {
        return new Builder(tokens);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(tokens.length * 8);
        // Stopping before length - 1 leaves out a trailing key without a value.
        for (int i = 0; i < tokens.length - 1; i += 2) {
            builder.append(tokens[i]);
            builder.append(": ");
            builder.append(tokens[i + 1]);
            builder.append('\n');
        }
        return builder.toString();
    }

    public static class Builder {

        final ArrayList<String> tokens;

        public Builder() {
            tokens = new ArrayList<>();
        }

        public Builder(String[] keysAndValues) {
            tokens = new ArrayList<>(Arrays.asList(keysAndValues));
        }

        public String get(String key) {
            for (int i = tokens.size() / 2 * 2 - 2; i >= 0; i -= 2) {
                if (key.equalsIgnoreCase(tokens.get(i))) return tokens.get(i + 1);
            }
            return "";
        }

        /**
         * A trailing argument without a partner is ignored.
         */
        public Builder setMany(String... keysAndValues) {
            for (int i = 0; i < keysAndValues.length - 1; i += 2) {
                set(keysAndValues[i], keysAndValues[i + 1]);
            }
            return this;
        }

        /**
         * A key that already exists keeps its slot but takes the new spelling, so set("Host", v)
         * after "host" rewrites both tokens.
         */
        public Builder set(String key, String value) {
            int index = indexOf(key);
            if (index != -1) {
                tokens.set(index, key);
                tokens.set(index + 1, value);
            } else {
                // Added before a trailing key without a value, so pairs stay at even indexes.
                index = tokens.size() / 2 * 2;
                // For tokens [a, 1, b] the index is 2, giving [a, 1, key, value, b].
                tokens.add(index, key);
                tokens.add(index + 1, value);
            }
            return this;
        }

        public StringArrayMap build() {
            return new StringArrayMap(this);
        }

        private int indexOf(String key) {
            for (int i = tokens.size() / 2 * 2 - 2; i >= 0; i -= 2) {
                if (key.equalsIgnoreCase(tokens.get(i))) return i;
            }
            return -1;
        }

    }

}
