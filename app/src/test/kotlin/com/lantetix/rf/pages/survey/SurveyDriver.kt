package com.lantetix.rf.pages.survey

import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The survey pages' time: the app runs while the device's clock moves on. */
object SurveyDriver {

    /** Lets the app run for [millis], the device's clock moving on with the wall clock (layout passes, timers). */
    fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }
}
