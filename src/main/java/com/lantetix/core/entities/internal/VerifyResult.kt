/*
 * Carries the outcome of a verification pass: reference identities, related models and similarity
 * scores per key, unrecognized groups, frames and face bitmaps, and mirror-check results.
 */
package com.lantetix.core.entities.internal

import android.graphics.Bitmap
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel

class VerifyResult(val references: List<BioIdentity>,
                   val related: Map<String, List<BioIdentityModel>>,
                   val similarity: Map<String, Float>,
                   val notRecognized: List<List<BioIdentityModel>>,
                   val frames: List<Bitmap> = listOf(),
                   val realFaces: Int, val isMirrored: Boolean,
                   val faceBitmaps: Pair<Bitmap?, Bitmap?>,
                   val mirrorSimilarity: Float) {

    /**
     * Unlike the other fields, this flag is mutable and starts false.
     */
    var intentClose: Boolean = false

}
