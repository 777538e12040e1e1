package com.lantetix.rf.services.providers

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Delegates to onNetworkRetry on the supplied provider; the Boolean it returns is passed straight
 * back.
 */
internal class CheckCognitoUserStatusRetry(clazz: RFHttpsProvider): Function2<Throwable, Int, Boolean>, FunctionReferenceImpl(2, clazz, RFHttpsProvider::class.java, "onNetworkRetry", "onNetworkRetry(Ljava/lang/Throwable;I)Z", 0) {
    override fun invoke(throwable: Throwable, attempts: Int): Boolean {
        return (this.receiver as RFHttpsProvider).onNetworkRetry(throwable, attempts)
    }
}
