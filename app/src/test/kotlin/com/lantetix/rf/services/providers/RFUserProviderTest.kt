/*
 * Checks that after sign-in the current user has the signed-in id and the phone in +1 form. It
 * also checks that the profile request sent to the back end names that user, by user_name or else
 * by user_id.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.services.SignedInService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RFUserProviderTest {

    @Test
    fun theSignedInUsersProfileComesFromTheBackEnd() {
        val userId = SignedInService.start("4045550166")
        val user = RFUserProvider.currentUser()
        assertEquals(userId, user.userId)
        assertEquals("+14045550166", user.phone)
        val profile = TestBackend.server.state.received("get_profile").last()
        assertEquals(userId, profile.body.asJsonObject["user_name"]?.asString ?: profile.body.asJsonObject["user_id"].asString)
    }
}
