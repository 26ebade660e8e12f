// Stand-in for Firebase Storage: uploaded bytes are kept in memory for this run, by path, and each
// stored object answers a download Uri of the form memory://storage/<path>.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    final Map<String, byte[]> objects = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Test hook: the bytes stored under path, or null. */
    public static synchronized byte[] getStoredBytes(String path) {
        return INSTANCE.objects.get(path);
    }

    /** Test hook: drops every stored object. */
    public static synchronized void reset() {
        INSTANCE.objects.clear();
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
