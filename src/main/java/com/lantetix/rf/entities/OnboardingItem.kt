/*
 * Describes one onboarding page with a title, a description, and a picture that comes either from
 * an image file or from a drawable resource. render puts the picture into an image view,
 * preferring the file and widening narrow images to the screen width. The companion's load builds
 * the default pages, and which pages it returns and in what order depends on the running package
 * name.
 */
package com.lantetix.rf.entities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import com.lantetix.rf.R
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.utils.RFConstant
import kotlin.math.roundToInt

/**
 * Each constructor sets one image source and nulls the other, so at most one branch of render
 * applies.
 */
class OnboardingItem {
    private val path: String?
    private val resId: Int?
    val title: String
    val description: String

    constructor(uri: Uri, title: String = "", desc: String = "") {
        // Uri.path can be null, for example for an opaque URI, and then both sources are null and
        // render leaves the view unchanged.
        this.path = uri.path
        this.resId = null
        this.title = title
        this.description = desc
    }
    constructor(resId: Int, title: String = "", desc: String = "") {
        this.path = null
        this.resId = resId
        this.title = title
        this.description = desc
    }

    // Rendering image to any view -  use as the container of images
    fun render(ctx: Context, imageView: AppCompatImageView) {
        Log.d("OnBoardingItem", "render-  path : $path resId: $resId")
        // The file path wins, and the resource id is used only when path is null.
        path?.let {
            // as path
            val screenWidth = ctx.resources.displayMetrics.widthPixels
            val originalBitmap: Bitmap = BitmapFactory.decodeFile(path)

            // This is the ratio of screen width to image width, so a 1080 px screen and a 540 px
            // image give 2.0.
            val scaleFactor: Float = screenWidth / originalBitmap.width.toFloat()
            // Images at least as wide as the screen are shown unscaled, and narrower ones are
            // enlarged keeping their aspect ratio, so a 540x300 image becomes 1080x600 with
            // filtering off.
            val bmp = if(scaleFactor <= 1.0f)
                originalBitmap
            else Bitmap.createScaledBitmap(originalBitmap, screenWidth, (originalBitmap.height* scaleFactor).roundToInt(),
                false
            )
            imageView.setImageBitmap(bmp)
        } ?: resId?.let { imageView.setImageResource(resId!!) } // otherwise as drawable resource
    }

    companion object {
        // Data loading

        // Only the default pages are available; any other selection yields no items.
        fun load(ctx: Context, index: List<Int> = emptyList()): List<OnboardingItem> {
            // With no index the defaults are returned, and any non-empty index falls through to
            // the empty result below.
            if (index.isEmpty()) return retrieveDefaultOnBoarding()

            return emptyList()
        }
        fun save(ctx: Context): Nothing = TODO()

        // Data retrieving
        private fun retrieveDefaultOnBoarding(): List<OnboardingItem> = if (RFApplication.INSTANCE.packageName == "com.lantetix.rf.elp")
            listOf(
                OnboardingItem(
                    R.drawable.img_onboarding_0,
                    title = RFConstant.LANG.getText("onboarding_title_0"), desc = RFConstant.LANG.getText("onboarding_desc_0")
                ),
                OnboardingItem(
                    R.drawable.img_onboarding_4,
                    title = RFConstant.LANG.getText("onboarding_title_4"), desc = RFConstant.LANG.getText("onboarding_desc_4")
                ),
                OnboardingItem(
                    R.drawable.img_onboarding_1,
                    title = RFConstant.LANG.getText("onboarding_title_1"), desc = RFConstant.LANG.getText("onboarding_desc_1")
                ),
                OnboardingItem(
                    R.drawable.img_onboarding_2,
                    title = RFConstant.LANG.getText("onboarding_title_2"), desc = RFConstant.LANG.getText("onboarding_desc_2")
                ),
                OnboardingItem(
                    R.drawable.img_onboarding_3,
                    title = RFConstant.LANG.getText("onboarding_title_3"), desc = RFConstant.LANG.getText("onboarding_desc_3")
                ))
        else listOf(
            OnboardingItem(
                R.drawable.img_onboarding_0,
                title = RFConstant.LANG.getText("onboarding_title_0"), desc = RFConstant.LANG.getText("onboarding_desc_0")
            ),
            OnboardingItem(
                R.drawable.img_onboarding_1,
                title = RFConstant.LANG.getText("onboarding_title_1"), desc = RFConstant.LANG.getText("onboarding_desc_1")
            ),
            OnboardingItem(
                R.drawable.img_onboarding_2,
                title = RFConstant.LANG.getText("onboarding_title_2"), desc = RFConstant.LANG.getText("onboarding_desc_2")
            ),
            OnboardingItem(
                R.drawable.img_onboarding_3,
                title = RFConstant.LANG.getText("onboarding_title_3"), desc = RFConstant.LANG.getText("onboarding_desc_3")
            ))
    }
}
