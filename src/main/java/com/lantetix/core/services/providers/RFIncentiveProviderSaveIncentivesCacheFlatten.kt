/*
 * Splits a retrieve response into an observable that emits each incentive it holds, one at a time,
 * for cache writing.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentiveHttp
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable

internal class RFIncentiveProviderSaveIncentivesCacheFlatten
    : (RFIncentiveHttp.Response.Retrieve) -> Observable<RFIncentiveHttp.IncentiveHttp> {

    override fun invoke(response: RFIncentiveHttp.Response.Retrieve) = response.toObservable()
}
