/*
 * Recovers from a failed trip close by queuing the closing through
 * RFWorkerManager.appendTripClosing. The call passes the provider's track, occupancy, partner and
 * audit state, along with the captured location, address, unknown records and pending incentives.
 * If queuing succeeds, the handler clears the incentive-claim flags and emits (true, localized
 * offline message). If queuing itself throws, it re-emits the original close error rather than the
 * queuing error.
 */
package com.lantetix.core.services.providers

import android.content.Context
import android.location.Location

import com.lantetix.core.entities.geograph.RFIncentive
import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.services.RFWorkerManager
import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.ObservableSource

import kotlin.jvm.internal.Lambda

internal class CloseTripErrorLambda(
	private val context: Context,
	private val provider: RFTripProvider,
	private val currentLocation: Location,
	private val currentAddress: String,
	private val unknowns: List<AuditRecord>,
	private val pendingIncentives: Iterable<RFIncentive.ClaimResult>
): Lambda<ObservableSource<out Pair<Boolean, String>>>(1), Function1<Throwable, ObservableSource<out Pair<Boolean, String>>> {

	override fun invoke(tr: Throwable): ObservableSource<out Pair<Boolean, String>> {
		RFLog.d("RFTripProvider", "closeTripObservable tr: ${tr.message}")
		return try{

			RFLog.d("RFTripProvider", "closeTripObservable try appendTripClosing")
			// Set before appendTripClosing is called, so it stays true even if that call throws.
			RFConstant.tripEndedOffline = true
			RFWorkerManager.appendTripClosing(
					context,
					provider.tripId,
					currentLocation,
					currentAddress,
					provider.trackHolder.trackRecord,
					provider.totalOccupancy,
					provider.partners.values,
					provider.entryAuditRecord,
					provider.exitAuditRecord,
					provider.partnersAuditRequire,
					provider.similarityRecord,
					provider.partnersGrouping,
					provider.partnersDistance,
					unknowns,
					pendingIncentives,
					RFConstant.APP_CONFIG.sendSignature
			)
			// Reached only after appendTripClosing returns, so a failed queue leaves the claim
			// flags unchanged.
			RFConstant.isIncentiveClaimed = false
			RFConstant.lastClaimedIncentiveId = ""
			Observable.just(Pair(true, RFConstant.LANG.getText("trip_msg_trip_end_offline")))
		}
		catch (ioe: Throwable){
			RFLog.d("RFTripProvider", "catch - ioe.message: ${ioe.message} tr: ${tr.message}")
			Observable.error(tr)
		}
	}
}
