// Stand-in for Firebase Auth's Google provider (see FirebaseAuth): the ID token (else the access
// token) names the account.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return AuthCredential.ofToken("google.com", idToken != null ? idToken : accessToken);
    }
}
