/*
 * Checks that changing region enables only that region's launcher alias, and that an unknown code
 * falls back to the rf alias.
 */
package com.lantetix.rf.services.providers

import android.content.ComponentName
import android.content.pm.PackageManager
import com.lantetix.rf.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class RFRegionProviderTest {

    @Test
    fun onlyTheRegionsLauncherAliasIsEnabledAndAnUnknownRegionGetsTheDefault() {
        val app = RuntimeEnvironment.getApplication()
        // Reads the package manager's enabled state for the alias named
        // com.lantetix.rf.<code>_alias.
        fun state(code: String) = app.packageManager.getComponentEnabledSetting(ComponentName(app, "com.lantetix.rf.${code}_alias"))
        RFRegionProvider.changeRegion(app, "va")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("va"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("rf"))

        // atlantis is not a region, so rf is enabled and va is turned off again.
        RFRegionProvider.changeRegion(app, "atlantis")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("rf"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("va"))
    }
}
