// Stand-in for Firebase Auth's Facebook provider (see FirebaseAuth): the access token names the account.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return AuthCredential.ofToken("facebook.com", accessToken);
    }
}
