/*
 * Checks carrier lookup. A ten-digit number is sent with +1 in front and its carrier comes back. A
 * non-US number fails before any request goes out, since the request count stays at 1.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.TestBackend
import com.lantetix.rf.services.ServiceDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class RFHttpsProviderTest {

    @Test
    fun aUSPhoneNumbersCarrierIsLookedUpAndOtherNumbersAreRefusedUnsent() {
        val carrier = ServiceDriver.result(RFHttpsProvider.get().checkCarrierCall("4045550100"))
        assertEquals("Stand-in Mobile", carrier.carrier)
        assertEquals("+14045550100", TestBackend.server.state.received("carrierlookup").last().body.asJsonObject["phone"].asString)

        assertTrue(runCatching { ServiceDriver.result(RFHttpsProvider.get().checkCarrierCall("+4420123")) }.isFailure)
        assertEquals(1, TestBackend.server.state.received("carrierlookup").size)
    }
}
