/*
 * Holds the outcome of a capture: optional frames, Int-keyed maps of BioIdentityModel lists and
 * float signatures, a success flag, a mirroring flag, an optional bitmap pair and a similarity
 * score.
 */
package com.lantetix.core.entities.internal

import android.graphics.Bitmap
import com.lantetix.core.entities.user.BioIdentityModel

class CaptureResult(val frames: List<Bitmap>?,
                    var unqualifieds: Map<Int, List<BioIdentityModel>>,
                    var bioIds: Map<Int, List<BioIdentityModel>>,
                    val signatures: Map<Int, FloatArray?>,
                    val mostLeftFaceId: Int?,
                    val isSuccessful: Boolean,
                    val isMirrored: Boolean,
                    val faceBitmaps: Pair<Bitmap?, Bitmap?>?,
                    val similarity: Float)
