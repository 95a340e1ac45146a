// Local stand-in for Firebase Realtime Database: not the real library. A location in the local
// tree, optionally filtered by orderByChild(key).equalTo(value); results stay in key order.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, path, null);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), db.read(this));
        // onCancelled is never called here, unlike Firebase, which calls it when a read is
        // refused.
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    /**
     * Each existing child comes to onChildAdded first; later writes bring added, changed and
     * removed children.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addChildEventListener(this, listener);
        return listener;
    }

    /**
     * The listener gets no events of later writes.
     */
    public void removeEventListener(ChildEventListener listener) {
        db.removeChildEventListener(listener);
    }

    Object view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (orderBy == null) {
            return node;
        }
        // Children stay in key order here, unlike Firebase, where orderByChild sorts them by the
        // value of that child.
        TreeMap<String, Object> map = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                if (equalTo == null || equalTo.equals(FirebaseDatabase.get(entry.getValue(), Collections.singletonList(orderBy)))) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return map.isEmpty() ? null : map;
    }
}
