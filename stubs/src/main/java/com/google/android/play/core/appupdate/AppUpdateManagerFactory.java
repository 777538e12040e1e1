// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play Core in-app updates), which needs
// the Play Store: makes the stand-in AppUpdateManager.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {}

    public static AppUpdateManager create(Context context) { return new AppUpdateManager(); }
}
