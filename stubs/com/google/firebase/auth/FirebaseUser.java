// Stand-in for Firebase Auth's signed-in user (see FirebaseAuth): an in-memory account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String key;
    private final String email;
    private String password;

    FirebaseUser(String key, String email, String password) {
        this.key = key;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    boolean matches(AuthCredential credential) {
        return key.equals(credential.key)
                && (credential.password == null ? password == null : credential.password.equals(password));
    }

    public synchronized Task<Void> reauthenticate(AuthCredential credential) {
        if (credential == null || !matches(credential)) {
            return FirebaseAuth.failure("The password is invalid or the user does not have a password.");
        }
        return Tasks.forResult(null);
    }

    /**
     * Never demands a recent sign-in, unlike Firebase, which can fail with a recent-login-required
     * error.
     */
    public synchronized Task<Void> updatePassword(String newPassword) {
        if (newPassword == null || newPassword.length() < 6) {
            return FirebaseAuth.failure("The given password is invalid. [ Password should be at least 6 characters ]");
        }
        password = newPassword;
        return Tasks.forResult(null);
    }
}
