package com.lantetix.core.entities.geograph

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.lantetix.core.R
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.internal.UnscaledImages
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFLog
import com.lantetix.core.utils.RFConstant
import com.lantetix.core.utils.subDir
import com.lantetix.core.utils.subFile
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FilenameFilter
import java.util.Date
import java.util.Vector
import kotlin.jvm.JvmStatic

/**
 * Class that represents the incentive entity in the SDK.
 */
class RFIncentive
/**
 * private constructor used by the Builder
 */
private constructor(
    /**
     * unique string ID of the incentive
     */
    val id: String,
    /**
     * type of the incentive, see TYPE_ constants for valid values
     */
    val type: Int,
    /**
     * list of icon urls of different resolution, used to download the incentive icon
     * @see RFIncentive.downloadIcon
     */
    val iconUrls: UnscaledImages?,
    /**
     * the direction of the incentive, e.g. N, S, or "X" if valid for all directions
     */
    val direction: String,
    /**
     * Distance threshold to trigger an entry event
     */
    val entryDistance: Float,
    /**
     * Distance threshold to trigger an exit event
     */
    val exitDistance: Float,
    /**
     * The code of the provider of the incentive
     */
    val providerCode: String,
    /**
     * The name of the provider of this incentive
     */
    val providerName: String,
    /**
     * The name of the incentive
     */
    val name: String,
    /**
     * The list of offers provided by this incentive
     */
    val offers: List<Offer>,
    /**
     * The list of displayable points used for UI
     * @see RFIncentive.getDisplayLatLng
     */
    val displayPoints: List<DisplayPoint>,
    /**
     * @see inMessagePolygon
     */
    val messagePolygon: List<DisplayPoint>,
    /**
     * list of gantry markers to displayed on the route if it exists.
     */
    val gantryMarkers: List<RFIncentiveHttp.IncentiveHttp.GantryMarker>? = null,
    /**
     * local reject message to display if the incentive is rejected locally
     */
    val localRejectMsg: String,

    /**
     * whether this incentive is an ad hoc incentive
     */
    val adhocEnabled: Boolean,

    val triggerBounds: List<List<LatLng>>

) {

    /**
     * Builder used to create incentive objects
     * @see create
     */
    class Builder(private val id: String, private val type: Int) {
        private var providerCode: String? = null
        private var providerName: String? = null
        private var name: String? = null
        private var icons: UnscaledImages? = null
        private var offers = emptyList<Offer>()
        private var direction = "X"
        private var displayPoints: List<DisplayPoint>? = null
        private var notifyPoints = emptyList<DisplayPoint>()
        /**
         * Double.MIN_VALUE is the smallest positive double, not the most negative. Together with
         * radius -1, it marks that no trigger point is set.
         */
        private var latitude = Double.MIN_VALUE
        private var longitude = Double.MIN_VALUE
        private var radius = -1f
        private var address = ""
        private var submitProviderInfo = false
        private var triggerPolygons = emptyList<List<LatLng>>()
        private var entryDistance = 0f
        private var exitDistance = 0f
        private var adhocEnabled = false
        private var gantryMarkers: List<RFIncentiveHttp.IncentiveHttp.GantryMarker>? = null
        private var outerPolygons = emptyList<List<LatLng>>()
        private var innerPolygons = emptyList<List<LatLng>>()
        /**
         * The default reject text is looked up once, when the Builder is constructed.
         */
        private var localRejectMsg: String = RFConstant.LANG.getText("provider_incentive_reject_general")

        /**
         * Sets the incentive provider info. Mandatory for every incentive
         * @param providerCode the code of the provider
         * @param providerName the name of the provider, if not set the name of the provider will be the same as the code
         */
        fun setProvider(providerCode: String, providerName: String = providerCode): Builder {
            // providerName defaults to the provider code.
            this.providerCode = providerCode
            this.providerName = providerName
            return this
        }

        /**
         * sets the name of the incentive. if not set, the name will be "Reward"
         */
        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        /**
         * Sets the icon urls used to download the incentive icon. If null, the default marker icon is used
         */
        fun setIcons(unscaledIcons: UnscaledImages?): Builder {
            icons = unscaledIcons
            return this
        }

        /**
         * Sets the offers for this incentives
         * @param offers list of offers that the user can choose from
         */
        fun setOffers(offers: List<Offer>): Builder {
            this.offers = offers
            return this
        }

        /***
         * sets the direction of the approach to the incentive. Set this value to X to make it valid for all directions
         * @param direction - the direction of the incentive, e.g. N, S, or "X" if valid for all directions
         */
        fun setDirection(direction: String): Builder {
            // Upper-casing makes "x" equal to the "X" checked in isInClaimRange. Location
            // directions are compared as they are.
            this.direction = direction.uppercase()
            return this
        }

        /**
         * Sets the list of displayable points used for UI
         * @see getDisplayLatLng
         * @param displayPoints list of points representing this geo point
         */
        fun setDisplayPoints(displayPoints: List<DisplayPoint>): Builder {
            this.displayPoints = displayPoints
            return this
        }

        /**
         * Sets the list of displayable points that should trigger the in message display
         * @see inMessagePolygon
         * @param notifyPoints list of points whose polygons trigger the message display when the user enters them
         */
        fun setNotifyPoints(notifyPoints: List<DisplayPoint>): Builder {
            this.notifyPoints = notifyPoints
            return this
        }

        /**
         * triggers the incentives and defines when it may be claimed. Mandatory for all incentives
         * @param latitude location of the claim point
         * @param longitude  location of the claim point
         * @param radius distance from the position to validate the user location to be able to claim the incentive
         */
        fun setTriggerPoint(latitude: Double, longitude: Double, radius: Float, address: String = ""): Builder {
            this.latitude = latitude
            this.longitude = longitude
            this.radius = radius
            this.address = address
            triggerPolygons = emptyList()
            return this
        }


        /**
         * triggers the incentives and defines when it may be claimed. Mandatory for all incentives
         * @param triggerPolygon list of points of the polygon that represents the claim area
         */
        fun setTriggerPolygon(triggerPolygon: List<LatLng>): Builder {
            return setTriggerPolygons(listOf(triggerPolygon))
        }

        /**
         * triggers the incentives and defines when it may be claimed. Mandatory for all incentives
         * @param triggerPolygons list of points of the polygons that represents the claim area
         */
        fun setTriggerPolygons(triggerPolygons: List<List<LatLng>>): Builder {
            this.triggerPolygons = triggerPolygons
            latitude = Double.MIN_VALUE
            longitude = Double.MIN_VALUE
            radius  = -1f
            address = ""
            return this
        }

        /**
         * Sets the submit provider info flag of the incentive.
         */
        fun setSubmitProviderInfo(submitProviderInfo: Boolean): Builder {
            this.submitProviderInfo = submitProviderInfo
            return this
        }

        fun setEntryDistance(distance: Float): Builder {
            this.entryDistance = distance
            return this
        }

        fun setExitDistance(distance: Float): Builder {
            this.exitDistance = distance
            return this
        }

        fun setAdhocEnabled(adhocEnabled: Boolean): Builder {
            this.adhocEnabled = adhocEnabled
            return this
        }

        /**
         * list of gantry markers to displayed on the route if it exists.
         */
        fun setGantries(gantryList: List<RFIncentiveHttp.IncentiveHttp.GantryMarker>?): Builder {
            this.gantryMarkers = gantryList
            return this
        }

        /**
         * outer polygon of the geo point, this is used to determine whether user is qualified to get the offer or not.
         */
        fun setOuterPolygon(outerPolygon: List<LatLng>): Builder {
            return setOuterPolygons(listOf(outerPolygon))
        }

        /**
         * outer polygon of the geo point, this is used to determine whether user is qualified to get the offer or not.
         */
        fun setOuterPolygons(outerPolygons: List<List<LatLng>>): Builder {
            this.outerPolygons = outerPolygons
            return this
        }

        /**
         * inner polygon of the geo point, this is used to determine whether user is qualified to get the offer or not
         */
        fun setInnerPolygon(innerPolygon: List<LatLng>): Builder {
            return setInnerPolygons(listOf(innerPolygon))
        }

        /**
         * inner polygon of the geo point, this is used to determine whether user is qualified to get the offer or not
         */
        fun setInnerPolygons(innerPolygons: List<List<LatLng>>): Builder {
            this.innerPolygons = innerPolygons
            return this
        }

        /**
         * Sets the local reject message for the incentive
         * @param rejectMsg the localized reject message to be displayed to the user when this incentive is rejected locally. Blank messages are ignored
         */
        fun setLocalReject(rejectMsg: String): Builder {
            // A blank message keeps the localized default.
            if (rejectMsg.isNotBlank()) {
                localRejectMsg = rejectMsg
            }
            return this
        }


        /**
         * Creates the incentives. The required parameters are: the type (.ctor), the provider of the incentive (.setProvider), the point and claim radius (.setTriggerPoint)
         * or the trigger polygons (.setTriggerPolygons). All other parameters are optional
         */
        fun create(): RFIncentive {
            val triggerQualifier: RangeQualifier
            // Trigger polygons win over the radius. setTriggerPoint clears the polygons and
            // setTriggerPolygons resets the radius to -1, so whichever of the two was called last
            // decides.
            if (triggerPolygons.isNotEmpty()) {
                triggerQualifier = PolygonQualifier(triggerPolygons, emptyList(), emptyList())
            } else if (radius > 0) {
                triggerQualifier = RadiusQualifier(latitude, longitude, radius)
            } else {
                // Thrown when there are no trigger polygons and the radius is not above zero. This
                // covers setTriggerPoint with radius 0 and the case where no trigger was set at
                // all.
                throw Exception()
            }

            val innerQualifier = if (innerPolygons.isNotEmpty()) PolygonQualifier(innerPolygons, emptyList(), emptyList()) else null
            val outerQualifier = if (outerPolygons.isNotEmpty()) PolygonQualifier(outerPolygons, emptyList(), emptyList()) else null

            // When display points were never set, one point is built from the trigger position and
            // address. With polygon triggers, this position holds the Double.MIN_VALUE values set
            // by setTriggerPolygons.
            val displayPoints: List<DisplayPoint> = if (displayPoints == null)
                listOf(DisplayPoint(this.id, address, LatLng(latitude, longitude), emptyList()))
            else this.displayPoints ?: emptyList()


            val incentive = RFIncentive(
                id,
                this.type,
                icons,
                direction,
                entryDistance,
                exitDistance,
                providerCode!!,
                providerName!!,
                name ?: "Reward",
                offers,
                displayPoints,
                notifyPoints,
                gantryMarkers,
                localRejectMsg,
                adhocEnabled,
                triggerPolygons
            )
            incentive.submitProviderInfo = submitProviderInfo
            // Builder-created incentives never get a notify qualifier, so hasNotifyInfo returns
            // false and getNotifyInfo returns null for them.
            incentive.notifyQualifier = null
            incentive.triggerQualifier = triggerQualifier
            incentive.innerQualifier = innerQualifier
            incentive.outerQualifier = outerQualifier
            return incentive
        }

    }

    // Set by downloadIcon. Readers check isInitialized before use.
    internal lateinit var icon: Bitmap
    private var isIconDownloading: Boolean = false
    private var notifyQualifier: RangeQualifier? = null
    private var triggerQualifier: RangeQualifier? = null
    private var innerQualifier: RangeQualifier? = null
    private var outerQualifier: RangeQualifier? = null
    private var submitProviderInfo = false

    // Vector makes single add and remove calls synchronized.
    internal val iconEmitters: MutableList<Emitter<Bitmap>> = Vector()

    /**
     * current status of the incentive in relation to the current route
     */
    enum class Status (val mask: Int) {
        REJECTED(-3),
        UNQUALIFY(-1),
        PENDING(0),
        ELIGIBLE(1),
        GRANTED(3),
    }

    /**
     * Represent a point of the geo point that can be displayed on a map view
     * @property id identifies the display point
     * @property address representation of the address of the geo point
     * @property position latlng representation of the position of the point
     */
    class DisplayPoint(val id: String, val address: String, val position: LatLng, val polygon: List<LatLng>) {
        /**
         * Equality uses only id and position. Points that differ only in address or polygon are
         * equal, and hashCode follows the same two fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false

            other as DisplayPoint

            if (id != other.id) return false
            if (position != other.position) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + position.hashCode()
            return result
        }
    }

    /**
     * Represents an offer that's available in the incentive
     * @property id identifier of the offer
     * @property banner banner of the offer
     * @property desc description of the offer
     * @property occReq number of occurrence required to be eligible for the offer
     * @property successMsg message that will be showed in a popup upon success of claim process
     * @property failedMsg message that will be showed in a popup upon failure of claim process
     * @property offlineClaimedMsg message to display when the offer has been claimed offline
     * @property offlineEnabled Indicates if the offer can be claimed offline
     */
    class Offer(
        val id: String,
        val banner: String,
        val desc: String,
        val occReq: Int,
        val successMsg: String?,
        val failedMsg: String?,
        val offlineEnabled: Boolean,
        val offlineClaimedMsg: String?)

    /**
     * instance of a claim that has been performed. Used for reporting to user the result of a claim process
     * @property offer offer descriptor of the offer that the user chose, Null if user did not choose any offer or failed in the claim process
     */
    class ClaimResult(
        /**
         * id of the incentive
         */
        val incentiveId: String,
        /**
         * name of the incentive
         */
        val incentiveName: String,
        val offer: Offer?,
        /**
         * whether the offer has been claimed successfully.
         */
        val isGranted: Boolean,
        /**
         * message returned by the server for the claim
         * @see Offer
         */
        val serverMsg: String,
        val time: Date,
        /**
         * this must be the point of the incentive
         */
        val triggerPoint: RFGeoPoint
    )

    /**
     * checks whether an incentive is equal to another, by ID
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as RFIncentive

        /**
         * Incentives are equal when their ids match, whatever their other fields hold.
         */
        if (this.id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * get the google maps icon for a particular status
     * @param status status of the incentive
     * @return the bitmap to be used to represent an incentive
     */
    fun getGMapIcon(status: Status, context: Context): BitmapDescriptor {
        // A new bitmap is decoded on every call, and nothing is cached.
        val bm = getResource(type, status, context)
        return BitmapDescriptorFactory.fromBitmap(bm)
    }

    /**
     * Gets an observable that will emit the icon of the marker. During the download, will emit default icon resource of the marker; if the download
     * fails, the default icon is emitted again. If icon was previously downloaded, will emit the icon only once.
     * @param context activity context necessary for local resource retrieving
     * @return emitter that will emit bitmap so that it can be used
     */
    fun getIconObservable(context: Context): Observable<Bitmap> {
        // Once an icon is set, subscribers get only that icon and the stream completes.
        if (::icon.isInitialized) {
            return Observable.just(icon)
        }
        synchronized(iconEmitters) {
            downloadIcon(context)
            // The emitter is registered when a subscriber subscribes, not when this method runs.
            // It first receives the bundled default icon.
            return Observable.create {
                synchronized(iconEmitters) {
                    if (::icon.isInitialized) {
                        it.onNext(icon)
                        it.onComplete()
                    } else {
                        iconEmitters.add(it)
                        it.onNext(BitmapFactory.decodeResource(context.resources, getDefaultResourceId(type)))
                    }
                }
            }
        }
    }

    /**
     * Get the list of points that should be displayed on the map.
     * @param location the current location of the user
     * @return list of points
     * @note for parking incentives within the trigger range, will return the positions of all message polygon points. for all else will only return
     * the display point nearest to the location
     */
    fun getDisplayLatLng(location: Location): List<LatLng> {
        // Parking incentives inside the trigger range show every message polygon point. Otherwise
        // only the display point nearest the location is returned, and the list is empty when
        // there are no display points.
        return if (type == TYPE_PARKING && triggerQualifier != null && triggerQualifier!!.isInRange(location.latitude, location.longitude)) {
            messagePolygon.map { it.position }
        } else {
            val pm = displayPoints.map { it.position }
            val p = pm.minByOrNull { location.distanceTo(it.latitude, it.longitude) }
            p?.let { listOf(p) } ?: listOf()
        }
    }

    /**
     * Checks if user is anywhere in the claim range
     * @param location the location to check for in the claim range
     * @return true is the user location is in the range to claim, false otherwise
     */
    fun isInClaimRange(location: RFLocation): Boolean {
        // The direction matches when the incentive is "X" or when either direction string contains
        // the other. Incentive "N" matches a location heading "NE", and incentive "NE" matches a
        // location heading "N".
        val sat = direction == "X" || location.direction.contains(direction) || direction.contains(location.direction)
        // A missing trigger qualifier counts as out of range.
        val inRange = triggerQualifier?.isInRange(location.latitude, location.longitude) ?: false
        return sat && inRange
    }

    /**
     * Checks if user is in triggerPolygon
     * @param location the location to check for in the claim range
     * @return true is the user location is in the range of triggerPolygon
     */
    fun isInTriggerPolygon(location: RFLocation): Boolean {
        // Only HOV incentives can report true. Every other type returns false even inside the
        // trigger range.
        return type == TYPE_HOV && isInClaimRange(location)
    }

    /**
     * Checks if lat lon is in claim range
     * @param lat latitude of the location
     * @param lon longitude of the location
     * @return true is the lat lon is in the range to claim, false otherwise
     */
    fun isLatLonInClaimRange(lat: Double, lon: Double): Boolean {
        return triggerQualifier?.isInRange(lat, lon) ?: false
    }

    /**
     * Checks if lat lon is in triggerPolygon
     * @param lat latitude of the location
     * @param lon longitude of the location
     * @return true is the lat lon is in the range of triggerPolygon
     */
    fun isLatLonInTriggerPolygon(lat: Double, lon: Double): Boolean {
        // Only HOV incentives can report true here.
        return type == TYPE_HOV && isLatLonInClaimRange(lat, lon)
    }

    /**
     * Finds out if user is qualified or not. If the location is within the outer polygons, the user is not qualified.
     * If the inner polygons are set, the user is qualified only when the location is within them
     * @param latitude location of user.
     * @param longitude location of user.
     * @return true/false on whether user is qualified or not
     */
    fun isRestrictionQualified(latitude: Double, longitude: Double): Boolean {
       // The location fails when it is inside any outer polygon. When inner polygons exist, it
       // also fails when it is outside all of them. With no inner or outer polygons the result is
       // always true.
       return outerQualifier?.isInRange(latitude, longitude) != true && innerQualifier?.isInRange(latitude, longitude) != false
    }

    /**
     * Given the location of user, finds the first message polygon point whose polygon contains the location.
     * @return id of that display point if the location is within its polygon otherwise null
     * @see DisplayPoint
     */
    fun inMessagePolygon(location: Location): String? {
        return if (messagePolygon.any { PolyUtil.containsLocation(LatLng(location.latitude, location.longitude), it.polygon, true) })
            // Returns the id of the first message point whose polygon contains the location.
            messagePolygon.firstOrNull { PolyUtil.containsLocation(LatLng(location.latitude, location.longitude), it.polygon, true) }?.id
        else
            null
    }

    fun hasNotifyInfo(): Boolean = notifyQualifier != null

    fun getNotifyInfo(location: RFLocation): Pair<String, String>? {
        return notifyQualifier?.isInRangeWithInfo(location.latitude, location.longitude)
    }

    /**
     * Downloads the icon for the incentive, and calls each of the emitters. Will not download again once a download has been started.
     * @param context activity context necessary for local resource retrieving
     * @param callback optional callback notified of the download progress and result
     */
    @Synchronized
    fun downloadIcon(context: Context, callback: LanteTixCallback.Process<Bitmap>? = null) {

        // The download starts at most once per instance. Later calls return at once, and their
        // callback is not invoked.
        if (isIconDownloading)
            return

        isIconDownloading = true

        // Without URLs the bundled default icon is set synchronously and reported as the result.
        if (iconUrls == null) {
            icon = BitmapFactory.decodeResource(context.resources, getDefaultResourceId(type))
            callback?.onResult(icon)
            return
        }

        val densityScale = context.resources.displayMetrics.density
        // Picks the icon URL from the screen density. 3.0 uses image3x, 2.0 or 1.5 uses image2x,
        // and 1.0 uses image1x. Every other density, such as 0.75, 2.625 or 4.0, uses image4x.
        val url = when {
            densityScale == 3f -> iconUrls.image3x
            densityScale == 2f || densityScale == 1.5f -> iconUrls.image2x
            densityScale == 1f -> iconUrls.image1x
            else -> iconUrls.image4x
        }
        val dir = context.filesDir.subDir(SAVE_DIR)
        // The version is part of the file name, so a new icon version never reuses an older cached
        // file. Id "abc" with version 2 gives "abc_2.png".
        val fileName = "${id}_${iconUrls.version}.png"
        val file = dir.subFile(fileName)

        // remove icons of other versions of this incentive
        dir.listFiles(FilenameFilter { _, filename -> "^${id}_([0-9]*[.])?[0-9]+\\.png\$".toRegex().containsMatchIn(filename)})?.forEach {
            if (it.name != fileName){
                it.delete()
            }
        }

        // download the icon if not present or invalid
        val downloadObservable = if (file.length() > 66) Observable.just(Pair(file.length(), file.length())) else RFHttpsProvider.get().downloadCallObservable(url, file)
        downloadObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(object : Observer<Pair<Long, Long>> {
            private var d: Disposable? = null
            override fun onSubscribe(d: Disposable) {
                this.d = d
            }

            override fun onError(e: Throwable) {
                // The file is deleted so a partial or broken download is not later taken as
                // cached. Waiting emitters then get the default icon and complete.
                file.delete()
                d?.run { if (!isDisposed) dispose() }
                icon = BitmapFactory.decodeResource(context.resources, getDefaultResourceId(type))
                while (iconEmitters.isNotEmpty()) {
                    // The list can be drained between the size check and the removal, so a null
                    // result is skipped instead of delivered.
                    val emitter = iconEmitters.removeFirstOrNull() ?: continue
                    emitter.onNext(icon)
                    emitter.onComplete()
                }
                RFLog.e(TAG, "downloadIcon for $id @ $url", e)
                callback?.onFailure(e)
            }

            override fun onNext(t: Pair<Long, Long>) {
                callback?.onProcess(t.first, t.second)
            }

            override fun onComplete() {
                d?.run { if (!isDisposed) dispose() }
                try {
                    // A stream that decodes to null fails the !! check, so it takes the error
                    // path. That path deletes the file, which keeps an undecodable image from
                    // being reused from cache.
                    icon = FileInputStream(file).use { BitmapFactory.decodeStream(it) }!!
                } catch (t: Throwable) {
                    onError(t)
                    return
                }
                while (iconEmitters.isNotEmpty()) {
                    val emitter = iconEmitters.removeFirstOrNull() ?: continue
                    emitter.onNext(icon)
                    emitter.onComplete()
                }
                callback?.onResult(icon)
            }
        })
    }

    private fun Location.distanceTo(latitude: Double, longitude: Double): Float {
        val distance = FloatArray(1)
        // distanceBetween writes the distance in meters into the first array slot.
        Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, distance)
        return distance[0]
    }

    /**
     * The different types of incentive
     */
    companion object {
        const val TAG = "RFIncentive"
        private const val SAVE_DIR = "rf_incentives"

        /**
         * Unknown incentive type
         */
        const val TYPE_UNKONWN = -1

        /**
         * Incentive type for gift incentives
         */
        const val TYPE_GIFT = 0

        /**
         * Incentive for the HOV type
         */
        const val TYPE_HOV = 1

        /**
         * Incentive for Parking type
         */
        const val TYPE_PARKING = 2

        @JvmStatic
        private fun getResource(type: Int, status: Status, context: Context): Bitmap = when (status) {
            Status.REJECTED -> getRejectedResource(type, context)
            Status.UNQUALIFY -> getUnqualifyResource(type, context)
            Status.PENDING -> getDefaultResource(type, context)
            Status.ELIGIBLE -> getEligibleResource(type, context)
            Status.GRANTED -> getGrantedResource(type, context)
        }

        @JvmStatic
        private fun getRejectedResource(type: Int, context: Context): Bitmap = when (type) {
            TYPE_GIFT -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift_rejected)
            TYPE_HOV -> getBitmap("hov_not_qualify.png", context)
            TYPE_PARKING -> getBitmap("parking_not_qualify.png", context)
            else -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift)
        }

        @JvmStatic
        private fun getUnqualifyResource(type: Int, context: Context): Bitmap = when (type) {
            TYPE_GIFT -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift_unqualify)
            TYPE_HOV -> getBitmap("hov_not_qualify.png", context)
            TYPE_PARKING -> getBitmap("parking_not_qualify.png", context)
            else -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift)
        }

        @JvmStatic
        private fun getDefaultResource(type: Int, context: Context): Bitmap = when (type) {
            TYPE_GIFT -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift)
            TYPE_HOV -> getBitmap("hov_qualify.png", context)
            TYPE_PARKING -> getBitmap("parking_qualify.png", context)
            else-> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift)
        }

        @JvmStatic
        private fun getEligibleResource(type: Int, context: Context): Bitmap = when (type) {
            TYPE_GIFT -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift_eligible)
            TYPE_HOV -> getBitmap("hov_qualify.png", context)
            TYPE_PARKING -> getBitmap("parking_qualify.png", context)
            else -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift)
        }

        @JvmStatic
        private fun getGrantedResource(type: Int, context: Context): Bitmap = when (type) {
            TYPE_GIFT -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift_granted)
            TYPE_HOV -> getBitmap("hov_granted.png", context)
            TYPE_PARKING -> getBitmap("parking_granted.png", context)
            else -> BitmapFactory.decodeResource(context.resources, R.drawable.ic_marker_gift)
        }

        @JvmStatic
        private fun getResourceId(type: Int, status: Status): Int = when (status) {
            Status.REJECTED -> getRejectedResourceId(type)
            Status.UNQUALIFY -> getUnqualifyResourceId(type)
            Status.PENDING -> getDefaultResourceId(type)
            Status.ELIGIBLE -> getEligibleResourceId(type)
            Status.GRANTED -> getGrantedResourceId(type)
        }

        @JvmStatic
        private fun getRejectedResourceId(type: Int): Int = when (type) {
            TYPE_GIFT -> R.drawable.ic_marker_gift_rejected
            // HOV drawables differ when the region is "ca".
            TYPE_HOV -> if (RFConstant.REGION == "ca") R.drawable.ic_marker_road_unqualify_ca else R.drawable.ic_marker_road_unqualify
            TYPE_PARKING -> R.drawable.ic_marker_parking_rejected
            else -> R.drawable.ic_marker_gift
        }

        @JvmStatic
        private fun getUnqualifyResourceId(type: Int): Int = when (type) {
            TYPE_GIFT -> R.drawable.ic_marker_gift_unqualify
            TYPE_HOV -> if (RFConstant.REGION == "ca") R.drawable.ic_marker_road_unqualify_ca else R.drawable.ic_marker_road_unqualify
            TYPE_PARKING -> R.drawable.ic_marker_parking_unqualify
            else -> R.drawable.ic_marker_gift
        }

        @JvmStatic
        fun getDefaultResourceId(type: Int): Int = when (type) {
            TYPE_GIFT -> R.drawable.ic_marker_gift
            TYPE_HOV -> if (RFConstant.REGION == "ca") R.drawable.ic_marker_road_eligible_ca else R.drawable.ic_marker_road
            TYPE_PARKING -> R.drawable.ic_marker_parking
            else -> R.drawable.ic_marker_gift
        }

        @JvmStatic
        private fun getEligibleResourceId(type: Int): Int = when (type) {
            TYPE_GIFT -> R.drawable.ic_marker_gift_eligible
            TYPE_HOV -> if (RFConstant.REGION == "ca") R.drawable.ic_marker_road_eligible_ca else R.drawable.ic_marker_road_eligible
            TYPE_PARKING -> R.drawable.ic_marker_parking_eligible
            else -> R.drawable.ic_marker_gift
        }

        @JvmStatic
        private fun getGrantedResourceId(type: Int): Int = when (type) {
            TYPE_GIFT -> R.drawable.ic_marker_gift_granted
            TYPE_HOV -> if (RFConstant.REGION == "ca") R.drawable.ic_marker_road_granted_ca else R.drawable.ic_marker_road_granted
            TYPE_PARKING -> R.drawable.ic_marker_parking_granted
            else -> R.drawable.ic_marker_gift
        }

        private fun getBitmap(fileName: String, context: Context): Bitmap {
            // Reads from "<filesDir>/rf_markers/<fileName>", a separate directory from the one
            // downloaded incentive icons are saved in.
            return File(context.filesDir.toString() + "/rf_markers/" + fileName).path.let { BitmapFactory.decodeFile(it) }
        }
    }

    /**
     * range check used to qualify a location
     */
    private interface RangeQualifier {
        fun isInRange(latitude: Double, longitude: Double): Boolean
        fun isInRangeWithInfo(latitude: Double, longitude: Double): Pair<String, String>?
    }

    /**
     * range qualifier for a radius from a center point
     */
    private class RadiusQualifier(private val pointWithRadius: List<Pair<LatLng, Float>>, private val tags: List<Pair<String, String>> = emptyList()) : RangeQualifier {
        /**
         * A single center without tags, so a match always reports ("", "").
         */
        constructor(latitude: Double, longitude: Double, radius: Float): this(listOf(LatLng(latitude, longitude) to radius))
        override fun isInRange(latitude: Double, longitude: Double): Boolean {
            return this.isInRangeWithInfo(latitude, longitude) != null
        }
        override fun isInRangeWithInfo(latitude: Double, longitude: Double): Pair<String, String>? {
            this.pointWithRadius.forEachIndexed { index, pair ->
                val distance = FloatArray(1)
                Location.distanceBetween(latitude, longitude, pair.first.latitude, pair.first.longitude, distance)
                // The bound is inclusive, and distances are in meters. With radius 100, a point
                // 100.0 m away is in range.
                if (distance[0] <= pair.second) {
                    // The first matching center wins. A missing tag gives ("", ""), which is
                    // non-null, so isInRange still reports true.
                    return tags.getOrElse(index) { "" to ""}
                }
            }
            return null
        }
    }

    /**
     * range qualifier for a list of polygons
     */
    private class PolygonQualifier(private val polygons: List<List<LatLng>>, private val tags: List<String>, private val descs: List<String>) : RangeQualifier {
        override fun isInRange(latitude: Double, longitude: Double): Boolean {
            return this.isInRangeWithInfo(latitude, longitude) != null
        }

        override fun isInRangeWithInfo(latitude: Double, longitude: Double): Pair<String, String>? {
            // Polygons are tested in order with geodesic edges, and the first one containing the
            // point decides. The builder passes empty tags and descs, so a match yields ("", "").
            polygons.forEachIndexed { index, polygon ->
                 if (PolyUtil.containsLocation(LatLng(latitude, longitude), polygon, true)) {
                     return tags.getOrElse(index) { "" } to descs.getOrElse(index) { "" }
                 }
            }
            return null
        }

    }
}
