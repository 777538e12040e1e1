// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore): one document of the in-memory
// store. Equal references name the same path. set() replaces the document, or merges into it with SetOptions.merge();
// update() changes fields of an existing document and fails with NOT_FOUND otherwise.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class DocumentReference {
    private final transient FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }
    public String getPath() { return path; }
    public FirebaseFirestore getFirestore() { return firestore; }

    public Task<Void> set(Object data) { return set(data, null); }

    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = Values.toMap(data);
        boolean merge = options != null && options.isMerge();
        firestore.modify(this, old -> merge && old != null ? Values.merge(old, fields) : fields);
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = Values.toMap(data);
        boolean found = firestore.modify(this, old -> {
            if (old == null) throw new IllegalStateException();
            // Keys stay literal, so "a.b" makes one top-level field, and a map value replaces the
            // old map whole; Firestore reads dotted keys as paths into nested fields.
            old.putAll(fields);
            return old;
        });
        return found ? Tasks.forResult(null)
                : Tasks.forException(new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        // An odd count of extras silently drops the last one here, where Firestore throws
        // IllegalArgumentException.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        return update(data);
    }

    public Task<DocumentSnapshot> get() { return Tasks.forResult(firestore.snapshot(this)); }

    public Task<Void> delete() {
        firestore.modify(this, old -> null);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return addSnapshotListener(ListenerRegistration.MAIN, listener);
    }

    public ListenerRegistration addSnapshotListener(Executor executor, EventListener<DocumentSnapshot> listener) {
        ListenerRegistration registration = new ListenerRegistration(firestore, path, executor, listener);
        firestore.listen(path, registration);
        registration.deliver(firestore.snapshot(this));
        return registration;
    }

    @Override
    public boolean equals(Object o) { return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path); }

    @Override
    public int hashCode() { return path.hashCode(); }

    @Override
    public String toString() { return "DocumentReference(" + path + ")"; }
}
