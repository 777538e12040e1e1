package com.lantetix.core.services

import android.graphics.Bitmap
import com.google.gson.Gson
import com.lantetix.core.services.providers.RFHttpsProvider
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Reads a JSON list from the given file and submits it as a group shot whose ID is the
 * file's base name. Emits `false` if the submission fails.
 */
class GroupShotFileSubmitter(private val gson: Gson) : (File) -> ObservableSource<out Boolean> {
    override fun invoke(file: File): ObservableSource<out Boolean> {
        val groupShotId = file.nameWithoutExtension

        // Runs on the calling thread when invoked, not on the io scheduler; a read or parse error
        // is thrown from here, not turned into false.
        val groupShotData = file.bufferedReader().use { gson.fromJson(it, List::class.java) } as List<Bitmap>

        val provider = RFHttpsProvider.get()

        return provider
            .submitGroupShot(groupShotId, groupShotData)
            .subscribeOn(Schedulers.io())
            .map(RFWorkerManager.DeleteOnSubmitted(file))
            .onErrorReturnItem(false)
    }
}
