// Stand-in for com.google.firebase.auth.GetTokenResult (Firebase Authentication): holds an ID token.
package com.google.firebase.auth;

public final class GetTokenResult {
    private final String token;

    GetTokenResult(String token) { this.token = token; }

    /** The token, or null. */
    public String getToken() { return token; }
}
