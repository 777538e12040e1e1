// Stand-in for the AWS S3 TransferUtility: an "upload" copies the file or stream into a folder on this machine,
// <app files dir>/s3-stand-in/<bucket>/<key> (see localFile), and a "download" copies it back from there. The bucket of
// upload(key, stream) is the configuration's S3TransferUtility.Bucket, else "default".
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.services.s3.AmazonS3Client
import java.io.File
import java.io.InputStream
import java.util.concurrent.atomic.AtomicInteger

class TransferUtility private constructor(
    private val context: Context,
    private val configuration: AWSConfiguration?,
    private val s3Client: AmazonS3Client?
) {
    class Builder {
        private var context: Context? = null
        private var configuration: AWSConfiguration? = null
        private var s3Client: AmazonS3Client? = null
        fun context(context: Context) = apply { this.context = context }
        fun awsConfiguration(configuration: AWSConfiguration?) = apply { this.configuration = configuration }
        fun s3Client(s3Client: AmazonS3Client?) = apply { this.s3Client = s3Client }
        fun build() = TransferUtility(
            context ?: throw IllegalArgumentException("Context is required please set using .context(applicationContext)"),
            configuration, s3Client)
    }

    /**
     * Falls back to "default" where the SDK throws for want of a configured default bucket.
     */
    private val defaultBucket: String
        get() = configuration?.json?.optJSONObject("S3TransferUtility")?.optString("Bucket")?.ifBlank { null } ?: "default"

    fun upload(key: String, inputStream: InputStream): TransferObserver = upload(key, inputStream, UploadOptions.builder().build())

    fun upload(key: String, inputStream: InputStream, options: UploadOptions): TransferObserver =
        transfer(options.bucket ?: defaultBucket, key) { target -> inputStream.use { input -> target.outputStream().use { input.copyTo(it) } } }

    fun upload(bucket: String, key: String, file: File): TransferObserver =
        transfer(bucket, key) { target -> file.copyTo(target, overwrite = true).length() }

    fun download(bucket: String, key: String, file: File): TransferObserver =
        transfer(bucket, key) { source -> file.parentFile?.mkdirs(); source.copyTo(file, overwrite = true).length() }

    private fun transfer(bucket: String, key: String, copy: (File) -> Long): TransferObserver {
        val local = localFile(context, bucket, key)
        return try {
            local.parentFile?.mkdirs()
            TransferObserver(ids.incrementAndGet(), bucket, key, copy(local), null)
        } catch (e: Exception) {
            TransferObserver(ids.incrementAndGet(), bucket, key, 0L, e)
        }
    }

    companion object {
        private val ids = AtomicInteger(0)

        @JvmStatic
        fun builder() = Builder()

        /** Where the stand-in keeps the object [key] of [bucket]: <files dir>/s3-stand-in/<bucket>/<key>. */
        @JvmStatic
        fun localFile(context: Context, bucket: String, key: String): File =
            File(File(context.applicationContext.filesDir, "s3-stand-in"), "$bucket/$key")
    }
}
