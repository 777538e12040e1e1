/*
 * Uploads data to Amazon S3 through the AWS mobile TransferUtility and exposes each upload as an
 * RxJava Observable of (bytesCurrent, bytesTotal) pairs. Each upload method builds its own
 * TransferUtility from the shared AWSMobileClient configuration and credentials. On subscription
 * it starts the transfer and attaches a listener that turns progress, completion and errors into
 * stream events. The companion object keeps one shared provider, created on first use by get.
 */
package com.lantetix.core.services.providers

import android.content.Context
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import io.reactivex.Observable
import java.io.File
import java.io.InputStream

class AWSProvider {

    /**
     * Uploads [inStream] to AWS, emitting (bytesCurrent, bytesTotal) progress pairs.
     */
    fun uploadFileObservable(
            context: Context,
            tripID: String?,
            inStream: InputStream): Observable<Pair<Long, Long>> {
        // Every upload method resolves the same fixed region, so all three buckets are reached
        // through an S3 client bound to it.
        val s3Region = Region.getRegion(REQUEST_CREDIT_REGION)
        // The client is built when the method is called, not on subscription; any throwable here
        // is returned as an Observable that errors when subscribed instead of being thrown to the
        // caller.
        val transferUtility = try {
            TransferUtility.builder()
                    .context(context.applicationContext)
                    .awsConfiguration(AWSMobileClient.getInstance().configuration)
                    .s3Client(AmazonS3Client(AWSMobileClient.getInstance() as AWSCredentialsProvider?, s3Region))
                    .build()
        } catch (t: Throwable) {
            return Observable.error(t)
        }

        // The transfer begins only when subscribed, and each new subscription calls upload again.
        // The key is the tripID text alone, so a null tripID becomes the key "null"; the bucket
        // comes from the upload options.
        return Observable.create<Pair<Long, Long>> { emitter ->
            transferUtility
                    .upload("$tripID", inStream, UploadOptions.builder().bucket(REQUEST_CREDIT_BUCKET).build())
                    .setTransferListener(StreamUploadTransferListener(emitter))
        }
    }

    /**
     * Uploads [file] to AWS under "[tripID]/[filenameOverride] or file name",
     * emitting (bytesCurrent, bytesTotal) progress pairs.
     */
    fun uploadFileObservable(
            context: Context,
            tripID: String?,
            file: File,
            filenameOverride: String? = null): Observable<Pair<Long, Long>> {
        val s3Region = Region.getRegion(REQUEST_CREDIT_REGION)
        val transferUtility = try {
            TransferUtility.builder()
                    .context(context.applicationContext)
                    .awsConfiguration(AWSMobileClient.getInstance().configuration)
                    .s3Client(AmazonS3Client(AWSMobileClient.getInstance() as AWSCredentialsProvider, s3Region))
                    .build()
        } catch (t: Throwable) {
            return Observable.error(t)
        }

        // The key is tripID, a slash, then the override or the file name: tripID "T1" with file
        // "a.log" gives "T1/a.log", and an override "b.txt" gives "T1/b.txt".
        return Observable.create<Pair<Long, Long>> { emitter ->
            transferUtility
                    .upload(REQUEST_CREDIT_BUCKET, "$tripID/${filenameOverride ?: file.name}", file)
                    .setTransferListener(FileUploadTransferListener(emitter))
        }
    }

    /**
     * Uploads [file] to the entry audit fail log bucket under
     * "[tripID]/[filenameOverride] or file name", emitting (bytesCurrent, bytesTotal) progress pairs.
     */
    fun uploadEntryAuditFailFileObservable(
            context: Context,
            tripID: String?,
            file: File,
            filenameOverride: String? = null): Observable<Pair<Long, Long>> {
        val s3Region = Region.getRegion(REQUEST_CREDIT_REGION)
        val transferUtility = try {
            TransferUtility.builder()
                    .context(context.applicationContext)
                    .awsConfiguration(AWSMobileClient.getInstance().configuration)
                    .s3Client(AmazonS3Client(AWSMobileClient.getInstance() as AWSCredentialsProvider, s3Region))
                    .build()
        } catch (t: Throwable) {
            return Observable.error(t)
        }

        // Uses the same key scheme as the file upload but a separate bucket and its own listener
        // class.
        return Observable.create<Pair<Long, Long>> { emitter ->
            transferUtility
                    .upload(ENTRY_AUDIT_FAIL_LOG_BUCKET, "$tripID/${filenameOverride ?: file.name}", file)
                    .setTransferListener(EntryAuditFailTransferListener(emitter))
        }
    }

    companion object {

        // Generic
        const val REQUEST_CREDIT_REGION = "us-east-1"
        const val REQUEST_CREDIT_BUCKET = "requestcredits"

        // Entry Audit Fails
        const val ENTRY_AUDIT_FAIL_LOG_BUCKET = "entry-audit-fail-logs"

        /**
         * Shared provider handed out by get; it stays null until initialize runs.
         */
        private var instance: AWSProvider? = null

        /**
         * Always builds a new provider and replaces the stored one, so references taken earlier
         * keep pointing at the old object.
         */
        fun initialize(context: Context): AWSProvider {
            instance = AWSProvider()
            return instance!!
        }

        /**
         * Returns the stored provider, creating it through initialize only on the first call.
         */
        fun get(context: Context): AWSProvider {
            return instance ?: initialize(context)
        }
    }
}
