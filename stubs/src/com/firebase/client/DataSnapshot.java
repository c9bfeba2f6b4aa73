// Stand-in for the Firebase client (DataSnapshot): a copy of the value at one path, read through Jackson.
package com.firebase.client;

/**
 * Offers no key, children or untyped getValue, unlike the Firebase client's DataSnapshot.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The value mapped onto type (unknown properties ignored), or null when there is none. */
    public <T> T getValue(Class<T> type) {
        return value == null ? null : Firebase.MAPPER.convertValue(value, type);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
