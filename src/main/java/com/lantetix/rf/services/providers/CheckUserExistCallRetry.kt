package com.lantetix.rf.services.providers

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Hands each retry query to the provider's onNetworkRetry and returns its Boolean unchanged.
 */
internal class CheckUserExistCallRetry(clazz: RFHttpsProvider): Function2<Throwable, Int, Boolean>, FunctionReferenceImpl(2, clazz, RFHttpsProvider::class.java, "onNetworkRetry", "onNetworkRetry(Ljava/lang/Throwable;I)Z", 0) {
    override fun invoke(throwable: Throwable, attempts: Int): Boolean {
        return (this.receiver as RFHttpsProvider).onNetworkRetry(throwable, attempts)
    }
}
