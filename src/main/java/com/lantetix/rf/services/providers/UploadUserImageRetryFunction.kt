package com.lantetix.rf.services.providers

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to RFHttpsProvider.onNetworkRetry on the given provider.
internal class UploadUserImageRetryFunction(
    receiver: Any?
): (Throwable, Int) -> Boolean, FunctionReferenceImpl(
    2,
    receiver,
    RFHttpsProvider::class.java,
    "onNetworkRetry",
    "onNetworkRetry(Ljava/lang/Throwable;I)Z",
    0
) {

    /**
     * Throws ClassCastException unless the receiver given is an RFHttpsProvider.
     */
    override fun invoke(p0: Throwable, p1: Int): Boolean {
        return (receiver as RFHttpsProvider).onNetworkRetry(p0, p1)
    }
}
