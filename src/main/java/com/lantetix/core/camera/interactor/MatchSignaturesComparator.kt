/*
 * Sorts score triples highest first by comparing the second argument's score with the first's;
 * scores of 0.7 and 0.2 put 0.7 first.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.BioIdentityModel

import java.util.Comparator

class MatchSignaturesComparator<T> : Comparator<Triple<Float, BioIdentity, BioIdentityModel>> {
    override fun compare(triple1: Triple<Float, BioIdentity, BioIdentityModel>, triple2: Triple<Float, BioIdentity, BioIdentityModel>) = compareValues(triple2.first, triple1.first)
}
