// Part of the Cloud Firestore stand-in: how the in-memory store copies and keeps values (not a Firestore class).
package com.google.firebase.firestore;

import com.google.gson.Gson;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Values {
    private Values() {}

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        if (data instanceof Map) return copyMap((Map<String, Object>) data);
        if (data == null) throw new IllegalArgumentException("Provided data must not be null.");
        Gson gson = new Gson();
        // Gson's default reads every number of a plain object as Double, so an int field is kept
        // as Double where Firestore reads it back as Long; Gson also maps fields, not getters.
        return copyMap(gson.fromJson(gson.toJsonTree(data), Map.class));
    }

    static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put(String.valueOf(e.getKey()), copy(e.getValue()));
        return out;
    }

    /** Deep copy, with whole numbers as Long and others as Double. */
    static Object copy(Object v) {
        if (v instanceof Map) return copyMap((Map<?, ?>) v);
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) out.add(copy(o));
            return out;
        }
        if (v != null && v.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) out.add(copy(Array.get(v, i)));
            return out;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        return v;
    }

    /** old with update laid over it; maps in both are merged field by field. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> merge(Map<String, Object> old, Map<String, Object> update) {
        Map<String, Object> out = copyMap(old);
        for (Map.Entry<String, Object> e : update.entrySet()) {
            Object was = out.get(e.getKey());
            if (was instanceof Map && e.getValue() instanceof Map) {
                out.put(e.getKey(), merge((Map<String, Object>) was, (Map<String, Object>) e.getValue()));
            } else {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }
}
