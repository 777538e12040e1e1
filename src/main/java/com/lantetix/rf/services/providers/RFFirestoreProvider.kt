/*
 * Wraps Firestore set, get and delete tasks as RxJava Observables and keeps one shared live
 * snapshot stream per document path. write and remove run those Observables on the io scheduler
 * through subscribeHeld and keep each observer in gcDisposable until it ends. subscribe attaches a
 * snapshot listener the first time a "collection/document" key is asked for and caches it with a
 * BehaviorSubject, so later callers share that listener and get the latest value at once.
 * unsubscribe detaches the listener and completes the subject. One instance is reached through the
 * companion's get, and close drops it so the next get builds a fresh one with an empty listener
 * map.
 */
package com.lantetix.rf.services.providers

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.lantetix.core.services.providers.RFLog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class RFFirestoreProvider {

    companion object {
        private val TAG = RFFirestoreProvider::class.java.name

        private var instance: RFFirestoreProvider? = null

        private fun create(): RFFirestoreProvider {
            instance = RFFirestoreProvider()
            return instance!!
        }

        /**
         * Creates the instance lazily on first call, and again after close() has cleared it.
         */
        fun get(): RFFirestoreProvider =
                instance ?: create()

        fun close() {
            instance?.onDestroy()
            instance = null
        }
    }

    /**
     * Keyed by "collection/document". Each pair holds the registration needed to detach the
     * listener and the subject that replays its last value.
     */
    private val snapshotListeners: MutableMap<String, Pair<ListenerRegistration, BehaviorSubject<*>>> = HashMap()

    /**
     * Fire-and-forget, so the caller gets no result, and errors only reach the log.
     */
    fun write(collection: String, document: String?, values: Map<String, Any>) =
            subscribeHeld(writeObservable(collection, document, values))

    /**
     * Subscribes on io and holds the subscription in gcDisposable only until it ends, so finished
     * writes and removes do not pile up there. Failures are only logged.
     */
    private fun subscribeHeld(source: Observable<Boolean>) {
        val observer = object : DisposableObserver<Boolean>() {
            override fun onNext(t: Boolean) { }
            override fun onError(e: Throwable) {
                gcDisposable.remove(this)
                RFLog.e(TAG, e)
            }
            override fun onComplete() {
                gcDisposable.remove(this)
            }
        }
        // The observer is added before subscribing, so it is in the set before any terminal
        // callback can remove it.
        gcDisposable += observer
        source.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(observer)
    }

    /**
     * A null document makes document() generate a new ID. Merge keeps any stored fields not named
     * in values. The Observable emits true once and then completes, and a task failure goes to
     * onError.
     */
    fun writeObservable(collection: String, document: String?, values: Map<String, Any>): Observable<Boolean> =
            Observable.create { subscriber: ObservableEmitter<Boolean> ->
                (document?.let {
                    FirebaseFirestore.getInstance().collection(collection).document(it)
                } ?: FirebaseFirestore.getInstance().collection(collection).document())
                        .set(values, SetOptions.merge()).addOnSuccessListener {
                            subscriber.onNext(true)
                            subscriber.onComplete()
                        }.addOnFailureListener {
                            subscriber.onError(it)
                        }
            }

    fun <TYPE> readObservable(collection: String, document: String, clazz: Class<TYPE>): Observable<TYPE> =
            Observable.create { subscriber: ObservableEmitter<TYPE> ->
                FirebaseFirestore.getInstance().collection(collection).document(document).get()
                        .addOnSuccessListener { o ->
                            try {
                                // toObject gives null for a missing document, so !! throws here,
                                // and the catch turns that into onError.
                                subscriber.onNext(o.toObject(clazz)!!)
                                subscriber.onComplete()
                            } catch (throwable: Throwable) {
                                subscriber.onError(throwable)
                            }
                        }.addOnFailureListener {
                            subscriber.onError(it)
                        }
            }


    fun removeObservable(collection: String, document: String): Observable<Boolean> =
            Observable.create { subscriber: ObservableEmitter<Boolean> ->
                FirebaseFirestore.getInstance().collection(collection).document(document)
                        .delete().addOnSuccessListener {
                            subscriber.onNext(true)
                            subscriber.onComplete()
                        }.addOnFailureListener {
                            subscriber.onError(it)
                            subscriber.onComplete()
                        }
            }

    fun remove(collection: String, document: String) = subscribeHeld(removeObservable(collection, document))

    fun <TYPE> subscribe(collection: String, document: String, clazz: Class<TYPE>): Observable<TYPE> {
        // For example, collection "users" and document "42" give the key "users/42".
        val key = "$collection/$document"
        // Only the first call for a key attaches a listener. Later calls reuse that subject, even
        // if they pass a different clazz.
        if (snapshotListeners[key] == null) {
            val subject = BehaviorSubject.create<TYPE>()

            val listener = FirebaseFirestore.getInstance().collection(collection).document(document).addSnapshotListener { docSnapshot, error ->
                if (error != null) {
                    // The error ends the subject, but the entry stays in the map, so later
                    // subscribe calls for this key get the ended subject until unsubscribe runs.
                    subject.onError(error)
                } else if (docSnapshot != null) {
                    val value = docSnapshot.toObject(clazz)
                    // Snapshots that map to null, such as a deleted document, are skipped, and
                    // subscribers keep the last value.
                    if (value != null) {
                        subject.onNext(value)
                    }
                }
            }

            snapshotListeners[key] = Pair(listener, subject)
        }
        val subject = snapshotListeners[key]!!.second as BehaviorSubject<TYPE>
        // hide() stops callers from casting back to the subject and pushing values into it.
        return subject.hide()
    }

    fun unsubscribe(collection: String, document: String): Boolean {
        val key = "$collection/$document"
        // The method returns false when no listener was registered for the key.
        val listener = snapshotListeners.remove(key)
        listener?.let {
            it.first.remove()
            // Completing the subject ends the streams of existing subscribers.
            it.second.onComplete()
        }
        return listener != null
    }

    private fun onDestroy() {

    }

    private val gcDisposable = CompositeDisposable()
}
