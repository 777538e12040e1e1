/*
 * Keeps reward marker images as id-to-file URI pairs: saveObservable downloads one image per id,
 * sized by screen density, into a private folder and stores the list through the preference
 * provider, and load reads it back whole or filtered by an index.
 */
package com.lantetix.core.entities

import android.content.Context
import android.net.Uri
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantetix.core.entities.asset.RFRegionConfigHttp
import com.lantetix.core.services.providers.RFHttpsProvider
import com.lantetix.core.services.providers.RFPreferenceProvider
import com.lantetix.core.services.providers.UIProvider
import com.lantetix.core.utils.subDir
import com.lantetix.core.utils.subFile
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.File

class RewardAssets private constructor(
  @SerializedName("id")
  @Expose
  val id: String,
  @SerializedName("light")
  @Expose
  val light: Uri
) {
	// Only a light variant exists, so the night mode result does not change the asset
	fun toUri(context: Context): Uri {
		UIProvider.isNightMode(context)
		return light
	}

	companion object {
		@WorkerThread
		fun load(context:Context,index:List<Any> = emptyList()):List<RewardAssets> {
			
			val staticAssets: Map<String, RewardAssets> = RFPreferenceProvider
				.loadRewardAssets(context)
				.associateBy{ it.id }
			if(index.isEmpty()){
				return staticAssets.values.sortedBy{ it.id }
			}
			// Each entry is tried as its text, then with the rewardAssets prefix, so 2 matches "2"
			// or else "rewardAssets2"; unmatched entries are dropped.
			return index.mapNotNull {
				staticAssets["$it"]?:staticAssets["rewardAssets$it"]
			}
		}
		@UiThread
		fun saveObservable(context:Context,urls: RFRegionConfigHttp.RewardAssetsUrls):Observable<Boolean> {
			// Old files are cleared first so none from an earlier set remain.
			val dir: File = context.filesDir.subDir("rf_markers")
			dir.listFiles()?.forEach {
				it?.delete()
			}
			val density = context.resources.displayMetrics.density
			// Density 3 takes x3, 2 or 1.5 takes x2, 1 takes x1, any other such as 2.625 falls
			// back to x3; a null URL for that size fails the stream.
			return urls.toList().toObservable().flatMap {
				val id = it.first
				// Pick the asset resolution matching the screen density
				val url = when{
					density==3f -> it.second.x3
					density==2f||density==1.5f -> it.second.x2
					density==1f -> it.second.x1
					else -> it.second.x3
				}!!
				// The file keeps the URL's extension, so id star with a URL ending in .png becomes
				// star.png.
				val file = dir.subFile("$id.${url.substringAfterLast(".")}")
				// Downloads run concurrently on the io scheduler, so the saved list follows
				// completion order.
				RFHttpsProvider.get().downloadCompleteObservable(url,file).subscribeOn(Schedulers.io()).map{ RewardAssets(id,Uri.fromFile(file)) }
			}
				.toList()
			 	.toObservable()
                .map { assets ->
                    RFPreferenceProvider.saveRewardAssets(context,assets)
                }
		}
	}
}
