// Stand-in for Cloud Firestore's collection reference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    /** A reference with a new random 20-character id; nothing is written until set. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return document(id.toString());
    }

    public DocumentReference document(String id) {
        // Rejects any slash, unlike Firestore, which accepts a relative path to a document in a
        // subcollection.
        if (id == null || id.isEmpty() || id.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + id);
        }
        return new DocumentReference(db, path, id);
    }

    /** Every document of the collection, ordered by id. */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, HashMap<String, Object>> e : db.documents(path).entrySet()) {
                docs.add(new QueryDocumentSnapshot(e.getKey(), FirebaseFirestore.copy(e.getValue())));
            }
        }
        // Already complete when returned, where Firestore completes it asynchronously.
        return Tasks.forResult(new QuerySnapshot(docs));
    }
}
