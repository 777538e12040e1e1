/*
 * Ignores its input string and lists the .jpeg files in the trip cache directory as file Uris.
 */
package com.lantetix.core.services.providers

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

internal class RequestCreditUrisFunction(
    private val activity: AppCompatActivity,
    private val tripId: String
) : (String) -> List<Uri> {

    override fun invoke(it: String): List<Uri> {
        // A null listing, such as when the directory is missing, yields an empty list, and a file
        // whose Uri conversion throws is dropped.
        return with(TripCtrl) { activity.getTripCacheDir(tripId) }.listFiles { _, name -> name.endsWith(".jpeg") }?.mapNotNull {
            try {
                Uri.fromFile(it)
            } catch (e: Throwable) {
                null
            }
        } ?: emptyList()
    }
}
