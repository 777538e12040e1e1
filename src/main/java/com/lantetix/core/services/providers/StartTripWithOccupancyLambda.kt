/*
 * Turns recognised passengers and their face-capture samples into a trip-creation request, then
 * into the active trip provider. StartTripWithOccupancyLambda groups the passengers, builds one
 * audit record per user, clears global polygon and offline flags, and sends createTripCall on the
 * io scheduler. On success, StartTripWithOccupancyMapper builds the rider map and request body,
 * saves the body as JSON, logs battery and power state, and installs a new RFTripProvider as the
 * global INSTANCE with status TRIP_ON_GOING. Any error, from the call or from the mapper, switches
 * the stream to OfflineTripFallback with the same inputs. Both stages share the partner grouping
 * through one Ref holder, and they also share global RFConstant state.
 */
package com.lantetix.core.services.providers

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import com.google.gson.Gson
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.entities.trip.AuditRecord
import com.lantetix.core.entities.trip.TripHttp
import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.entities.user.VehicleInfo
import com.lantetix.core.utils.EventTypes
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * One-argument function that takes a Boolean and returns the trip-start stream; the Boolean
 * argument is never read.
 */
internal class StartTripWithOccupancyLambda(
	private val passengers: Map<RFUser, List<BioIdentityModel>>,
	private val userId: String,
	private val vehicle: VehicleInfo?,
	private val startLocation: RFLocation,
	private val startAddress: String?,
	private val startType: String,
	private val context: Context,
	private val auditReals: Map<String, Boolean>,
	private val companion: RFTripProvider.Companion)
	: Lambda<ObservableSource<out RFTripProvider>>(1), Function1<Boolean, ObservableSource<out RFTripProvider>> {

	override fun invoke(it: Boolean): ObservableSource<RFTripProvider> {
		/** Assemble RFUsers */
		val users = passengers.keys

		/** Assembling Partners Groups */
		val groups: ArrayList<HashSet<RFUser>> = ArrayList()
		// Users are placed in groups in the iteration order of the passenger map's key set.
		users.forEach { outer ->
			var isGrouped = false
			for (group in groups) {
				for (inner in group) {
					val xDistance = 0
					// The test compares a fixed 0 with faceGroupingThreshold, so only that setting
					// decides the result: with a threshold of -1, users A, B and C all end up in
					// A's group; with 0 or more, each user gets a group of their own.
					if (xDistance > RFConstant.APP_CONFIG.faceGroupingThreshold) {
						group.add(outer)
						group.forEach { Log.d("RFTripProvider", "group: ${it.userId}") }
						isGrouped = true
						break
					}
					// This break ends the inner loop after one pass, so each user is tested only
					// against the first member of each existing group.
					break
				}
				if (isGrouped) break
			}
			if (!isGrouped) groups.add(hashSetOf(outer))
		}
		// Single-member groups are dropped; with three ungrouped users, partnersGroups becomes an
		// empty list.
		val groupsFiltered = groups.filter { it.size > 1 }

		/** Converting the groups into userId sets */
		val partnersGroups = groupsFiltered.map { user -> user.map { it.userId }.toSet() }

		/** Assembling Users audit report, keyed by userId */
		val partnersReport = passengers.mapValues { (partner, bioIds) ->
			val _reals = bioIds.map { it.realness }.toFloatArray()
			val _shadows = bioIds.map { it.laplacian }.toIntArray()
			val _luminosities = bioIds.map { it.centerLuminosity }.toFloatArray()
			val _centerMax= bioIds.map { it.facePercentage }.toFloatArray()
			// A user with no entry in auditReals counts as not real.
			val adultReal = (auditReals[partner.userId] ?: false)
			val sign = partner.signature
			// A mask needs a strict majority of samples: 2 masked out of 4 gives false.
			val hasMask = bioIds.count { it.hasMask } > bioIds.count { !it.hasMask }
			AuditRecord(_reals, _shadows, _luminosities, _centerMax, adultReal, sign, hasMask)
		}.mapKeys { it.key.userId }

		/** Resetting state flags */
		RFConstant.isPolygonExited = false
		RFConstant.isPolygonEntered = false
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

		val grouping = Ref.ObjectRef<List<Set<String>>>().also { it.element = partnersGroups }
		// On success the response goes through the mapper, which receives the same grouping holder
		// and audit map that the fallback receives.
		val transform = res.map(StartTripWithOccupancyMapper(companion, users, context, userId, vehicle, startLocation, startAddress, startType, grouping, passengers, partnersReport))

		val recovery = OfflineTripFallback(users, context, userId, vehicle, startLocation, startAddress, startType, companion, grouping, passengers, partnersReport)

		// RxJava sends errors from the network call and exceptions thrown inside the mapper to the
		// fallback.
		val onErrorResumeNext = transform.onErrorResumeNext(recovery)

		return onErrorResumeNext
	}
}

