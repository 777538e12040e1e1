/*
 * Sends per-passenger status for one trip as an Observable. One RiderUpdateStatus is built per
 * user from lookup maps keyed by userId. The body is then posted through Retrofit with network
 * retries, and UpdatePassengerMapper unwraps the response.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.utils.RxRetry
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal class UpdatePassengerRequest(
    private val fullUrl: String,
    private val tripId: String,
    private val users: List<RFUser>,
    private val provider: RFHttpsProvider,
    private val grouping: List<Set<String>>,
    private val auditDone: Map<String, Int>,
    private val auditReal: Map<String, Int>,
    private val realnessScores: Map<String, FloatArray>,
    private val auditRequired: Map<String, Int>,
    private val distances: Map<String, Float>,
    private val signatureIncluded: Boolean,
    private val isLeft: Map<String, Boolean?>
) : Function1<Map<String, String>, Observable<TripHttp.Response.UpdatePassenger>> {

    override fun invoke(headers: Map<String, String>): Observable<TripHttp.Response.UpdatePassenger> {
        val baseUrl: String = fullUrl.substringBeforeLast('/')
        val endPoint: String = fullUrl.substringAfterLast('/')

        // Entries are keyed by userId, so if two users share an id the later one wins. Missing
        // audit counts and distance become 0, a null name becomes "Passenger", and a missing or
        // null isLeft becomes false. realScores and auditRequired stay null when absent. The
        // signature is an empty array unless signatureIncluded is true.
        val body = TripHttp.Body.UpdatePassenger(
            tripId, users.associate { user ->
                user.userId to TripHttp.RiderUpdateStatus(
                    userId = user.userId,
                    name = user.name ?: "Passenger",
                    // 1-based group index, 0 when the user is in no group
                    bound = grouping.indexOfFirst { it.contains(user.userId) } + 1,
                    audit = auditDone[user.userId] ?: 0,
                    auditReal = auditReal[user.userId] ?: 0,
                    realScores = realnessScores[user.userId],
                    auditRequired = auditRequired[user.userId],
                    distance = distances[user.userId] ?: 0f,
                    signature = if (signatureIncluded) user.signature else floatArrayOf(),
                    isLeft = isLeft[user.userId] ?: false,
                    hasMask = user.hasMask,
                )
            }
        )


        // retryWhen wraps only the call, so exceptions from UpdatePassengerMapper after it are not
        // retried.
        return provider
            .createRetrofit(baseUrl)
            .updatePassenger(endPoint, headers, body)
            .observeOn(Schedulers.io())
            .retryWhen(
                RxRetry(
                    retryCondition = UpdatePassengerRetry(provider),
                    identityTag = "updatePassengerCall"
                )
            )
            .map(
                UpdatePassengerMapper(baseUrl, endPoint)
            )
    }
}
