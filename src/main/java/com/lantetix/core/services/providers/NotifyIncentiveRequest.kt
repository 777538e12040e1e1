package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.Maybe
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class NotifyIncentiveRequest(
  private val fullUrl: String,
  private val provider: RFHttpsProvider,
  private val driverId: String,
  private val incentiveId: String,
  private val spotId: String
) : (Map<String, String>) -> ObservableSource<out RFIncentiveHttp.Response.Notify?> {
  /**
   * Splits at the last '/': "a/b/c" gives base "a/b" and path "c". Status errors thrown by the
   * handler come after retryWhen, so they are never retried; a reply with no body completes empty.
   */
  override fun invoke(headers: Map<String, String>) =
    fullUrl.substringBeforeLast('/').let { baseUrl ->
      fullUrl.substringAfterLast('/').let { path ->
        provider.createRetrofit(baseUrl).notifyIncentive(
          path,
          headers = headers,
          body = RFIncentiveHttp.Body.Notify(driverId, incentiveId, spotId)
        ).observeOn(Schedulers.io())
          .retryWhen(RxRetry(NotifyIncentiveRetryCallback(provider), "::notifyIncentiveCall"))
          .flatMapMaybe { Maybe.fromCallable { NotifyIncentiveResponseHandler(baseUrl, path)(it) } }
      }
    }
}
