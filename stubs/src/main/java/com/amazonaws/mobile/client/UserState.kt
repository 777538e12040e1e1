// Stand-in for the AWS Mobile Client user states (the stand-in reports SIGNED_IN or SIGNED_OUT).
package com.amazonaws.mobile.client

enum class UserState {
    SIGNED_IN, GUEST, SIGNED_OUT, SIGNED_OUT_USER_POOLS_TOKENS_INVALID, SIGNED_OUT_FEDERATED_TOKENS_INVALID, UNKNOWN
}

/** Stand-in for the AWS Mobile Client user state with its details. */
class UserStateDetails(val userState: UserState, val details: Map<String, String>?)
