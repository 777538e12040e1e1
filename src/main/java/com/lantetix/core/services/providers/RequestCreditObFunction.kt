package com.lantetix.core.services.providers

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.lantetix.core.LanteTix
import com.lantetix.core.creditquestions.RequestCreditQuestions

import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class RequestCreditObFunction(
    private val activity: AppCompatActivity,
    private val tripId: String,
    private val havePicture: Boolean
) : (List<Uri>,) -> ObservableSource<out String> {

    override fun invoke(it: List<Uri>): ObservableSource<out String> {
        // The observable emits only when the credit questions report back through the callback.
        // LanteTix.INSTANCE must be set, or !! throws. Without a picture, the Uris are replaced by
        // an empty list.
        return Observable.create<String> { e ->
            RequestCreditQuestions.launch(
                activity,
                LanteTix.INSTANCE!!.uid,
                tripId,
                if (havePicture) it else emptyList(),
                havePicture,
                RequestCreditResultCallback(e)
            )
        }
    }
}
