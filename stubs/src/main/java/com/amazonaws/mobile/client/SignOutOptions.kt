// Stand-in for the AWS Mobile Client sign-out options.
package com.amazonaws.mobile.client

class SignOutOptions private constructor(val isSignOutGlobally: Boolean, val isInvalidateTokens: Boolean) {
    class Builder {
        private var signOutGlobally = false
        private var invalidateTokens = false
        fun signOutGlobally(signOutGlobally: Boolean) = apply { this.signOutGlobally = signOutGlobally }
        fun invalidateTokens(invalidateTokens: Boolean) = apply { this.invalidateTokens = invalidateTokens }
        fun build() = SignOutOptions(signOutGlobally, invalidateTokens)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
