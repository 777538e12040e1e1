/*
 * Maps a profile language update response to its status flag. The status is logged only when true
 * and is returned either way.
 */
package com.lantetix.rf.pages.main

import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.core.services.providers.RFLog

internal object UpdateProfileLanguageMapper : (ProfileHttp.Response.UserLanguage) -> Boolean {
    override fun invoke(response: ProfileHttp.Response.UserLanguage): Boolean {
        if (response.status)
            RFLog.d("MainPresenter", "response.updateProfileLanguage: ${response.status}")
        return response.status
    }
}
