package com.lantetix.rf.services.providers

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards each retry query to onNetworkRetry on the provider given here and returns its answer
 * unchanged.
 */
internal class CheckCarrierCallRetry(clazz: RFHttpsProvider): Function2<Throwable, Int, Boolean>, FunctionReferenceImpl(2, clazz, RFHttpsProvider::class.java, "onNetworkRetry", "onNetworkRetry(Ljava/lang/Throwable;I)Z", 0) {
    override fun invoke(throwable: Throwable, attempts: Int): Boolean {
        return (this.receiver as RFHttpsProvider).onNetworkRetry(throwable, attempts)
    }
}
