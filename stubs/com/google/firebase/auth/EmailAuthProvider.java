// Stand-in for Firebase Auth's email provider (see FirebaseAuth).
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(AuthCredential.emailKey(email), password == null ? "" : password);
    }
}
