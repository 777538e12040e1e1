// Stand-in for the AWS S3 TransferUtility background service: nothing to run, the stand-in TransferUtility copies at once.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.app.Service
import android.content.Intent
import android.os.IBinder

class TransferService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
