/*
 * Orders score triples by their float first value, highest first, because the arguments are
 * swapped; for example, 0.9 sorts before 0.4.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel

import java.util.Comparator

class MatchDummySignaturesComparator<T> : Comparator<Triple<Float, BioIdentity, BioIdentityModel>> {
    override fun compare(triple1: Triple<Float, BioIdentity, BioIdentityModel>, triple2: Triple<Float, BioIdentity, BioIdentityModel>) = compareValues(triple2.first, triple1.first)
}
