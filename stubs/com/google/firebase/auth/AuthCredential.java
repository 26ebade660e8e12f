// Stand-in for Firebase Auth's credential: names the account (email or provider token) and, for
// email accounts, the password to check.
package com.google.firebase.auth;

public class AuthCredential {
    final String key;
    final String password;

    AuthCredential(String key, String password) {
        this.key = key;
        this.password = password;
    }

    static String emailKey(String email) {
        return email == null || email.trim().isEmpty() ? null : "password:" + email.trim().toLowerCase();
    }

    static AuthCredential ofToken(String provider, String token) {
        return new AuthCredential(token == null || token.isEmpty() ? null : provider + ":" + token, null);
    }
}
