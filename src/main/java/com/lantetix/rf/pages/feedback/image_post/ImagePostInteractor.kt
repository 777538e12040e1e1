/*
 * Makes an annotated copy of a picture and returns a Uri to it. The picture is read from imageUri
 * if set, otherwise from the given Bitmap. Stroke paths given in on-screen canvas coordinates are
 * drawn on it in red. saveImage first works out how the bitmap was fitted inside the canvas and
 * maps each path into bitmap pixels. Loading and drawing run in one Observable, and a flatMap
 * after it writes the result.
 */
package com.lantetix.rf.pages.feedback.image_post

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import com.lantetix.core.entities.RFSize
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.holders.RFFileHolder
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class ImagePostInteractor:
                            ImagePostContract.Interactor {

    /**
     * Held weakly so a pending save does not keep the activity alive; context turns null once the
     * activity is collected.
     */
    private val contextWeak : WeakReference<Context>
    private val context : Context?
        get() = contextWeak.get()

    /**
     * When imageUri is set it takes precedence over image; with neither, saveImage emits
     * DataDoNotExistException.
     */
    private val imageUri : Uri?
    private val image : Bitmap?

    constructor(rfActivity: RFActivity, image: Bitmap? = null, imageUri: Uri? = null) {
        contextWeak = WeakReference(rfActivity)
        this.image = image
        this.imageUri = imageUri
    }

    override fun saveImage(canvasDimension: RFSize, pathList: List<Path>): Observable<Uri> {
        // Without a live context the save fails at once with a plain Throwable, before any work is
        // subscribed.
        val contentResolver = context?.contentResolver ?: return Observable.error(Throwable())
        val context = context ?: return Observable.error(Throwable())
        val holder = RFFileHolder(context)

        val imageOb = Observable.create<Bitmap> { emitter ->
            val bitmap  : Bitmap
            if(imageUri != null) {
                val parcelFileDescriptor = contentResolver.openFileDescriptor(imageUri, "r")
                if(parcelFileDescriptor == null) {
                    emitter.onError(Throwable())
                    return@create
                }
                // The decoded bitmap is copied as mutable ARGB_8888 so a Canvas can draw on it;
                // use closes the descriptor afterwards.
                bitmap = parcelFileDescriptor.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }.copy(Bitmap.Config.ARGB_8888,true)
            } else if(image != null) {
                // Copied so the caller's bitmap is not drawn on.
                bitmap = image.copy(Bitmap.Config.ARGB_8888, true)
            } else {
                emitter.onError(DataDoNotExistException())
                return@create
            }

            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.color = Color.RED
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 20f
            paint.isAntiAlias = true
            paint.strokeCap = Paint.Cap.ROUND

            // Map the paths drawn on the view canvas onto the bitmap, accounting for letterboxing
            val imageRatio = canvasDimension.width.toFloat()/canvasDimension.height.toFloat()
            val elementRatio = bitmap.width.toFloat() / bitmap.height.toFloat()

            // compointX is bitmap pixels per canvas pixel. If the canvas is wider in ratio than
            // the bitmap, the image fills the canvas height, else its width. Example: canvas
            // 1000x500, bitmap 2000x2000 gives 2000/500 = 4.
            val compointX = if(imageRatio > elementRatio)
                (bitmap.height.toFloat()/canvasDimension.height.toFloat())
            else
                (bitmap.width.toFloat()/canvasDimension.width.toFloat())

            // Margins of the centred image inside the canvas, in canvas pixels; in the example
            // scaleX = (1000 - 2000/4)/2 = 250 and scaleY = 0.
            val scaleX = if(imageRatio > elementRatio)
                (canvasDimension.width-(bitmap.width.toFloat()/compointX)) / 2f
            else 0f
            val scaleY = if(imageRatio > elementRatio)
                0f
            else (canvasDimension.height-(bitmap.height.toFloat()/compointX)) / 2f

            pathList.forEach {
                val path = it.scale(compointX)
                // Scale first, then remove the margin in bitmap pixels: canvas point (250,0)
                // becomes (1000,0), then (0,0), the bitmap's corner.
                path.offset(-scaleX * compointX,-scaleY * compointX)
                canvas.drawPath(path, paint)
            }
            emitter.onNext(bitmap)
            emitter.onComplete()

        }.observeOn(Schedulers.io())

        // A source whose scheme contains "file" is overwritten in place as JPEG at quality 100,
        // and its own Uri is returned even if no stream opened. Any other source is written
        // through RFFileHolder's cache and returned as a file Uri.
        return imageOb.flatMap { bitmap ->
            if(imageUri != null && imageUri.scheme?.contains("file") == true) {
                val outputStream = contentResolver.openOutputStream(imageUri)
                if(outputStream != null)
                    outputStream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                return@flatMap Observable.just(imageUri)
            }

            return@flatMap holder.saveCache(bitmap).subscribeOn(Schedulers.io()).map { Uri.fromFile(it) }
        }
    }

    /**
     * Returns a new path scaled about the origin and leaves the receiver as it was, so the
     * presenter's stored paths keep canvas coordinates.
     */
    private fun Path.scale(scale:Float):Path {
        val scaledPath = Path()
        val matrix = Matrix()
        matrix.setScale(scale,scale,0f,0f)
        this.transform(matrix, scaledPath)
        return scaledPath
    }

}
