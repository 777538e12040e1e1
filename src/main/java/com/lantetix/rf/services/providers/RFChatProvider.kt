/*
 * Keeps one Firestore-backed chat and presence service for the current user. Building it merges an
 * online status into that user's "RFStatus" document. It also merges a date into the user's
 * "RFMessaging" document and, once that write succeeds, listens to it, mirroring its "chats" map
 * of peer id to chat document into chatLists. attachChatListener creates or re-listens to an
 * "RFChats" document, whose snapshots are decoded and handed to that chat's ChatMessageListener,
 * while sendMessage appends to the same document's "msgs" list. Other users' presence is watched
 * per id through subscribeStatus and reported to one shared OnStatusChangeListener; close removes
 * the held registrations and writes an offline status.
 */
package com.lantetix.rf.services.providers

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.util.Executors
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.entities.messages.RFChatMessage
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class RFChatProvider {
    companion object {
        /**
         * The single provider, read and written only inside the synchronized get and close.
         */
        private var instance: RFChatProvider? = null

        /**
         * Gets the shared instance, creating it if needed.
         *
         * @return the rF chat provider
         */
        @JvmStatic
        @Synchronized
        fun get(): RFChatProvider {
            // The first call runs the init block, which reads RFUserProvider.currentUser() and
            // starts Firestore writes for that user's id.
            if (instance == null) instance = RFChatProvider()
            return instance!!
        }

        /**
         * Destroys the shared instance, if any.
         */
        @JvmStatic
        @Synchronized
        fun close() {
            // onDestroy runs before the reference is dropped, so the next get builds a fresh
            // provider that subscribes again and marks the user online again.
            instance?.onDestroy()
            instance = null
        }
    }

    /**
     * Each call carries the whole decoded message list of one chat as it stands in that snapshot,
     * not only the messages added since the last call.
     */
    interface ChatMessageListener {
        /**
         * On message updates.
         *
         * @param participantIds the participantIds
         * @param messages the messages
         */
        fun onMessageUpdates(participantIds: List<String>, messages: List<RFChatMessage?>)
    }

    /**
     * The listener interface for receiving onStatusChange events.
     * It is registered with setStatusListener and is notified for
     * every user subscribed with subscribeStatus.
     */
    interface OnStatusChangeListener {
        /**
         * On status change.
         *
         * @param userId the userId
         * @param snapshot the status document snapshot
         */
        fun onStatusChange(userId: String, snapshot: DocumentSnapshot)
    }

    /**
     * One document per user id, whose "chats" field maps peer ids to chat document references.
     */
    private val msgCollection: CollectionReference
    /**
     * Built once and reused, so re-attaching after an error registers the same listener object
     * again.
     */
    private val msgListener: EventListener<DocumentSnapshot> by lazy { initMsgListener() }
    /**
     * Registration on the current user's messaging document; it stays null until the initial merge
     * write in subscribeMessageList succeeds.
     */
    private var subscriber: ListenerRegistration? = null
    /**
     * Written by onDestroy on the caller's thread and read in the background success callback of
     * subscribeMessageList, hence volatile.
     */
    @Volatile
    private var destroyed = false

    private val statusCollection: CollectionReference

    /**
     * At most one snapshot registration per watched user id.
     */
    private val statusListeners by lazy { ConcurrentHashMap<String, ListenerRegistration>() }
    private var statusChangeListener: OnStatusChangeListener? = null

    /**
     * chatGroups holds live snapshot registrations, chatLists maps peer id to chat document, and
     * chatListeners maps chat document to its callback. A chat can take messages once it is in
     * chatLists, but it delivers updates only while it is in both chatGroups and chatListeners.
     */
    private val chatGroups by lazy { ConcurrentHashMap<DocumentReference, ListenerRegistration>() }
    private val chatLists by lazy { ConcurrentHashMap<String, DocumentReference>() }
    private val chatListeners by lazy { ConcurrentHashMap<DocumentReference, ChatMessageListener>() }

    private var lastTripMsgMills = Long.MIN_VALUE
    /**
     * Serializes only fields marked with Expose, so sendMessage stores just those fields of
     * RFChatMessage.
     */
    private val gson: Gson by lazy { GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() }

    /**
     * Instantiates a new rF chat provider.
     */
    init {
        msgCollection = FirebaseFirestore.getInstance().collection("RFMessaging")
        statusCollection = FirebaseFirestore.getInstance().collection("RFStatus")
        subscribeMessageList()
        val others = mapOf(
                "status" to "online",
                "trip" to ""
        )
        // Merge keeps any other fields and creates the document if missing, whereas the update in
        // updateStatus fails on a missing document.
        statusCollection.document(RFUserProvider.currentUser().userId).set(others, SetOptions.merge())
    }

    /**
     * On destroy.
     */
    fun onDestroy() {
        // Cleared first so status snapshots arriving during teardown are no longer reported.
        statusChangeListener = null
        for (subscriber in statusListeners.values) {
            subscriber.remove()
        }
        statusListeners.clear()
        for (subscriber in chatGroups.values) {
            subscriber.remove()
        }
        chatGroups.clear()
        chatLists.clear()
        chatListeners.clear()
        // Set before the messaging registration is removed; if the initial merge write succeeds
        // later, subscribeMessageList sees this flag and removes the registration it just made.
        destroyed = true
        subscriber?.remove()
        // Fire and forget: onErrorReturnItem turns a failed offline write into a normal emission,
        // and the returned Disposable is not kept.
        updateStatus(false).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturnItem(true)
                .subscribe()
    }

    /**
     * Update status.
     *
     * @param isOnline whether the current user is online
     */
    fun updateStatus(isOnline: Boolean): Observable<Boolean> {
        // Cold: each subscription performs its own write, then emits true and completes, or
        // signals the Firestore error. The "trip" field is cleared either way.
        return Observable.create { emitter ->
            statusCollection
                    .document(RFUserProvider.currentUser().userId)
                    .update(
                            mapOf(
                                    "status" to if (isOnline) "online" else "offline",
                                    "trip" to ""
                            )
                    )
                    .addOnSuccessListener(Executors.BACKGROUND_EXECUTOR) {
                        emitter.onNext(true)
                        emitter.onComplete()
                    }
                    .addOnFailureListener(Executors.BACKGROUND_EXECUTOR) {
                        emitter.onError(it)
                    }
        }
    }

    /**
     * Sets the status listener.
     *
     * @param listener the listener
     */
    fun setStatusListener(listener: RFChatProvider.OnStatusChangeListener?) {
        statusChangeListener = listener
    }

    /**
     * Subscribes to status changes for the given user id. status changes are communicated by OnStatusChangeListener
     * interface.
     *
     * @param userId the user id
     */
    fun subscribeStatus(userId: String) {
        // Repeated ids are ignored, so a user keeps one registration however often this is called.
        if (statusListeners[userId] != null) return
        statusListeners.put(
                userId,
                statusCollection.document(userId).addSnapshotListener(Executors.BACKGROUND_EXECUTOR, initStatusListener(userId))
        )
    }

    /**
     * Unsubscribes to status changes for the given user id.
     *
     * @param userId the user id
     */
    fun unsubscribeStatus(userId: String) {
        // Unknown ids are a no-op because the safe call skips a null removal.
        statusListeners.remove(userId)?.remove()
    }

    /**
     * Gets the chats.
     *
     * @return the chats
     */
    fun getChats(): Observable<List<String>> {
        // Copies the peer ids present at call time; later changes to chatLists do not reach this
        // list.
        return Observable.just(chatLists.keys.toList())
    }

    /**
     * Attach chat listener.
     *
     * @param chatId the chatId
     * @param listener the listener
     */
    fun attachChatListener(chatId: String, listener: ChatMessageListener) {
        // For an unknown peer, this only builds a new auto-id reference in "RFChats"; nothing is
        // written until the set call below.
        val chatDoc = chatLists[chatId] ?: FirebaseFirestore.getInstance().collection("RFChats").document()
        if (chatLists.containsKey(chatId)) {
            // Removing any earlier registration first leaves exactly one snapshot listener after
            // repeated attaches.
            chatGroups.remove(chatDoc)?.remove()
            chatGroups.put(chatDoc, chatDoc.addSnapshotListener(Executors.BACKGROUND_EXECUTOR, initChatListener(chatDoc)))
        } else {
            // Recorded before the write completes, so sendMessage and getChats see the chat at
            // once.
            chatLists.put(chatId, chatDoc)
            // The new chat starts with an empty "msgs" list and the two ids as "participants".
            chatDoc.set(
                    mapOf(
                            "msgs" to emptyList<String>(),
                            "participants" to listOf(chatId, RFUserProvider.currentUser().userId)
                    )
            ).addOnSuccessListener(Executors.BACKGROUND_EXECUTOR) {
                // The snapshot listener is attached only after the document has been written.
                chatGroups.remove(chatDoc)?.remove()
                chatGroups.put(
                        chatDoc,
                        chatDoc.addSnapshotListener(Executors.BACKGROUND_EXECUTOR, initChatListener(chatDoc))
                )
                // Each user's messaging document gets an entry pointing at the new chat, keyed by
                // the other user's id. Both writes run concurrently on the io scheduler.
                // addChatToUser reports failure as false rather than as an error.
                addChatToUser(chatId, RFUserProvider.currentUser().userId, chatDoc)
                        .subscribeOn(Schedulers.io())
                        .mergeWith(
                                addChatToUser(RFUserProvider.currentUser().userId, chatId, chatDoc)
                                        .subscribeOn(Schedulers.io())
                        )
                        .observeOn(Schedulers.io())
                        .subscribe(object : Observer<Boolean> {
                            private var d: Disposable? = null

                            override fun onComplete() {
                                // Disposes the subscription once both writes have completed.
                                if (d == null || d!!.isDisposed) return
                                d?.dispose()
                            }

                            override fun onSubscribe(d: Disposable) {
                                this.d = d
                            }

                            override fun onNext(t: Boolean) {
                            }

                            override fun onError(e: Throwable) {
                                RFLog.e(this@RFChatProvider.javaClass.simpleName, "addChatToUser", e)
                            }
                        })
            }.addOnFailureListener(Executors.BACKGROUND_EXECUTOR) {
                RFLog.e(javaClass.simpleName, "attachChatListener", it)
            }
        }
        // Stored for new and existing chats alike, and keyed by document, so it replaces any
        // earlier callback for that chat.
        chatListeners[chatDoc] = listener
    }

    /**
     * Detach chat listener.
     *
     * @param chatId the chat id
     */
    fun detachChatListener(chatId: String): Boolean {
        var listener: ListenerRegistration? = null

        // Detaching stops only the snapshot registration; the chat stays in chatLists and its
        // callback stays in chatListeners, so attachChatListener can re-listen later.
        val key = chatLists[chatId]

        if (key != null) {
            listener = chatGroups.remove(key)
        }

        if (listener != null) {
            listener.remove()
            // True only when a live registration was actually removed; an unknown or already
            // detached chat returns false.
            return true
        }

        return false
    }

    /**
     * Send message.
     *
     * @param chatId the chatId
     * @param message the message
     */
    fun sendMessage(chatId: String, message: RFChatMessage) {
        // Messages for a chat id not in chatLists are dropped without a log entry.
        val key = chatLists[chatId] ?: return
        // The whole "msgs" list is read, the message appended as JSON, and the full list written
        // back in one transaction, so a message sent meanwhile is not overwritten. A missing or
        // non-list field counts as empty.
        FirebaseFirestore.getInstance().runTransaction { tx ->
            @Suppress("UNCHECKED_CAST")
            val data = tx.get(key).get("msgs") as? List<String> ?: emptyList()
            // The transaction body may run more than once under contention, each time starting
            // from a freshly read list. For example, a stored list of two JSON strings becomes
            // three.
            val msgs = data.toMutableList()
            msgs.add(gson.toJson(message))
            tx.update(key, "msgs", msgs)
        }.addOnSuccessListener(Executors.BACKGROUND_EXECUTOR) {
            RFLog.d(javaClass.simpleName, "sendMessage_succeed")
        }.addOnFailureListener(Executors.BACKGROUND_EXECUTOR) {
            RFLog.e(javaClass.simpleName, "sendMessage", it)
        }
    }

    /**
     * Delete Chat.
     * @param id the chat id
     */
    @Suppress("UNUSED_PARAMETER")
    fun deleteChat(id: String) {

    }

    /**
     * Adds the chat to user.
     *
     * @param userId the userId
     * @param chatUser the chat user id
     * @param chatDoc the chat document
     * @return the observable
     */
    private fun addChatToUser(userId: String, chatUser: String, chatDoc: DocumentReference): Observable<Boolean> {
        // Reads the user's messaging document, copies its "chats" map, sets one entry and writes
        // the whole map back with update. Failure is logged and emitted as false followed by
        // completion, so this Observable never signals onError.
        return Observable.create { emitter ->
            val userRef = msgCollection.document(userId)
            userRef.get().onSuccessTask(Executors.BACKGROUND_EXECUTOR) {
                @Suppress("UNCHECKED_CAST")
                val data = it?.get("chats") as? HashMap<String, DocumentReference> ?: mutableMapOf()
                // For example, {u2: docA} with chatUser u3 and chatDoc docB becomes {u2: docA, u3:
                // docB}, and an existing entry for the same peer is overwritten.
                data[chatUser] = chatDoc
                userRef.update(
                        "chats", data
                )
            }.addOnSuccessListener {
                // These two callbacks are added without an executor, so they run on the Tasks
                // default thread rather than BACKGROUND_EXECUTOR.
                emitter.onNext(true)
                emitter.onComplete()
            }.addOnFailureListener { err ->
                RFLog.e(javaClass.simpleName, "addChatToUser($userId, $chatUser)", err)
                emitter.onNext(false)
                emitter.onComplete()
            }
        }
    }

    /**
     * Inits the listener.
     *
     * @return the event listener
     */
    private fun initMsgListener(): EventListener<DocumentSnapshot> = EventListener { data, err ->
        if (err != null) {
            RFLog.e("RFMessageHolder", err)

            // close and re-attach listener
            subscriber?.remove()
            // After an error the old registration is dropped and the same listener is registered
            // again on the same document.
            subscriber = msgCollection.document(
                    RFUserProvider.currentUser().userId
            ).addSnapshotListener(
                    Executors.BACKGROUND_EXECUTOR, msgListener
            )
        } else if (data != null && data.exists()) {
            data["chats"]
            val chatsData = data["chats"]
            @Suppress("UNCHECKED_CAST")
            val chats = chatsData as? HashMap<String, DocumentReference>
            // Example: local keys {a, b} against remote {b, c}. Here a loses its registration,
            // callback and entry, c is recorded without a listener until attachChatListener is
            // called, and b keeps its local document reference even if the remote one changed.
            if (!chats.isNullOrEmpty()) {
                // diff the data with local data
                (chatLists.keys - chats.keys).forEach { userId ->
                    chatGroups.remove(chatLists[userId])?.remove()
                    chatListeners.remove(chatLists[userId])
                    chatLists.remove(userId)
                }
                (chats.keys - chatLists.keys).forEach { userId ->
                    val chatDoc = chats[userId] ?: return@forEach
                    chatLists[userId] = chatDoc
                }
            } else {
                // A missing or empty "chats" map clears all local chat state.
                for (listener in chatGroups.values) {
                    listener.remove()
                }
                chatGroups.clear()
                chatLists.clear()
                chatListeners.clear()
            }
        } else {
            // Logs a snapshot of a missing document, or a null snapshot, and changes nothing.
            RFLog.d("RFMessageHolder", Gson().toJson(data))
        }
    }

    /**
     * Inits the status listener.
     *
     * @return the event listener
     */
    private fun initStatusListener(userId: String): EventListener<DocumentSnapshot> = EventListener { data, err ->
        if (err != null) {
            RFLog.e("RFMessageHolder", err)

            // close and re-attach listener
            statusListeners[userId]?.remove()
            // Each retry builds a new listener for the same user and replaces the map entry.
            statusListeners.put(
                    userId,
                    statusCollection.document(userId).addSnapshotListener(
                            Executors.BACKGROUND_EXECUTOR, initStatusListener(userId)
                    )
            )
        } else if (data != null && data.exists()) {
            // Called on the background executor with the raw snapshot; the receiver reads the
            // fields it needs.
            statusChangeListener?.onStatusChange(userId, data)
        } else {
            RFLog.d("RFMessageHolder", Gson().toJson(data))
        }
    }

    /**
     * Inits the chat listener.
     *
     * @param doc the doc
     * @return the event listener
     */
    private fun initChatListener(doc: DocumentReference): EventListener<DocumentSnapshot> = EventListener { data, err ->
        if (err != null) {
            RFLog.e("RFMessageHolder", err)
        } else if (data != null && data.exists()) {
            // Built for each snapshot, with a LatLng adapter and no Expose filter, so every field
            // present in the stored JSON is read.
            val gson = GsonBuilder()
                    .registerTypeAdapter(LatLng::class.java, GsonProvider.latLngAdapter)
                    .create()

            @Suppress("UNCHECKED_CAST")
            val participantIds = data["participants"] as? List<String>

            @Suppress("UNCHECKED_CAST")
            val messagesData = data["msgs"] as? List<String>
            val messages: List<RFChatMessage?> = if (messagesData.isNullOrEmpty()) {
                emptyList()
            } else {
                messagesData.map {
                    try {
                        // Entries that fail to parse become null and are removed below; for
                        // example, one valid and one malformed string yield a one-message list.
                        gson.fromJson(it, RFChatMessage::class.java)
                    } catch (err: Throwable) {
                        null
                    }
                }.toMutableList().apply {
                    removeIf { msg -> msg == null }
                }
            }
            // The callback is looked up at delivery time, so a replaced or removed callback takes
            // effect at once. Missing participants become an empty list.
            chatListeners[doc]?.onMessageUpdates(participantIds ?: emptyList(), messages)
        }
    }

    /**
     * Subscribe message list.
     */
    private fun subscribeMessageList() {
        // Merge refreshes "date" and clears "tripMsg" while leaving "chats" untouched.
        msgCollection.document(
                RFUserProvider.currentUser().userId
        ).set(
                mapOf(
                        "date" to Date(),
                        "tripMsg" to null
                ),
                SetOptions.merge()
        ).addOnSuccessListener(
                Executors.BACKGROUND_EXECUTOR
        ) {
            // Registered only after the write succeeds, so the document exists when listening
            // starts.
            subscriber = msgCollection.document(
                    RFUserProvider.currentUser().userId
            ).addSnapshotListener(
                    Executors.BACKGROUND_EXECUTOR, msgListener
            )
            // Covers the case where onDestroy ran before this callback fired.
            if (destroyed) subscriber?.remove()
        }.addOnFailureListener(
                Executors.BACKGROUND_EXECUTOR
        ) {
            // Each failure starts a new attempt at once, with no delay or limit on the number of
            // attempts.
            RFLog.e("subscribeMessageList", it)

            // retry
            subscribeMessageList()
        }
    }
}
