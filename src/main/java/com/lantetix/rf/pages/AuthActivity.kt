package com.lantetix.rf.pages

import android.widget.Toast

import androidx.fragment.app.Fragment

import com.lantetix.core.LanteTix
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.pages.auth.signin.SignInFragment
import com.lantetix.rf.utils.RFConstant

class AuthActivity : RFActivity() {

    /**
     * time of the last back press
     */
    private var logTime = 0L

    override fun setFirstPage(): Fragment {
        return SignInFragment(1)
    }

    override fun lazyInitials() {
        router.onExit = {
            val currentTime = System.currentTimeMillis()
            // The first back press, or any press more than 2000 ms after the last shown toast,
            // only shows the toast and resets the timer. A second press within that window closes
            // LanteTix and removes the task.
            if (currentTime - logTime > 2000) {
                logTime = currentTime
                Toast.makeText(this,
                    String.format(RFConstant.LANG.getText("activity_press_back_close"), RFConstant.APP_NAME),
                    Toast.LENGTH_SHORT).show()
            } else {
                LanteTix.close()
                finishAndRemoveTask()
            }
        }
    }
}
