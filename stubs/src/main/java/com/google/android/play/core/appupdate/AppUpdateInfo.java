// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core in-app updates): the answer of an
// update check; no update type is allowed when no update is available.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) { this.updateAvailability = updateAvailability; }

    public int updateAvailability() { return updateAvailability; }

    public boolean isUpdateTypeAllowed(int appUpdateType) { return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE; }
}
