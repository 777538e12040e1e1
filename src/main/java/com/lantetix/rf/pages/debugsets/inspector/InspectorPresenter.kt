/*
 * Drives a map inspector screen by subscribing to the interactor's stream on an io thread and
 * handling each item on the main thread. A location item triggers highlighting, and a list of
 * named elements replaces every drawn marker, circle and polygon. Each drawn shape is kept in a
 * map from the shape to its element name, which the click handlers use to fetch the item through
 * the interactor and show it in a dialog. Highlighting tests every circle and polygon against the
 * position, recolours the shapes that contain it and resets the shapes that no longer do. A flag
 * lets only one highlight pass run at a time.
 */
package com.lantetix.rf.pages.debugsets.inspector

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.PolyUtil
import com.lantetix.core.dialog.RxDialog
import com.lantetix.core.entities.geograph.RFLocation
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers

class InspectorPresenter(private val activity: RFActivity,
                         private val viewCtrl: InspectorContract.ViewCtrl
) : InspectorContract.Presenter {
    override fun onDestroy() {
        // Subscriptions are cleared before the interactor is destroyed, so no stream callback
        // reaches it afterwards.
        gcDisposable.clear()
        interactor.onDestroy()
    }

    override fun onPop() {
        activity.router.pop()
    }



    /// references
    private var highlightLock = false
    /**
     * Holds the stream subscription and every running highlight observer. Each highlight observer
     * removes itself when it ends.
     */
    private val gcDisposable by lazy {
        CompositeDisposable()
    }
    private val interactor by lazy {
        InspectorInteractor(activity)
    }
    private val updateLock = Any()
    /**
     * Shapes currently drawn in highlight colours. The next pass uses this list to return shapes
     * that are no longer hit to grey.
     */
    private val highlightPolygon by lazy {
        ArrayList<Polygon>()
    }
    private val highlightCircle by lazy {
        ArrayList<Circle>()
    }
    /**
     * Each drawn shape is mapped to its element name. renewShapes rebuilds these maps, and the
     * click handlers read them.
     */
    private val circles by lazy {
        HashMap<Circle, String>()
    }
    private val markers by lazy {
        HashMap<Marker, String>()
    }
    private val polygons by lazy {
        HashMap<Polygon, String>()
    }
    private val hlColor = Color.parseColor("#6EB71F")
    /**
     * Uses the same green as hlColor with alpha 0xCC, and serves as the fill colour of highlighted
     * shapes.
     */
    private val hlColorAlpha = Color.argb(0xCC, Color.red(hlColor), Color.green(hlColor), Color.blue(hlColor))

    //implements
    override fun initStates() {
        // Items of type RFLocation go to highlighting and lists go to renewShapes. Any other item
        // type is ignored.
        val disposable = interactor.toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            when(it) {
                is RFLocation -> {
                    onLocationUpdate(it)
                }
                is List<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    renewShapes(it as List<Pair<String, Any>>)
                }
            }
        },{
            // An error ends the stream, so no later updates arrive unless initStates subscribes
            // again.
            RFLog.e(javaClass.simpleName, "subscriber", it)
            RxDialog.Builder(activity)
                    .setMessage(it.message)
                    .create().show()
        })
        gcDisposable.add(disposable)
    }

    /**
     * on marker click
     * @return is consumed event or not
     */
    override fun onMarkerClick(marker: Marker) : Boolean {
        // A marker missing from the map returns false, which leaves the click unconsumed.
        // Otherwise the item found by name is shown through its toString.
        val name = interactor.getItem(markers[marker]?:return false).toString()
        RxDialog.Builder(activity)
                .setMessage(name)
                .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
                .create().show()
        return true
    }
    /**
     * on polygon click
     * @return is consumed event or not
     */
    override fun onPolygonClick(polygon: Polygon) : Boolean {
        // Polygons that renewShapes did not record return false in the same way.
        val name = interactor.getItem(polygons[polygon]?:return false).toString()
        RxDialog.Builder(activity)
                .setMessage(name)
                .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
                .create().show()
        return true
    }

    override fun onInspect(latLng: LatLng) {
        // Only forwards the tapped point. Nothing here uses a result.
        interactor.getDetailsOfLatLng(latLng)
    }

    override fun onAdd() {
    }

    override fun onSubmit() {
    }

    @Synchronized
    @SuppressLint("CheckResult")
    private fun renewShapes(elements: List<Pair<String, Any>>) {
        // Highlight lists are cleared without recolouring because those shapes are removed below
        // anyway. After this step each call shows exactly the given elements.
        highlightCircle.clear()
        highlightPolygon.clear()
        markers.forEach {
            it.key.remove()
        }
        markers.clear()
        circles.forEach {
            it.key.remove()
        }
        circles.clear()
        polygons.forEach {
            it.key.remove()
        }
        polygons.clear()

        elements.forEach {
            val name = it.first
            // The payload type selects the shape. A LatLng becomes a marker, a pair of centre and
            // number becomes a circle whose radius is in metres, and a list of points becomes a
            // polygon. For example, ("zone", Pair(point, 150)) draws a grey circle of radius
            // 150.0.
            when(val data = it.second) {
                is LatLng -> {
                    val options = MarkerOptions()
                            .position(data)
                            .alpha(0.8f)
                    val marker = viewCtrl.addMarker(options)
                    markers[marker] = name
                }
                is Pair<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    data as Pair<LatLng, Number>
                    val options = CircleOptions()
                            .center(data.first)
                            .radius(data.second.toDouble())
                            .strokeColor(Color.GRAY)
                            .strokeWidth(2f)
                            .clickable(false)
                    val circle = viewCtrl.addCircle(options)
                    circles[circle] = name
                }
                is List<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    data as List<LatLng>
                    // An empty point list is skipped, so neither a polygon nor a map entry is
                    // created.
                    if (data.isNotEmpty()) {
                        val options = PolygonOptions()
                                .addAll(data)
                                .strokeColor(Color.GRAY)
                                .strokeWidth(2f)
                                .geodesic(true)
                                .clickable(false)
                        val polygon = viewCtrl.addPolygon(options)
                        polygons[polygon] = name
                    }
                }
                else -> {
                    // Payloads of any other type are only logged.
                    RFLog.d("InspectorPresenter", "TypeError: ::${data.javaClass.simpleName}")
                }
            }
        }
    }

    @Synchronized
    @SuppressLint("CheckResult")
    private fun onLocationUpdate(location: RFLocation) {
        // The view only receives the location when no pass is already running.
        if (highlightLock)
            return
        highlightLock = true
        viewCtrl.onLocationUpdate(location)
        // The circle keys are copied, so the set being tested stays fixed during the pass. A
        // circle is hit when the distance to its centre is below its radius: 120 against a radius
        // of 150 hits, while exactly 150 does not.
        val task1 = circles.keys.toList().toObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    location.distanceTo(it.center.latitude, it.center.longitude) < it.radius
                }.observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.strokeColor = hlColor
                    it.fillColor = hlColorAlpha
                    it
                }.toList().map {next->
                    highlightCircle.minus(next).forEach {
                        // Shapes highlighted by the previous pass but missed now go back to grey
                        // with no fill.
                        it.strokeColor = Color.GRAY
                        it.fillColor = Color.TRANSPARENT
                    }
                    // The list then holds only the hits of this pass, ready for the next
                    // comparison.
                    highlightCircle.clear()
                    highlightCircle.addAll(next)
                    true
                }.toObservable()
        val task2 = polygons.keys.toList().toObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // The final true makes the test treat polygon edges as geodesic, which matches
                    // how the polygons were drawn.
                    PolyUtil.containsLocation(LatLng(location.latitude, location.longitude),it.points, true)
                }.observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.strokeColor = hlColor
                    it.fillColor = hlColorAlpha
                    it
                }.toList()
                .map {next->
                    highlightPolygon.minus(next).forEach {
                        it.strokeColor = Color.GRAY
                        it.fillColor = Color.TRANSPARENT
                    }
                    highlightPolygon.clear()
                    highlightPolygon.addAll(next)
                    true
                }
        // Each task emits a single true. onComplete fires only after both tasks finish, so the
        // lock is held until every shape has been recoloured.
        val unionTask = task1.mergeWith(task2.toObservable())
                .observeOn(Schedulers.io())
        val disposable = object : DisposableObserver<Boolean>() {
            override fun onNext(t: Boolean) {
            }

            override fun onError(e: Throwable) {
                RFLog.e("InspectorPresenter", e)
                highlightLock = false
                // Removing the finished observer keeps the composite from growing by one entry per
                // location update.
                gcDisposable.delete(this)
            }

            override fun onComplete() {
                highlightLock = false
                gcDisposable.delete(this)
            }
        }
        gcDisposable.add(disposable)
        // The observer is added to gcDisposable before subscribing, so onDestroy can dispose a
        // pass that is still running.
        unionTask.subscribe(disposable)
    }
}
