/*
 * Posts a credit request built from the trip and user ids, free-text comments, four passenger
 * flags, face-cover options and two base64 payloads. Failures are retried through the provider's
 * retry rule, then RequestCreditResponseHandler checks the reply.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.RequestCreditHttp
import com.lantetix.core.utils.RxRetry
import io.reactivex.ObservableSource

internal class RequestCreditRequest(
  private val fullUrl: String,
  private val provider: RFHttpsProvider,
  private val tripId: String,
  private val userId: String,
  private val comments: String,
  private val samePeople: Boolean,
  private val coveredFaces: Boolean,
  private val backseatPassengers: Boolean,
  private val children: Boolean,
  private val faceCoverOptions: Map<String, Boolean>,
  private val logBase64: String,
  private val metaBase64: String
) : (Map<String, String>) -> ObservableSource<out RequestCreditHttp.Response?> {
  /**
   * There is no observeOn(Schedulers.io()) here, so retries and the handler run on whatever thread
   * the call emits on. The body takes its fields by position, so swapping two Boolean arguments
   * changes the request without any compile error.
   */
  override fun invoke(headers: Map<String, String>) =
    fullUrl.substringBeforeLast('/').let { baseUrl ->
      fullUrl.substringAfterLast('/').let { path ->
        provider.createRetrofit(baseUrl).requestCredit(
          path,
          headers = headers,
          body = RequestCreditHttp.Body(
            tripId,
            userId,
            comments,
            samePeople,
            coveredFaces,
            backseatPassengers,
            children,
            faceCoverOptions,
            logBase64,
            metaBase64
          )
        ).retryWhen(RxRetry(RequestCreditRetryCallback(provider), "::requestCreditCall"))
          .map(RequestCreditResponseHandler(baseUrl, path))
      }
    }
}
