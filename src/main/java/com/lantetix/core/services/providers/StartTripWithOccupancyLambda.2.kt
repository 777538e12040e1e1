package com.lantetix.core.services.providers

import android.content.Context
import android.util.Log

import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.utils.RFConstant

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class StartTripWithOccupancyLambda(
	private val passengers: Map<RFUser, List<BioIdentityModel>>,
	private val userId: String,
	private val vehicle: VehicleInfo,
	private val startLocation: RFLocation,
	private val startAddress: String,
	private val startType: String,
	private val context: Context,
	private val auditReals: Map<String, Boolean>,
	private val companion: RFTripProvider.Companion)
	: Lambda(1), Function1<Boolean, ObservableSource<out RFTripProvider>> {

	/**
	 * The Boolean argument is not read; the trip is built from the constructor values only.
	 */
	override fun invoke(it: Boolean): ObservableSource<RFTripProvider> {
		/** Assemble RFUsers */
		val users = passengers.keys

		/** Assembling Partners Groups */
		val groups: ArrayList<HashSet<RFUser>> = ArrayList()
		users.forEach { outer ->
			var isGrouped = false
			for (group in groups) {
				for (inner in group) {
					val xDistance = 0
					if (xDistance > RFConstant.APP_CONFIG.faceGroupingThreshold) {
						group.add(outer)
						group.forEach { Log.d("RFTripProvider", "group: ${it.userId}") }
						isGrouped = true
						break
					}
					break
				}
				if (isGrouped) break
			}
			if (!isGrouped) groups.add(hashSetOf(outer))
		}
		// Groups with one member are dropped, so users never placed with another appear in no
		// partner group.
		val groupsFiltered = groups.filter { it.size > 1 }

		/** Converting the groups into userId sets */
		val partnersGroups = groupsFiltered.map { user -> user.map { it.userId }.toSet() }

		/** Assembling Users audit report, keyed by userId */
		val partnersReport = passengers.mapValues { (partner, bioIds) ->
			val _reals = bioIds.map { it.realness }.toFloatArray()
			// Each array holds one entry per sample in bioIds order, so equal indexes across the
			// arrays refer to the same sample.
			val _shadows = bioIds.map { it.laplacian }.toIntArray()
			val _luminosities = bioIds.map { it.centerLuminosity }.toFloatArray()
			val _centerMax= bioIds.map { it.facePercentage }.toFloatArray()
			// A user with no entry in auditReals counts as false.
			val adultReal = (auditReals[partner.userId] ?: false)
			val sign = partner.signature
			// Needs a strict majority of masked samples; a tie gives false, e.g. 2 masked of 4.
			val hasMask = bioIds.count { it.hasMask } > bioIds.count { !it.hasMask }
			AuditRecord(_reals, _shadows, _luminosities, _centerMax, adultReal, sign, hasMask)
		}.mapKeys { it.key.userId }

		/** Resetting state flags */
		RFConstant.polygonExited = false
		RFConstant.polygonEntered = false
		RFConstant.tripStartedOffline = false
		RFConstant.tripEndedOffline = false

		/** Processing the creation of the trip */
		val res = RFHttpsProvider.get().createTripCall(
			userId,
			vehicle,
			startLocation,
			startAddress,
			startType,
			users,
			partnersReport,
			partnersGroups,
			RFConstant.APP_CONFIG.sendSignature,
			context.applicationInfo.packageName.toString(),
			context
		).subscribeOn(Schedulers.io())

		// The mapper and the recovery get the same groups and report, so both paths work from
		// identical data.
		val transform = res.map(StartTripWithOccupancyMapper(companion, users, context, userId, vehicle, startLocation, startAddress, startType, partnersGroups, passengers, partnersReport))

		val recovery = StartTripWithOccupancyRecovery(users, context, userId, vehicle, startLocation, startAddress, startType, companion, partnersGroups, passengers, partnersReport)

		// This wraps the request and the mapper, so an error from either goes to the recovery.
		val onErrorResumeNext = transform.onErrorResumeNext(recovery)

		return onErrorResumeNext
	}
}
