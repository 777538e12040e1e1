/*
 * Asks for incentives near a position within RFConstant.REGION. Failures are retried through the
 * provider's retry rule, and RetrieveIncentiveResponseHandler checks each reply on the io
 * scheduler.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.geograph.RFIncentiveHttp
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class RetrieveIncentiveRequest(
  private val fullUrl: String,
  private val provider: RFHttpsProvider,
  private val latitude: Double,
  private val longitude: Double,
) : (Map<String, String>) -> ObservableSource<out RFIncentiveHttp.Response.Retrieve?> {
  /**
   * The position goes as a two-element array with latitude at index 0 and longitude at index 1.
   * For fullUrl "x/api/incentives", the base is "x/api" and the path is "incentives".
   */
  override fun invoke(headers: Map<String, String>) =
    fullUrl.substringBeforeLast('/').let { baseUrl ->
      fullUrl.substringAfterLast('/').let { path ->
        provider.createRetrofit(baseUrl).getIncentives(
          path,
          headers = headers,
          body = RFIncentiveHttp.Body.Retrieve(
            RFConstant.REGION,
            doubleArrayOf(latitude, longitude)
          )
        ).observeOn(Schedulers.io())
          .retryWhen(RxRetry(RetrieveIncentiveRetryCallback(provider), "::retrieveIncentiveCall"))
          .map(RetrieveIncentiveResponseHandler(baseUrl, path))
      }
    }
}
