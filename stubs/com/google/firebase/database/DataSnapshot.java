// Local stand-in for Firebase Realtime Database: not the real library. An unchanging copy of one
// node of the local tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Children come in plain string order, so key 10 precedes 2; the library puts keys that parse
     * as integers first, in numeric order.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /**
     * A leaf as the asked number type, or a node as a new instance of a model class with its
     * public fields (less @Exclude) set from the keys of the same name; other keys are skipped.
     */
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == Long.class || type == long.class) {
            return ((Number) value).longValue();
        }
        if (type == Integer.class || type == int.class) {
            return ((Number) value).intValue();
        }
        if (type == Double.class || type == double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return ((Number) value).floatValue();
        }
        if (type == boolean.class || type.isInstance(value)) {
            return value;
        }
        try {
            Object model = type.getConstructor().newInstance();
            Map<String, Object> map = (Map<String, Object>) value;
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)
                        && map.containsKey(field.getName())) {
                    field.set(model, convert(map.get(field.getName()), field.getType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            // Mapping failures surface as IllegalArgumentException here, where the library throws
            // DatabaseException.
            throw new IllegalArgumentException(e);
        }
    }
}
