/*
 * Builds request headers: the token goes in unchanged as Authorization, and Accept-Language comes
 * from RFConstant.LOCALE.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.toBCP47

internal object HeadersLambda :(String) -> Map<String, String> {
    override fun invoke(token: String): Map<String, String> {
        return mapOf(
            "Authorization" to token,
            "Accept-Language" to RFConstant.LOCALE.toBCP47()
        )
    }
}
