/*
 * Declares the three roles of the image-post screen: a presenter driven by view events, an
 * interactor that turns a canvas size and drawn paths into an observable image Uri, and a view
 * that switches edit mode and shows paths.
 */
package com.lantetix.rf.pages.feedback.image_post

import android.graphics.Path
import android.net.Uri
import android.view.View

import com.lantetix.core.entities.RFSize

import io.reactivex.Observable

interface ImagePostContract {
    interface Presenter {
        fun getOnTouchListener(): View.OnTouchListener
        fun onUndo()
        fun onRedo()
        fun onEditOrSave()
        fun onPop()
        fun onDestroy()
    }

    interface Interactor {
        fun saveImage(canvasDimension: RFSize, pathList: List<Path>): Observable<Uri>
    }

    interface ViewCtrl {
        fun setEditOrSave(isEdit: Boolean)
        fun applyPath(pathList: List<Path>)
    }
}
