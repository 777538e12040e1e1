/*
 * Builds the add-passenger request for one trip and sends it through a Retrofit client from
 * RFHttpsProvider, retrying through onNetworkRetry. Each user becomes a rider entry keyed by user
 * id, holding the audit figures from entryRecords and the index of the first bound set that
 * contains the user. The response status is checked before the data is emitted.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.utils.RxRetry

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class AddPassengerCallLambda(
    private val fullUrl: String,
    private val tripId: String,
    private val users: List<RFUser>,
    private val provider: RFHttpsProvider,
    private val signatureIncluded: Boolean,
    private val entryRecords: Map<String, AuditRecord>,
    private val bounds: List<Set<String>>
) : (Map<String, String>) -> ObservableSource<out TripHttp.Response.AddPassenger> {

    override fun invoke(headers: Map<String, String>): ObservableSource<out TripHttp.Response.AddPassenger> {
        // Splits at the last slash, so "a/b/c" gives base "a/b" and path "c".
        val baseUrl = fullUrl.substringBeforeLast('/')
        val path = fullUrl.substringAfterLast('/')
        val addPassengerBody = TripHttp.Body.AddPassenger(
            tripId,
            users
                .map {
                    val pair   = it.userId
                    // Index of the first bound set containing the user, or -1 if none does
                    var secIdx = -1
                    // The first match wins, so a user found in bounds[1] and bounds[2] gets 1.
                    for ((idx, b) in bounds.withIndex()) if (b.contains(it.userId)) { secIdx = idx; break }
                    pair to TripHttp.Body.RiderEntry(
                        it.userId,
                        it.name,
                        if (signatureIncluded) it.signature else floatArrayOf(),
                        if (entryRecords[it.userId]?.isReal != null && entryRecords[it.userId]?.isReal == true) 1 else 0,
                        entryRecords[it.userId]?.realness,
                        entryRecords[it.userId]?.laplacian,
                        entryRecords[it.userId]?.luminosity,
                        entryRecords[it.userId]?.facePercentage,
                        secIdx
                    )
                }.toMap()
        )
        return provider.createRetrofit(baseUrl)
            .addPassenger(path, headers, addPassengerBody)
            .observeOn(Schedulers.io())
            .retryWhen(RxRetry(provider::onNetworkRetry,  "addPassengerCall"))
            .map {
                if (it.code != 200) {
                    RFLog.reportError(baseUrl, path, it)
                    // A 2xx code other than 200 is logged but still yields data; 404 gives 404 /
                    // 100 = 4 and throws.
                    if (it.code / 100 != 2) throw Exception(it.message)
                }
                it.data
            }
    }
}
