// Stand-in for com.google.firebase.firestore.Transaction (Cloud Firestore): the reads and updates of one
// FirebaseFirestore.runTransaction, which holds the in-memory store's lock while its function runs, so no other write
// comes between a read and the update made from it. An update of a missing document fails the transaction.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    Transaction() {}

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return documentRef.get().getResult();
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues)
            throws FirebaseFirestoreException {
        Task<Void> update = documentRef.update(field, value, moreFieldsAndValues);
        if (!update.isSuccessful()) throw (FirebaseFirestoreException) update.getException();
        return this;
    }
}
