// Stand-in for the Zendesk SDK error: a reason, and for refused requests the HTTP status (isHTTPError).
package com.zendesk.service

class ErrorResponse(val reason: String, val status: Int = 0) {
    val isHTTPError: Boolean get() = status > 0
}