/**
 * Maps a successful create-trip response to a configured RFTripProvider. As side effects it writes
 * global RFConstant fields, writes a file and logs.
 */
internal class StartTripWithOccupancyMapper(private val companion: RFTripProvider.Companion,
                                         private val users: Set<RFUser>,
                                         private val context: Context,
                                         private val userId: String,
                                         private val vehicle: VehicleInfo?,
                                         private val startLocation: RFLocation,
                                         private val startAddress: String?,
                                         private val startType: String,
                                         val grouping: Ref.ObjectRef<List<Set<String>>>,
                                         private val passengers: Map<RFUser, List<BioIdentityModel>>,
                                         private val auditStatus: Map<String, AuditRecord>):((TripHttp.Response.CreateTrip) -> RFTripProvider){

    override operator fun invoke(it: TripHttp.Response.CreateTrip): RFTripProvider {
        RFLog.d(companion.javaClass.simpleName, "trip created: ${it.tripId}")
        RFLog.d(companion.javaClass.simpleName, "audit: ${it.audit}")

        // bound is the user's group index plus one, so a user in group 0 gets 1 and an ungrouped
        // user gets 0.
        val riders: Map<String, TripHttp.Body.RiderEntry> = users.map { user ->

            var idx = -1
            for ((i, group) in grouping.element.withIndex()) {
                if (group.contains(user.userId)) {
                    idx = i // index of the group
                    break
                }
            }

            user.userId to TripHttp.Body.RiderEntry(
                userId = user.userId,
                name = user.name,
                signature = if (RFConstant.APP_CONFIG.sendSignature) user.signature else floatArrayOf(),
                auditReal = if (auditStatus[user.userId]?.isReal == true) 1 else 0,
                realScores = auditStatus[user.userId]?.realness,
                laplacians = auditStatus[user.userId]?.laplacian,
                luminosities = auditStatus[user.userId]?.luminosity,
                facePercentages = auditStatus[user.userId]?.facePercentage,
                bound = idx + 1
                ) }.toMap()

        // Takes auditRequired from the first response rider only; if the response has no riders,
        // first() throws and the stream moves to the fallback.
        RFConstant.auditRequiredValue = it.riders.values.first().auditRequired

        val appVersion = "${RFConstant.APP_VERSION_NAME} (${RFConstant.APP_VERSION_CODE})"

        // If any .closingtrip file exists, the body asks the server to force a new trip; a missing
        // directory or a null listing gives false.
        val pendingExists = context.filesDir?.subDir("rf_pendings")
            ?.listFiles { _, name -> name.endsWith(".closingtrip") }
            ?.isNotEmpty() ?: false

        val trip = TripHttp.Body.CreateTrip(
            region = RFConstant.REGION,
            ownerId = userId,
            isAdHocTrip = RFConstant.isAdHocTrip,
            vehiclePlate = vehicle?.plateCombined ?: "",
            transponderId = vehicle?.transponderId ?: "x",
            riders = riders,
            startLocation = doubleArrayOf(startLocation.latitude, startLocation.longitude),
            startAddress = startAddress ?: "x",
            startType = startType,
            passengerCameraDwellTime = RFConstant.cameraOpenTime,
            ambientLightVerify = RFConstant.ambientLight,
            appLoadTime = if (RFConstant.startupTime / 1000f > 300f) {
                // Startup times above 300 s are reported as 0: 400000 ms sends 0, while 12500 ms
                // sends 12.5.
                0f
            } else {
                RFConstant.startupTime / 1000f
            },
            bundleId = context.applicationInfo.packageName.toString(),
            entryAuditFailAnswerId = if(RFConstant.entryAuditFailAnswerStatus) RFConstant.entryAuditFailAnswerId else null,
            appVersion = appVersion,
            vehicleId = RFConstant.preferredVehicleId,
            forceCreateNewTrip = pendingExists,
            startTimeFromEpoch = System.currentTimeMillis()
        )

        val createTripJson = Gson().toJson(trip)
        // The request body is saved under the name "<tripId>.created", after it has been built
        // with this startupTime and before startupTime is cleared.
        RFTripProvider.saveCreateTripJson(context, "${it.tripId}.created", createTripJson)

        // reset the number after used
        RFConstant.startupTime = 0

        // calculate battery
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
        val batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        // Charging status
        val chargingStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // registerReceiver with a null receiver returns the last sticky battery intent; if there
        // is none, plugged is -1 and isCharging is false.
        val plugged = chargingStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        val isCharging = chargingStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)?.let {
            it == BatteryManager.BATTERY_STATUS_CHARGING || it == BatteryManager.BATTERY_STATUS_FULL
        } ?: false

        // Temperature
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus: Intent? = context.registerReceiver(null, filter)

        // If no sticky intent is returned, the !! throws, the whole mapping fails and the fallback
        // runs; a reading of 315 gives 31.5.
        val tempInCelsius = batteryStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)!!.let {
            it / 10f // Temperature is in tenths of a degree Celsius
        }

        //-- log the data
        RFLog.d("RFTripProvider", "Battery Capacity: ${batteryLevel}%")
        RFLog.d("RFTripProvider", "Charging: $isCharging ($plugged)")
        RFLog.d("RFTripProvider", "Temperature: ${tempInCelsius}°c")

        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        RFLog.d("RFTripProvider", "Power Saver Mode: ${powerManager.isPowerSaveMode}")
        RFLog.d("RFTripProvider", "isIgnoringBatteryOptimizations: ${powerManager.isIgnoringBatteryOptimizations(context.packageName)}")

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        if (Build.VERSION.SDK_INT >= 28) {
            // isBackgroundRestricted exists only from API 28, which is why the SDK check is
            // needed.
            RFLog.d("RFTripProvider", "Background Restricted: ${activityManager!!.isBackgroundRestricted}")
        }

        val provider = RFTripProvider(
            context,
            it.tripId,
            vehicle?.plateCombined,
            vehicle?.transponderId
        )
        provider.startType = startType
        provider.startLocation = startLocation
        provider.currentLocation = startLocation
        provider.startTime = it.startTime
        provider.tripAuditReq = it.audit

        // The new provider becomes the process-wide trip instance before its collections are
        // filled.
        RFTripProvider.INSTANCE = provider

        // Groups response rider ids by the bound the server returned: riders a:1, b:1, c:0 give
        // {1:{a,b}, 0:{c}}.
        val boundMap: Map<Int, Set<String>> = it.riders.toList()
            .groupBy { pair -> pair.second.bound }
            .mapValues { entry -> entry.value.map { it.first }.toHashSet() }

        // Bound 0 marks riders with no group, so only real partner groups, {1:{a,b}} in this
        // example, go into partnersGrouping.
        val oMap = boundMap.filterKeys { b -> b != 0 }

        // every rider ends up in the second list
        val newBoundMap: Pair<List<Pair<String, TripHttp.RiderStatus>>, List<Pair<String, TripHttp.RiderStatus>>> =
            it.riders.toList().partition { _ -> false }

        for (rider in newBoundMap.second) {
            Log.d("RFTripProvider", "server response bound: ${rider.second.bound} for user : ${rider.second.userId} name: ${rider.second.name}")
        }

        // assumes the group to adjust is the one at index 0
        if (grouping.element.isNotEmpty()) {
            // For each rider the server left without a group, that user is removed from the first
            // group and grouping.element is replaced by a list holding only that reduced set, so
            // any groups after index 0 are dropped.
            for (rider in newBoundMap.second) {
                if (rider.second.bound == 0) {
                    val zeroUserId = rider.second.userId
                    val originalMap = grouping.element[0]
                    val xdata = originalMap.toMutableList()
                    xdata.remove(zeroUserId)
                    val originalSet = xdata.toSet()
                    grouping.element = listOf(originalSet)
                }
            }
        }

        // Active passengers and partners come from the local passenger map; partner grouping comes
        // from the server's bounds, and audit requirements are keyed by the response's rider keys.
        provider.activePassengers.addAll(passengers.map { p -> p.key.userId })
        provider.partners.putAll(passengers.map { p -> p.key.userId to p.key })
        provider.partnersGrouping.addAll(oMap.values)
        provider.partnersAuditRequire.putAll(it.riders.map { p -> p.key to p.value.auditRequired })
        provider.entryAuditRecord.putAll(auditStatus.map { p -> p.key to p.value })
        provider.updateLocation(startLocation)

        // The status is set before the event is pushed, so subscribers that read STATUS see
        // TRIP_ON_GOING.
        RFTripProvider.STATUS = EventTypes.TRIP_ON_GOING
        RFTripProvider.subject.push(EventTypes.TRIP_ON_GOING)
        RFConstant.passengerCameraDwellTime = 0
        return provider
    }
}
