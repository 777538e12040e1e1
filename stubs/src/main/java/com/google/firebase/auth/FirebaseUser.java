// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication): a local user whose ID token is a
// plain opaque string made on this machine (nothing checks it).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseUser {
    private final String uid;
    private String token;

    FirebaseUser(String uid) { this.uid = uid; }

    public String getUid() { return uid; }

    public boolean isAnonymous() { return true; }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (token == null || forceRefresh) token = "local-" + uid + "-" + UUID.randomUUID();
        return Tasks.forResult(new GetTokenResult(token));
    }
}
