/*
 * Turns pairs of a model and its samples into a map; if a model key repeats, the later pair's
 * samples win.
 */
package com.lantetix.core.camera.interactor

import com.lantetix.core.entities.user.BioIdentityModel

private object SamplesToMap : (List<Pair<BioIdentityModel, List<BioIdentityModel>>>) -> Map<BioIdentityModel, List<BioIdentityModel>> {
    override fun invoke(it: List<Pair<BioIdentityModel, List<BioIdentityModel>>>): Map<BioIdentityModel, List<BioIdentityModel>> = it.toMap()

}
