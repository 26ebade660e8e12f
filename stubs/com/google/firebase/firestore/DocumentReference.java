// Stand-in for Cloud Firestore's document reference (see FirebaseFirestore). Writes take effect at
// once; the returned Task reports the outcome.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DocumentSnapshot(id, FirebaseFirestore.copy(db.documents(collection).get(id))));
        }
    }

    /** Replaces the document with data (a map or a bean). */
    public Task<Void> set(Object data) {
        return write(data, false);
    }

    /** With SetOptions.merge(), nested maps are merged into the stored ones; other fields stay. */
    public Task<Void> set(Object data, SetOptions options) {
        return write(data, options != null && options.merge);
    }

    /** Replaces the given top-level fields; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> fields) {
        synchronized (db) {
            HashMap<String, Object> doc = db.documents(collection).get(id);
            if (doc == null) {
                // Fails with IllegalStateException here, where Firestore fails with a
                // FirebaseFirestoreException of code NOT_FOUND.
                return Tasks.forException(new IllegalStateException(
                        "NOT_FOUND: No document to update: " + collection + "/" + id));
            }
            HashMap<String, Object> updated = FirebaseFirestore.copy(doc);
            // Dotted keys are stored as literal top-level names, whereas Firestore's update reads
            // "a.b" as the nested field b of map a.
            FirebaseFirestore.apply(updated, fields, false);
            db.documents(collection).put(id, updated);
            return Tasks.forResult(null);
        }
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put(String.valueOf(moreFieldsAndValues[i]), moreFieldsAndValues[i + 1]);
        }
        return update(fields);
    }

    public Task<Void> delete() {
        synchronized (db) {
            db.documents(collection).remove(id);
        }
        return Tasks.forResult(null);
    }

    private Task<Void> write(Object data, boolean merge) {
        Object stored = data instanceof Map ? data : FirebaseFirestore.toStored(data);
        if (!(stored instanceof Map)) {
            return Tasks.forException(new IllegalArgumentException("Invalid document data: " + data));
        }
        synchronized (db) {
            HashMap<String, Object> doc = merge ? db.documents(collection).get(id) : null;
            doc = doc == null ? new HashMap<String, Object>() : FirebaseFirestore.copy(doc);
            FirebaseFirestore.apply(doc, (Map<?, ?>) stored, true);
            db.documents(collection).put(id, doc);
        }
        return Tasks.forResult(null);
    }
}
