/*
 * Sends a recovery-trip request that carries only the user id. Failed calls are retried through
 * the provider's retry rule, then RecoveryTripResponseHandler checks the reply.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

internal class RecoveryTripRequest(
  private val fullUrl: String,
  private val provider: RFHttpsProvider,
  private val userId: String,
) : (Map<String, String>) -> ObservableSource<out TripHttp.Response.RecoveryTrip?> {
  /**
   * fullUrl is split at its last '/' into a Retrofit base and a path. Status errors from the
   * handler come after retryWhen, so they are not retried. In RxJava 2, a null body returned from
   * map ends the stream with an error.
   */
  override fun invoke(headers: Map<String, String>) =
    fullUrl.substringBeforeLast('/').let { baseUrl ->
      fullUrl.substringAfterLast('/').let { path ->
        provider.createRetrofit(baseUrl).recoveryTrip(
          path,
          headers = headers,
          body = TripHttp.Body.RecoveryTrip(userId)
        ).observeOn(Schedulers.io())
          .retryWhen(RxRetry(RecoveryTripRetryCallback(provider), "recoveryTripCall"))
          .map(RecoveryTripResponseHandler(baseUrl, path))
      }
    }
}
