/*
 * Orders models by face rectangle area, largest first, by comparing the second model's area with
 * the first's, so the biggest face comes first.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.utils.area

import java.util.Comparator

class OnPreviewAreaComparator<T>(private val verify: InteractorVerify) : Comparator<BioIdentityModel> {
    override fun compare(bio1: BioIdentityModel, bio2: BioIdentityModel) = compareValues(bio2.faceRect.area(), bio1.faceRect.area())
}
