/*
 * Turns stored onboarding records into display objects and draws their images into an image view.
 * load reads the V2 records from preferences and maps each one (light image URI, title, subtitle
 * and hyperlink keys) into an OnboardingAsset. It then sorts them by id and returns that list when
 * no index is given. render decodes the URI's file path and widens the bitmap to the screen width,
 * and falls back to setImageURI when the URI has no path.
 */
package com.lantetix.rf.entities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.appcompat.widget.AppCompatImageView

import com.lantetix.core.entities.OnBoardingAssetsV2
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.rf.application.RFApplication

import kotlin.math.roundToInt

class OnboardingAsset(
    val id: Int,
    uri: Uri,
    val hyperlinkTextKey: String = "",
    val hyperlinkUrl: String = "",
    val subTitleKey: String = "",
    val titleKey: String = "",
) {
    /**
     * The URI's file path; when it is non-null, render decodes the file directly instead of using
     * the URI.
     */
    private val path = uri.path
    val imgUri: Uri? = uri
    lateinit var onBoardAssets: MutableList<OnBoardingAssetsV2>
    companion object {

        fun load(
            ctx: Context,
            index: List<Int> = emptyList()
        ): List<OnboardingAsset> {

            val onBoardAssets = RFPreferenceProvider.loadOnboardingAssetsV2(ctx)
            val onBoardAssetsList = mutableListOf<OnboardingAsset>()

            onBoardAssets.forEach {
                // Each stored record becomes one asset, with its light variant used as the image
                // URI.
                onBoardAssetsList.add(
                    OnboardingAsset(
                        id = it.id,
                        uri = it.light,
                        hyperlinkTextKey = it.hyperlinkTextKey.toString(),
                        hyperlinkUrl = it.hyperlinkUrl.toString(),
                        subTitleKey = it.subtitleKey,
                        titleKey = it.titleKey
                    )
                )
            }
            // Sorted ascending by id; records with equal ids keep their stored order because
            // sortedBy is stable.
            val sortedAssetsList = onBoardAssetsList.sortedBy { it.id }

            if (index.isEmpty()) {
                return retrieveDefaultOnBoarding(onBoardAssets, sortedAssetsList)
            }

            return listOf()
        }

        fun save(ctx: Context): Nothing {
            throw NotImplementedError()
        }

        private fun retrieveDefaultOnBoarding(onBoardAssets: List<OnBoardingAssetsV2>, onBoardAssetsList: List<OnboardingAsset>): List<OnboardingAsset> {
            val currentPackage = RFApplication.INSTANCE.packageName

            if (currentPackage == "com.lantetix.rf.elp") {
            }
            return onBoardAssetsList
        }

    }
    fun render(ctx: Context, imageView: AppCompatImageView) {
        if (path != null) {
            val width = ctx.resources.displayMetrics.widthPixels

            val bitmap = BitmapFactory.decodeFile(path)
            // The factor is screen width divided by bitmap width. A 540-px-wide image on a 1080-px
            // screen gives 2.0 and is scaled to 1080 wide and twice its height. A factor of 1.0 or
            // less leaves the bitmap as it is, so images are only ever enlarged, never shrunk.
            val factor = width.toFloat() / bitmap.width
            if (factor <= 1.0f) {
                imageView.setImageBitmap(bitmap)
                return
            }
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, (bitmap.height * factor).roundToInt(), false)
            imageView.setImageBitmap(scaledBitmap)
        } else if (imgUri != null) {
            // Reached only when the URI has no path, so the view loads the URI itself.
            imageView.setImageURI(imgUri)
            return
        }
    }
}
