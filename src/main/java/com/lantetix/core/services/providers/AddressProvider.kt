/*
 * Converts between coordinates and street addresses with the Android Geocoder, wrapping each
 * lookup in an RxJava Observable. For a reverse lookup, the public string methods call the private
 * latLngToAddress, which emits the first Address found and can retry while no result exists; the
 * public method then joins that address's lines into one string. For a forward lookup,
 * addressToLatLng turns an address into a LatLng. Autocomplete requests share one lazily created
 * session token held in this object.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.UUID
import java.util.concurrent.TimeUnit

object AddressProvider {

    private const val REQUEST_INTERVAL = 15000L

    private var lastRequestTime = Long.MIN_VALUE

    private val autoCompleteSubject by lazy {
        PublishSubject.create<String>()
    }
    private var autoCompleteToken: AutocompleteSessionToken? = null
    /**
     * Creates the token on first access and returns that same instance afterwards, so every
     * autocomplete request made here uses one session.
     */
    private val getAutoCompleteToken: AutocompleteSessionToken
        get() {
            if (autoCompleteToken == null) autoCompleteToken = AutocompleteSessionToken.newInstance()
            return autoCompleteToken!!
        }

    fun latLngToAddressString(context: Context, location: Location, isRequired: Boolean = false): Observable<String> =
        latLngToAddressString(context, location.latitude, location.longitude, isRequired)

    fun latLngToAddressString(
        context: Context, latitude: Double, longitude: Double, isRequired: Boolean = false
    ): Observable<String> {
        // Only the joining step moves to the io scheduler, because no subscribeOn is set here. Any
        // error, including a lookup that was never retried, is replaced by the item "X".
        return latLngToAddress(context, latitude, longitude, isRequired).observeOn(Schedulers.io())
            .map {
                StringBuffer().run {
                    (0..it.maxAddressLineIndex).forEach { i ->
                        append(it.getAddressLine(i)).append("\n")
                    }
                    this.toString().removeSuffix("\n")
                }
            }.onErrorReturnItem("X")
    }

    /**
     * Emits one LatLng and completes, or fails with DataDoNotExistException when the first match
     * lacks a latitude or longitude.
     */
    fun addressToLatLng(context: Context, address: String): Observable<LatLng> = Observable.create {
        val geoCoder = Geocoder(context, RFConstant.LOCALE)

        try {
            if (!Geocoder.isPresent()) throw DataDoNotExistException("Geocoder Do Not Exist")
            // On API 33 and above, the listener overload signals the emitter from its callback.
            // Older versions use the blocking overload inline.
            if (Build.VERSION.SDK_INT >= 33) geoCoder.getFromLocationName(address, 1) { addresses ->
                addresses.firstOrNull()?.takeIf { it.hasLatitude() && it.hasLongitude() }?.let {
                    LatLng(it.latitude, it.longitude)
                }?.run { it.onNext(this); it.onComplete() } ?: it.onError(DataDoNotExistException())
            }
            else geoCoder.getFromLocationName(address, 1)?.firstOrNull()?.takeIf { it.hasLatitude() && it.hasLongitude() }?.let {
                LatLng(it.latitude, it.longitude)
            }?.run { it.onNext(this); it.onComplete() } ?: throw DataDoNotExistException()
        } catch (e: Throwable) {
            // Every throw lands here as onError, including the not-found case on the older path.
            it.onError(e)
        }
    }

    fun startAutoInput(context: Context, identifier: UUID, part: String): Observable<String> {

        val token = getAutoCompleteToken

        // Limits predictions to geocode results in the US.
        val builder = FindAutocompletePredictionsRequest.builder().setCountry("US").setSessionToken(token)
            .setTypeFilter(TypeFilter.GEOCODE).setQuery(part)

        val placesClient = Places.createClient(context)

        placesClient.findAutocompletePredictions(builder.build()).addOnSuccessListener { response ->
            response.autocompletePredictions.firstOrNull()
        }.addOnFailureListener {

        }
        throw NotImplementedError()
    }

    /**
     * Same lookup as the overload below, but the coordinates are read from an RFLocation.
     */
    private fun latLngToAddress(context: Context, location: RFLocation, isRequired: Boolean) =
        Observable.create<Address> {
            val geoCoder = Geocoder(context, RFConstant.LOCALE)
            try {
                if (!Geocoder.isPresent()) throw DataDoNotExistException("Geocoder Do Not Exist")
                geoCoder.getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull()?.run { it.onNext(this); it.onComplete() }
                    ?: run { it.onError(DataDoNotExistException()) }
            } catch (e: Throwable) {
                it.onError(e)
            }
        }.retryWhen {
            it.flatMap { err ->
                if (err is DataDoNotExistException && isRequired) Observable.just(true) else Observable.error(err)
            }.delay(2, TimeUnit.SECONDS)
        }

    private fun latLngToAddress(
        context: Context, latitude: Double, longitude: Double, isRequired: Boolean
    ) = Observable.create<Address> {
        val geoCoder = Geocoder(
            context, RFConstant.LOCALE
        )
        try {
            if (!Geocoder.isPresent()) throw DataDoNotExistException("Geocoder Do Not Exist")
            // Asks for at most one result. An empty or null list becomes DataDoNotExistException.
            geoCoder.getFromLocation(latitude, longitude, 1)
                ?.firstOrNull()?.run { it.onNext(this); it.onComplete() }
                ?: run { it.onError(DataDoNotExistException()) }
        } catch (e: Throwable) {
            it.onError(e)
        }
    }.retryWhen {
        // With isRequired true, an empty result or a missing Geocoder keeps retrying at 2s, 4s, 6s
        // and so on, with no cap.
        it.flatMap { err ->
            if (err is DataDoNotExistException && isRequired) Observable.just(true) else Observable.error(err)
        }.delay(2, TimeUnit.SECONDS)
    }
}
