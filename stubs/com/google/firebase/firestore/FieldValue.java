// Stand-in for Cloud Firestore's field transforms (see FirebaseFirestore): delete a field, or add
// to / remove from an array field. Elements are compared in stored form, field by field for beans.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldValue {
    private final int op;
    private final Object[] elements;

    private FieldValue(int op, Object[] elements) {
        this.op = op;
        this.elements = elements;
    }

    public static FieldValue delete() {
        return new FieldValue(0, new Object[0]);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(1, elements);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(2, elements);
    }

    void applyTo(Map<String, Object> target, String key) {
        if (op == 0) {
            target.remove(key);
            return;
        }
        Object current = target.get(key);
        List<Object> list = current instanceof List ? new ArrayList<Object>((List<?>) current) : new ArrayList<Object>();
        for (Object e : elements) {
            Object stored = FirebaseFirestore.toStored(e);
            if (op == 2) {
                while (list.remove(stored)) { }
            } else if (!list.contains(stored)) {
                list.add(stored);
            }
        }
        target.put(key, list);
    }
}
