/*
 * Bridges one chat and its subscribers: construction attaches a provider listener for chatId that
 * pushes each non-null message list into a BehaviorSubject, read through a hidden Observable.
 * Text, image and location inputs become RFChatMessage objects carrying the current user's id and
 * go to the provider for the same chat. Calling onDestroy detaches the listener attached at
 * construction.
 */
package com.lantetix.rf.pages.chat.one

import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.lantetix.rf.entities.messages.RFChatMessage
import com.lantetix.rf.services.providers.GsonProvider
import com.lantetix.rf.services.providers.RFChatProvider
import com.lantetix.rf.services.providers.RFUserProvider

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ChatInteractor(private val chatId: String) : ChatContract.Interactor {

    /**
     * A BehaviorSubject replays the latest list, so a subscriber arriving after an update still
     * gets the current messages.
     */
    private val output: BehaviorSubject<List<RFChatMessage>> by lazy { BehaviorSubject.create<List<RFChatMessage>>() }

    /**
     * The adapters from GsonProvider handle LatLng and Bitmap, and the Gson instance is built on
     * the first image or location send.
     */
    private val gson by lazy {
        GsonBuilder()
                .registerTypeAdapter(LatLng::class.java, GsonProvider.latLngAdapter)
                .registerTypeAdapter(Bitmap::class.java, GsonProvider.bitmapAdapter)
                .create()
    }

    init {
        RFChatProvider.get().attachChatListener(chatId, object: RFChatProvider.ChatMessageListener {
            override fun onMessageUpdates(participantIds: List<String>, messages: List<RFChatMessage?>) {
                // Null entries are dropped, so [a, null, b] emits [a, b], and participantIds is
                // unused.
                output.onNext(messages.filterNotNull())
            }
        })
    }

    override fun onDestroy() {
        RFChatProvider.get().detachChatListener(chatId)
    }

    /**
     * hide() stops callers from casting back to the subject and emitting.
     */
    override fun getMessageObservable(): Observable<List<RFChatMessage>> = output.hide()

    // Message type 1: plain text
    override fun sendMessage(input: String) {
        sendMessage(RFChatMessage(RFUserProvider.currentUser().userId, RFChatMessage.TYPE_TEXT, input))
    }

    // Message type 2: image serialized to JSON
    override fun sendMessage(image: Bitmap) {
        val currentUserId: String = RFUserProvider.currentUser().userId
        val jsonImage: String = gson.toJson(image)
        sendMessage(
            RFChatMessage(currentUserId, RFChatMessage.TYPE_IMAGE, jsonImage))
    }

    // Message type 3: location serialized to JSON, also passed as coordinates
    override fun sendMessage(latlng: LatLng) {
        val currentUserId: String = RFUserProvider.currentUser().userId
        val jsonLatLng: String = gson.toJson(latlng)
        sendMessage(RFChatMessage(currentUserId, RFChatMessage.TYPE_LATLNG, jsonLatLng, latlng))
    }

    private fun sendMessage(message: RFChatMessage) {
        RFChatProvider.get().sendMessage(chatId, message)
    }
}
