// Stand-in for the Instacapture screenshot listener; the stand-in Instacapture calls it.
package com.tarek360.instacapture.listener;

import android.graphics.Bitmap;

public interface ScreenCaptureListener {
    void onCaptureStarted();

    void onCaptureComplete(Bitmap bitmap);

    void onCaptureFailed(Throwable e);
}
