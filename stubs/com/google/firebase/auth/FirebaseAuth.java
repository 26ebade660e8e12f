// Stand-in for Firebase Auth: a plain sign-in service whose accounts live in memory for this run.
// Email accounts are checked against their password; a Facebook or Google token signs in (and on
// first use creates) the account tied to that token. No server is contacted.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Test hook: forgets every account and signs out. */
    public static synchronized void reset() {
        INSTANCE.accounts.clear();
        INSTANCE.currentUser = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return failure("The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            return failure("The given password is invalid. [ Password should be at least 6 characters ]");
        }
        String key = AuthCredential.emailKey(email);
        if (accounts.containsKey(key)) {
            return failure("The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(key, email.trim(), password);
        accounts.put(key, user);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.key == null) {
            return failure("The supplied auth credential is malformed or has expired.");
        }
        // Any non-empty token signs in, keyed by its text, so a new token for the same provider
        // user gives a new account; Firebase checks the token and finds that user.
        FirebaseUser user = accounts.get(credential.key);
        if (credential.password != null) {
            if (user == null) {
                return failure("There is no user record corresponding to this identifier.");
            }
            if (!user.matches(credential)) {
                return failure("The password is invalid or the user does not have a password.");
            }
        } else if (user == null) {
            user = new FirebaseUser(credential.key, null, null);
            accounts.put(credential.key, user);
        }
        return signedIn(user);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        // Already complete when returned; Firebase completes it after a server call.
        return Tasks.forResult(new AuthResult(user));
    }

    static <T> Task<T> failure(String message) {
        return Tasks.forException(new Exception(message));
    }
}
