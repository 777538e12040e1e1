/*
 * Runs the image annotation screen. While editing is on, it records finger strokes as Paths in
 * pathList and redraws them on each change. It offers a single step of undo and redo, and hands
 * the strokes to the interactor to be drawn into the image. onEditOrSave turns editing on; a later
 * call with strokes present saves and pops the route with the resulting Uri. The canvas size is
 * captured from the first touch.
 */
package com.lantetix.rf.pages.feedback.image_post

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Path
import android.net.Uri
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.lantetix.core.entities.RFSize
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.apis.abstracts.RFActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Vector

class ImagePostPresenter : View.OnTouchListener,
                            ImagePostContract.Presenter {

    /**
     * Weak so the presenter does not keep the activity alive; router calls are skipped once it is
     * gone.
     */
    private val activityWeak : WeakReference<RFActivity>
    private val activity : RFActivity?
        get() = activityWeak.get()
    private val viewCtrl : ImagePostContract.ViewCtrl

    /**
     * Built on the first save only.
     */
    private val interactorLazy : Lazy<ImagePostContract.Interactor>
    private val interactor : ImagePostContract.Interactor
        get() = interactorLazy.value
    /**
     * Strokes in view coordinates, in drawing order; undo removes the last one.
     */
    private val pathList = Vector<Path>()
    /**
     * Set from the view size on the first touch; saving needs it, and strokes only exist after a
     * touch, so it is set by then.
     */
    private lateinit var canvasDimension : RFSize
    private var imageDimension : RFSize? = null
    /**
     * Holds save subscriptions so onDestroy can cancel a save still running.
     */
    private val gcDisposable = CompositeDisposable()
    /**
     * The stroke being drawn, or after undo the stroke just removed, which redo puts back.
     */
    private var pathDrawing : Path? = null
    private val imageUri : Uri?
    private var isEditing = false

    constructor(rfActivity: RFActivity, viewCtrl: ImagePostContract.ViewCtrl, image: Bitmap?, imageUri: Uri?) {
        activityWeak = WeakReference(rfActivity)
        this.viewCtrl = viewCtrl
        this.imageUri = imageUri
        interactorLazy = lazy { ImagePostInteractor(rfActivity, image, this.imageUri) }
    }

    override fun onDestroy() {
        gcDisposable.clear()
    }

    override fun onPop() {
        activity?.router?.pop()
    }

    override fun onEditOrSave() {
        // With no strokes the call only toggles edit mode, so pressing it twice without drawing
        // leaves editing.
        if(isEditing && pathList.isNotEmpty()) {
            // Loading and drawing run on the computation scheduler, the file write on io, and the
            // result arrives on the main thread.
            val disposable = interactor.saveImage(canvasDimension, pathList)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ uri ->
                activity?.router?.popWith(uri)
            }, { error ->
                RFLog.e(this::class.java.simpleName, "onSave()", error)
            })
            gcDisposable.add(disposable)
        } else {
            isEditing = !isEditing
            viewCtrl.setEditOrSave(isEditing)
        }
    }

    private fun Path.scale(scale:Float):Path {
        val scaledPath = Path()
        val matrix = Matrix()
        matrix.setScale(scale,scale,0f,0f)
        this.transform(matrix, scaledPath)
        return scaledPath
    }

    override fun onUndo() {
        // Only the last removed stroke is kept, so redo can undo just one undo; on an empty list
        // pathDrawing becomes null.
        pathDrawing = if(pathList.size > 0) pathList.removeAt(pathList.size-1) else null
        viewCtrl.applyPath(pathList)
    }

    override fun onRedo() {
        // The contains check stops a repeated redo, or a redo without undo, from adding the
        // current stroke twice.
        pathDrawing?.let { if(!pathList.contains(it)) pathList.add(it) }
        viewCtrl.applyPath(pathList)
    }

    override fun getOnTouchListener(): View.OnTouchListener = this

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        // Placed before the editing check so the size is captured even from touches made while
        // only viewing.
        if(!::canvasDimension.isInitialized) {
            if(view == null) {
                return false
            }
            canvasDimension = RFSize(view.width, view.height)
        }

        // Returning false lets the view handle the touch normally when not editing.
        if(!isEditing) {
            return false
        }

        motionEvent?.let {
            val x = it.getAxisValue(MotionEvent.AXIS_X)
            val y = it.getAxisValue(MotionEvent.AXIS_Y)
            Log.d(this::class.java.simpleName, "point_count: ${it.pointerCount}")


            // Other actions, including extra-pointer events of multi-touch, are not consumed.
            when(it.action){
                // The new path joins the list at once, so later moves that extend it show live on
                // each applyPath.
                MotionEvent.ACTION_DOWN -> {
                    val path = Path()
                    path.moveTo(x,y)
                    pathDrawing = path
                    pathList.add(path)
                    viewCtrl.applyPath(pathList)
                }
                MotionEvent.ACTION_MOVE -> {
                    pathDrawing?.lineTo(x,y)
                    viewCtrl.applyPath(pathList)
                }
                MotionEvent.ACTION_UP -> {
                    viewCtrl.applyPath(pathList)
                }
                else -> return false
            }
            return true
        }
        return false
    }

}
