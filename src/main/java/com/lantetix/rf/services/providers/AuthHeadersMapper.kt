/*
 * Builds request headers from a token: Authorization carries the token as given, and
 * Accept-Language is RFConstant.LOCALE in BCP 47 form.
 */
package com.lantetix.rf.services.providers

import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.toBCP47

internal object AuthHeadersMapper : Function1<String, Map<String, String>> {
    override fun invoke(token: String) = mapOf(
        "Authorization" to token,
        "Accept-Language" to RFConstant.LOCALE.toBCP47()
    )
}
