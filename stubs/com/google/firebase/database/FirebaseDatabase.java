// Local stand-in for Firebase Realtime Database: not the real library; keeps one data tree in this
// process (lost when it ends). A write never changes the tree in place: it builds a new root that
// shares the untouched branches, so snapshots can keep parts of it. Nodes are TreeMaps (children
// in key order); leaves are String, Long, Double or Boolean. Listener callbacks are posted to the
// main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;
    private static long lastPushTime;
    private static long pushCount;

    private Object root;
    private final List<Query> childQueries = new ArrayList<>();
    private final List<ChildEventListener> childListeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized Object read(Query query) {
        return query.view(root);
    }

    synchronized void write(List<String> path, Object value) {
        Object old = root;
        root = put(root, path, 0, toData(value));
        for (int i = 0; i < childQueries.size(); i++) {
            Query query = childQueries.get(i);
            postChildEvents(childListeners.get(i), query.view(old), query.view(root));
        }
    }

    synchronized void addChildEventListener(Query query, ChildEventListener listener) {
        childQueries.add(query);
        childListeners.add(listener);
        postChildEvents(listener, null, query.view(root));
    }

    synchronized void removeChildEventListener(ChildEventListener listener) {
        int index = childListeners.indexOf(listener);
        if (index >= 0) {
            childQueries.remove(index);
            childListeners.remove(index);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Time-ordered unique key: 8 characters of milliseconds and 4 of a counter within the same
     * millisecond, from an alphabet in ASCII order, so keys sort by creation.
     */
    static synchronized String pushKey() {
        // The library's push IDs end in 12 random characters instead, making them 20 long where
        // these are 12.
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return encode(now, 8) + encode(pushCount, 4);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Removed children first, then added and changed ones in order, each with the key before it.
     */
    private static void postChildEvents(final ChildEventListener listener, Object before, Object after) {
        // This stub never posts onChildMoved, which the library sends when a change moves a child
        // within the query's order.
        if (before == after) {
            return;
        }
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
        Map<String, Object> now = after instanceof Map ? (Map<String, Object>) after : Collections.<String, Object>emptyMap();
        for (Map.Entry<String, Object> entry : old.entrySet()) {
            if (!now.containsKey(entry.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                post(() -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> entry : now.entrySet()) {
            final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
            final String previousKey = previous;
            if (!old.containsKey(entry.getKey())) {
                post(() -> listener.onChildAdded(snapshot, previousKey));
            } else if (!old.get(entry.getKey()).equals(entry.getValue())) {
                post(() -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = entry.getKey();
        }
    }

    /**
     * A value as stored: whole numbers as Long, others as Double, maps and model objects (their
     * public fields, less @Exclude) as TreeMaps, null and empty maps as nothing.
     */
    static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toData(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else {
            try {
                // Only public fields are read, where the library's mapper also uses public
                // getters; a List has none, so it is stored as nothing rather than as items under
                // keys 0, 1 and so on.
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                        Object child = toData(field.get(value));
                        if (child != null) {
                            map.put(field.getName(), child);
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map.isEmpty() ? null : map;
    }
}
