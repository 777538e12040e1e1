// Stand-in for the AWS S3 TransferUtility upload options: only the bucket.
package com.amazonaws.mobileconnectors.s3.transferutility

class UploadOptions private constructor(val bucket: String?) {
    class Builder {
        private var bucket: String? = null
        fun bucket(bucket: String?) = apply { this.bucket = bucket }
        fun build() = UploadOptions(bucket)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
