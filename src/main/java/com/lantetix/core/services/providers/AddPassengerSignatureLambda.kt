/*
 * Maps a generated face signature to an indexed anonymous user. It stores the signature on the
 * captured identity model, then builds the user from that model and pairs it with faceId.
 */
package com.lantetix.core.services.providers

import android.content.Context

import com.lantetix.core.entities.user.BioIdentityModel
import com.lantetix.core.entities.user.RFUser

import kotlin.jvm.internal.Lambda

internal class AddPassengerSignatureLambda(
	private val bioId: BioIdentityModel,
	private val faceId: Int,
	private val context: Context
): Lambda<Pair<Int, RFUser>>(1), Function1<FloatArray, Pair<Int, RFUser>> {

	override fun invoke(signature: FloatArray): Pair<Int, RFUser> {
		// Assigned before createAnonymous runs, so the model passed to it already carries this
		// signature.
		bioId.signature = signature
		return faceId to RFUser.createAnonymous(context, bioId)
	}
}
