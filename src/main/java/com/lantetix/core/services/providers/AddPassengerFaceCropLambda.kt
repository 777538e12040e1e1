/*
 * Turns an (index, identity) pair into an (index, anonymous user) pair. It generates a face
 * signature from the identity's face crop on the computation scheduler, moves the later steps to
 * the io scheduler, and maps the signature through AddPassengerSignatureLambda, which keeps the
 * same index.
 */
package com.lantetix.core.services.providers

import android.content.Context

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.utils.face.signature.FaceSignature

import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Lambda

internal class AddPassengerFaceCropLambda(
	private val sigEngine: FaceSignature,
	private val context: Context
) : Lambda<ObservableSource<out Pair<Int, RFUser>>>(1), Function1<Pair<Int, BioIdentityModel>, ObservableSource<out Pair<Int, RFUser>>> {

	override fun invoke(it: Pair<Int, BioIdentityModel>): ObservableSource<Pair<Int, RFUser>> {
		val facePosition = it.first
		val bioIdentity = it.second
		// A null faceCrop throws here, inside invoke, before the signature stream is built.
		return sigEngine.generate(bioIdentity.faceCrop!!)
			.subscribeOn(Schedulers.computation())
			.observeOn(Schedulers.io())
			.map(AddPassengerSignatureLambda(bioIdentity, facePosition, context))
	}
}
