package com.lantetix.rf.services.providers


// Bound reference to RFHttpsProvider.onNetworkRetry on the given provider.
internal class UploadUserImageRetryFunction(
    private val receiver: Any?
): (Throwable, Int) -> Boolean {

    /**
     * Throws ClassCastException unless the receiver given is an RFHttpsProvider.
     */
    override fun invoke(p0: Throwable, p1: Int): Boolean {
        return (receiver as RFHttpsProvider).onNetworkRetry(p0, p1)
    }
}
