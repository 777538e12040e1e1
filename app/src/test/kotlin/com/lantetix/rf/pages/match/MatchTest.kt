/*
 * Checks the match flow for a signed-in user who keeps one schedule. The side menu opens the match
 * list, which lists one partner, leaves out another user and shows the "match with" line for an
 * address. The list must also ask the back end for matches with the user's own id. Tapping the
 * partner opens the match page, and its connect button records the pair on the back end and then
 * reads as connected.
 */
package com.lantetix.rf.pages.match

import com.lantetix.rf.AppDriver
import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.pages.PagesDriver
import com.lantetix.rf.pages.main.MainDriver
import com.lantetix.rf.pages.match.list.MatchListFragment
import com.lantetix.rf.pages.match.one.MatchFragment
import com.lantetix.rf.pages.trips.TripsDriver
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MatchTest {

    @Test
    fun theMatchListShowsThePartnerSharingTheUsersCommuteAndTheMatchPageConnectsThem() {
        val screen = TripsDriver.launchSignedIn("4045550131") { TripsDriver.keepSchedule("S_mine", "Office", listOf("2")) }

        PagesDriver.openSideMenuEntry(screen, "frag_side_menu_item_matches")
        // The pause gives the match list time to load its data from the back end before the
        // screen's texts are read.
        TripsDriver.idle(2000)
        assertTrue(TripsDriver.top(screen) is MatchListFragment)
        val texts = AppDriver.texts(screen)
        assertTrue(texts.toString(), "Pat Partner" in texts)
        // The second user must not be listed, so the list only holds the partner whose commute
        // matches the user's schedule.
        assertFalse(texts.toString(), "Sam Sharer" in texts)
        // The "match with" text is a format string, and the expected line is built from it with
        // the address filled in.
        assertTrue(String.format(LANG.getText("frag_match_list_match_with"), "1100 Peachtree St NE, Atlanta, GA") in texts)
        // `last()` takes the newest "retrieve_matches" request and throws if none came in. Its
        // JSON body must carry the signed-in user's id as "user_id".
        assertEquals(MainDriver.userId, TestBackend.server.state.received("retrieve_matches").last().body.asJsonObject["user_id"].asString)

        TripsDriver.tapText(screen, "Pat Partner")
        TripsDriver.idle(2000)
        assertTrue(TripsDriver.top(screen) is MatchFragment)
        assertTrue(LANG.getText("frag_match_btn_connect") in AppDriver.texts(screen))
        // Tapping the button by its text is what a user does, so this also shows the label is the
        // one on screen.
        TripsDriver.tapText(screen, LANG.getText("frag_match_btn_connect"))
        TripsDriver.idle(2000)
        // The pair is (own user id, partner's id). It may sit in either pending link requests or
        // connections, because `+` joins the two collections before the check.
        assertTrue((MainDriver.userId to "4045550101") in TestBackend.server.state.linkRequests + TestBackend.server.state.connections)
        // The label turns to "connected" only after the back end has taken the request, which is
        // why this check comes after the state check.
        assertTrue(LANG.getText("frag_match_btn_connected") in AppDriver.texts(screen))
    }
}
