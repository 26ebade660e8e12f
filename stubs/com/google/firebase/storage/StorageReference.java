// Stand-in for Firebase Storage's reference to a path (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /**
     * Unlike Firebase, where an upload runs in the background, the bytes here are stored at once
     * and the returned task has already succeeded.
     */
    public UploadTask putBytes(byte[] bytes) {
        synchronized (FirebaseStorage.class) {
            storage.objects.put(path, bytes.clone());
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    public Task<Uri> getDownloadUrl() {
        synchronized (FirebaseStorage.class) {
            if (!storage.objects.containsKey(path)) {
                return Tasks.forException(new IllegalStateException("Object does not exist at location: " + path));
            }
        }
        Uri.Builder uri = new Uri.Builder().scheme("memory").authority("storage");
        for (String segment : path.split("/")) uri.appendPath(segment);
        return Tasks.forResult(uri.build());
    }
}
