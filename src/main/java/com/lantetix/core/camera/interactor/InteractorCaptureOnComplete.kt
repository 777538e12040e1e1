package com.lantetix.core.camera.interactor

/**
 * InteractorCaptureOnComplete.kt
 *
 * Ignores the emitted value.
 */
object InteractorCaptureOnComplete : (Unit) -> Unit {
    /**
     * Used where a Unit result must be consumed but needs no handling.
     */
    override fun invoke(it: Unit) {
        // Do nothing
    }
}
