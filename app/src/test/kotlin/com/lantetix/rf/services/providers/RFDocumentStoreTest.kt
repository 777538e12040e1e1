/*
 * Exercises the Firestore-backed providers: the document store's write, read, follow and remove,
 * and the chat provider's presence, chat listener and chat list. Waits on listener results go
 * through ServiceDriver.await. Lists that listeners fill are synchronized, because both the
 * listener and the test thread touch them.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.entities.messages.RFChatMessage
import com.lantetix.rf.services.ServiceDriver
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Collections

@RunWith(AppTestRunner::class)
class RFDocumentStoreTest {

    @Test
    fun documentsAreWrittenReadFollowedAndRemoved() {
        val store = RFFirestoreProvider.get()
        val seen = Collections.synchronizedList(ArrayList<Map<*, *>>())
        val subscription = store.subscribe("RFTest", "doc1", Map::class.java).subscribe { seen += it }
        // This write starts the updates of the followed document.
        assertTrue(ServiceDriver.result(store.writeObservable("RFTest", "doc1", mapOf("seats" to 3, "driver" to "ann"))))
        store.write("RFTest", "doc1", mapOf("seats" to 2))
        // Numbers come back as Double through a raw Map, so 2 is compared as 2.0.
        assertTrue(ServiceDriver.await { seen.lastOrNull()?.get("seats") == 2.0 })
        // driver is still set after the second write, which named only seats, so a write merges
        // into the document.
        assertEquals("ann", ServiceDriver.result(store.readObservable("RFTest", "doc1", Map::class.java))["driver"])

        assertTrue(ServiceDriver.result(store.removeObservable("RFTest", "doc1")))
        // Once the document is removed, reading it fails.
        assertTrue(runCatching { ServiceDriver.result(store.readObservable("RFTest", "doc1", Map::class.java)) }.isFailure)
        // Unsubscribing succeeds once; a second call for the same document returns false.
        assertTrue(store.unsubscribe("RFTest", "doc1"))
        assertFalse(store.unsubscribe("RFTest", "doc1"))
        subscription.dispose()
    }

    @Test
    fun chatMessagesReachTheChatsListenerAndBothUsersKnowTheChat() {
        // The current user id is set before the chat provider is built, and building it marks this
        // user online in RFStatus.
        RFUserProvider.currentUser().userId = "rider-A"
        val chat = RFChatProvider.get()
        val status = FirebaseFirestore.getInstance().collection("RFStatus").document("rider-A")
        assertTrue(ServiceDriver.await { status.get().result.get("status") == "online" })

        // the other user's app has its messaging document, as RFChatProvider makes it there
        val other = FirebaseFirestore.getInstance().collection("RFMessaging").document("driver-B")
        other.set(mapOf("date" to java.util.Date()), com.google.firebase.firestore.SetOptions.merge())
        val received = Collections.synchronizedList(ArrayList<RFChatMessage?>())
        chat.attachChatListener("driver-B", object : RFChatProvider.ChatMessageListener {
            override fun onMessageUpdates(participantIds: List<String>, messages: List<RFChatMessage?>) {
                received.clear(); received.addAll(messages)
            }
        })
        // Attaching the listener must record the chat under chats.rider-A in the other user's
        // messaging document.
        assertTrue(ServiceDriver.await { other.get().result.get("chats.rider-A") != null })

        chat.sendMessage("driver-B", RFChatMessage("rider-A", RFChatMessage.TYPE_TEXT, "At the corner"))
        assertTrue(ServiceDriver.await { received.any { it?.contentRaw == "At the corner" } })
        // The chat list holds only the other user.
        assertEquals(listOf("driver-B"), ServiceDriver.result(chat.getChats()))

        RFChatProvider.close()
        // Closing the provider marks the user offline.
        assertTrue(ServiceDriver.await { status.get().result.get("status") == "offline" })
    }
}
