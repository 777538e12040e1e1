// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore for Android), whose store is Google's
// server. Here it is a small working document store in this process's memory: documents by path
// ("collection/id"), set (replace or merge), update, get, delete, transactions, and snapshot listeners that get the
// current snapshot when added and a new one after every change of their document. All operations complete at once; their
// Task listeners run as Task says (given executor, else the main looper). clearPersistence() empties the store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<ListenerRegistration>> listeners = new HashMap<>();

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public CollectionReference collection(String collectionPath) { return new CollectionReference(this, collectionPath); }

    /** Runs the function under the store's lock; its result, or what it throws, completes the task. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        synchronized (this) {
            try {
                return Tasks.forResult(function.apply(new Transaction()));
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<Void> clearPersistence() {
        synchronized (this) {
            documents.clear();
            listeners.clear();
        }
        return Tasks.forResult(null);
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : Values.copyMap(data);
    }

    /**
     * Replaces the document by change(current fields, or null when missing); a null result deletes it. Then tells the
     * document's listeners, outside the store's lock. Returns false, changing nothing, when change throws
     * IllegalStateException.
     */
    boolean modify(DocumentReference ref, UnaryOperator<Map<String, Object>> change) {
        List<ListenerRegistration> toTell;
        synchronized (this) {
            Map<String, Object> data;
            try {
                data = change.apply(read(ref.getPath()));
            } catch (IllegalStateException e) {
                return false;
            }
            if (data == null) documents.remove(ref.getPath()); else documents.put(ref.getPath(), data);
            toTell = new ArrayList<>(listeners.getOrDefault(ref.getPath(), new ArrayList<>()));
        }
        DocumentSnapshot snapshot = snapshot(ref);
        for (ListenerRegistration l : toTell) l.deliver(snapshot);
        return true;
    }

    DocumentSnapshot snapshot(DocumentReference ref) { return new DocumentSnapshot(ref, read(ref.getPath())); }

    void listen(String path, ListenerRegistration registration) {
        synchronized (this) { listeners.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(registration); }
    }

    synchronized void unlisten(String path, ListenerRegistration registration) {
        List<ListenerRegistration> l = listeners.get(path);
        if (l != null) l.remove(registration);
    }
}
