/*
 * Adds a conversation with another phone number from the chat list, sends a message in it, and
 * checks that the message and the list entry show up afterwards.
 */
package com.lantetix.rf.pages.chat

import android.widget.EditText
import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.R
import com.lantetix.rf.pages.chat.list.ChatListFragment
import com.lantetix.rf.pages.chat.one.ChatFragment
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.trips.TripsDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTest {

    @Test
    fun aConversationAddedFromTheListCarriesTheMessagesThroughTheDocumentStoreAndStaysListed() {
        val screen = TripsDriver.launchSignedIn("4045550141")

        TripsDriver.openFromSideMenu(screen) { it.onConversations() }
        assertTrue(TripsDriver.top(screen) is ChatListFragment)
        TripsDriver.tapText(screen, "Add")
        val dialogView = ShadowDialog.getLatestDialog().window!!.decorView
        // Depth-first search of the dialog's view tree for its first EditText: a ViewGroup is
        // searched child by child in order, and any other view that is not an EditText gives null.
        fun editIn(view: android.view.View): EditText? = view as? EditText
            ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editIn(g.getChildAt(it)) } }
        editIn(dialogView)!!.setText("4045550101")
        TripsDriver.tapInDialog("Add")
        // Fixed two-second idles let the conversation open and, below, let the sent message come
        // back before the screen is read.
        TripsDriver.idle(2000)
        assertTrue(TripsDriver.top(screen) is ChatFragment)

        screen.findViewById<EditText>(R.id.frag_chat_input).setText("Leaving at eight")
        screen.findViewById<android.view.View>(R.id.frag_chat_send_btn).performClick()
        TripsDriver.idle(2000)
        assertTrue(AppDriver.texts(screen).toString(), "Leaving at eight" in AppDriver.texts(screen))

        TripsDriver.openFromSideMenu(screen) { it.onConversations() }
        assertTrue(TripsDriver.top(screen) is ChatListFragment)
        // The listed conversation may show either the partner's name or the number typed.
        assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).any { it.contains("Pat Partner") || it.contains("4045550101") })
    }
}
