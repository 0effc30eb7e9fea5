// Stand-in for Google Play services' DataMap: the keyed values of a data item.
package com.google.android.gms.wearable;

import java.util.HashMap;

public final class DataMap {
    private final HashMap<String, Object> values;

    DataMap() {
        values = new HashMap<>();
    }

    DataMap(DataMap other) {
        values = new HashMap<>(other.values);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }
}
