/*
 * Turns a face bitmap into an embedding by sending it to a remote service. `generate` runs one
 * chain: the bitmap moves to the computation scheduler, is scaled to 160x160, is encoded as a JPEG
 * base64 data URI, and is then posted with Retrofit on the io scheduler. The JSON reply is parsed
 * by hand into a `FloatArray`. Every call builds a new Retrofit client, and the class holds no
 * state, so `onDestroy` has nothing to release.
 */
package com.lantetix.core.utils.face.signature

import android.graphics.Bitmap
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import com.lantetix.core.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

class FaceSignatureHTTPS : FaceSignature {

    companion object {
        private const val INPUT_WIDTH = 160
        private const val INPUT_HEIGHT = 160
    }

    /**
     * Serialized as the JSON request body, with the data URI under the key "image".
     */
    private data class EmbeddingBody(
        @SerializedName("image")
        @Expose val base64Image: String
    )

    private data class EmbeddingPayload(
        @SerializedName("embedding")
        @Expose val embeddings: FloatArray
    )

    /**
     * Mirrors the capitalized reply keys; `Payload` may be absent, so `data` is nullable.
     */
    private data class EmbeddingResponse(
        @SerializedName("ResponseCode")
        @Expose val code: Int,

        @SerializedName("ExecutedVersion")
        @Expose val version: String,

        @SerializedName("Message")
        @Expose val message: String,

        @SerializedName("Payload")
        @Expose val data: EmbeddingPayload?
    )

    /**
     * Returns the raw `ResponseBody` so that the reply can be decoded by hand rather than by the
     * converter.
     */
    private interface EmbeddingCall {
        @POST("generate_embedding")
        fun generateEmbeddings(@Body body: EmbeddingBody): Observable<ResponseBody>
    }

    override fun onDestroy() {

    }

    override fun generate(bitmap: Bitmap): Observable<FloatArray> {
        // `observeOn` moves scaling and JPEG encoding off the subscriber's thread onto the
        // computation pool.
        return Observable.just(bitmap)
            .observeOn(Schedulers.computation())
            .map {
                scaleFaceInputImage(bitmap)
            }
            .map {
                it.base64Representation()
            }
            .flatMap {
                generateEmbeddings(it)
            }
    }

    // The embedding engine expects a fixed input size
    private fun scaleFaceInputImage(bitmap: Bitmap): Bitmap =
        if (bitmap.width != INPUT_WIDTH || bitmap.height != INPUT_HEIGHT) {
            // Both sides are forced to 160, so a 320x240 face becomes 160x160 and its aspect ratio
            // is distorted; a bitmap already at 160x160 passes through unchanged.
            requireNotNull(
                Bitmap.createScaledBitmap(bitmap, INPUT_WIDTH, INPUT_HEIGHT, false)
            )
        } else {
            bitmap
        }

    private fun Bitmap.base64Representation(): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        // Quality 100 keeps JPEG loss to a minimum, and `NO_WRAP` keeps the base64 text on one
        // line inside the data URI.
        return "data:image/jpeg;base64," + Base64.encodeToString(
            byteArrayOutputStream.toByteArray(),
            Base64.NO_WRAP
        )
    }

    private fun generateEmbeddings(base64Image: String): Observable<FloatArray> {
        // The last path segment is dropped to form the base URL, so "x/y/generate_embedding"
        // becomes "x/y/", and the `@POST` path is appended to it again. A null configured URL
        // yields an error instead of a request.
        return RFConstant.fullUrls.postGenerateEmbedding
            ?.substringBeforeLast('/')
            ?.let { url ->
                Retrofit.Builder()
                    .baseUrl("$url/")
                    .addConverterFactory(
                        GsonConverterFactory.create(
                            GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                        )
                    )
                    .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())
                    )
                    .client(
                        OkHttpClient.Builder().addInterceptor(
                            HttpLoggingInterceptor().apply {
                                // `HEADERS` logs only request and response headers, which keeps
                                // the large base64 body out of the log.
                                level = HttpLoggingInterceptor.Level.HEADERS
                            }
                        ).build()
                    )
                    .build()
                    .create(EmbeddingCall::class.java)
                    .generateEmbeddings(EmbeddingBody(base64Image = base64Image))
                    .map {
                        // The reply is read as text and parsed with a plain Gson, not the
                        // Expose-only instance used for the request body.
                        Gson().fromJson(it.string(), EmbeddingResponse::class.java)
                    }
                    .map {
                        // Any 2xx code passes: 204 / 100 is 2, while 404 throws with the server's
                        // message. A missing `Payload` makes this map emit null, which RxJava 2
                        // turns into an error.
                        if (it.code == 200 || it.code / 100 == 2)
                            it.data
                        else
                            throw Exception(it.message)
                    }
                    .map(EmbeddingPayload::embeddings)
                    .onErrorResumeNext { e: Throwable -> Observable.error(e) }
            }
            ?: Observable.error(NullPointerException("Engine Url not found"))
    }
}
