/*
 * Checks the new-device alert. When the back end's device list names a device other than this one,
 * the main screen shows the alert, and tapping its confirm answer closes it. This device's id is
 * set before launch so that the comparison uses it from the start.
 */
package com.lantetix.rf.pages.main

import com.lantetix.rf.AppTestRunner
import com.lantetix.rf.utils.RFConstant.LANG
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewDeviceAlertTest {

    @Test
    fun anAccountLastUsedOnAnotherDeviceGetsTheNewDeviceAlertWhichItsAnswerCloses() {
        MainSyncDriver.deviceId("a1b2c3d4e5f60718")
        // Written in beforeSignIn so the record is already stored when the account signs in.
        MainDriver.launchSignedIn(beforeSignIn = { MainSyncDriver.lastUsedOn(MainDriver.userId, "0f9e8d7c6b5a4321") })

        val title = LANG.getText("new_device_alert_title")
        // Polls for up to the default 15 s, because the alert only appears after the sync runs.
        assertTrue(MainSyncDriver.waitFor { title in MainSyncDriver.dialogTexts() })
        assertTrue(LANG.getText("new_device_alert_desc") in MainSyncDriver.dialogTexts())
        assertTrue(MainDriver.tapInDialog(LANG.getText("confirm_understanding_action")))
        assertFalse(title in MainSyncDriver.dialogTexts())
    }
}
