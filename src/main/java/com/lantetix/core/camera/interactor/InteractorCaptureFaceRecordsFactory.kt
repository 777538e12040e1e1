package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel
import java.util.concurrent.ConcurrentHashMap

/**
 * InteractorCaptureFaceRecordsFactory.kt
 *
 * Creates the map of face records keyed by tracking ID.
 */
object InteractorCaptureFaceRecordsFactory : () -> ConcurrentHashMap<Int, MutableList<BioIdentityModel>> {
    override fun invoke(): ConcurrentHashMap<Int, MutableList<BioIdentityModel>> {
        // ConcurrentHashMap allows concurrent updates without external locking; it rejects null
        // keys and values.
        return ConcurrentHashMap()
    }
}
