// Stand-in for com.google.firebase.firestore.ListenerRegistration (Cloud Firestore): a snapshot listener of the
// in-memory store; remove() stops it (snapshots not yet run are dropped).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public class ListenerRegistration {
    static final Executor MAIN = r -> new Handler(Looper.getMainLooper()).post(r);

    private final FirebaseFirestore firestore;
    private final String path;
    private final Executor executor;
    private final EventListener<DocumentSnapshot> listener;
    private volatile boolean removed;

    ListenerRegistration(FirebaseFirestore firestore, String path, Executor executor, EventListener<DocumentSnapshot> listener) {
        this.firestore = firestore;
        this.path = path;
        this.executor = executor;
        this.listener = listener;
    }

    void deliver(DocumentSnapshot snapshot) {
        executor.execute(() -> { if (!removed) listener.onEvent(snapshot, null); });
    }

    public void remove() {
        removed = true;
        firestore.unlisten(path, this);
    }
}
