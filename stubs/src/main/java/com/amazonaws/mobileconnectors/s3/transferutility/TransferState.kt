// Stand-in for the AWS S3 TransferUtility transfer states (only those the stand-in reports).
package com.amazonaws.mobileconnectors.s3.transferutility

enum class TransferState { WAITING, IN_PROGRESS, COMPLETED, FAILED }
