/*
 * Collapses the (index, user) pairs into a map keyed by index. With duplicate indices the later
 * pair wins, and an empty list gives an empty map.
 */
package com.lantetix.core.services.providers

import com.lantetix.core.entities.user.RFUser

import kotlin.jvm.internal.Lambda

internal object AddPassengerToMapLambda: Lambda<Map<Int, RFUser>>(1), Function1<List<Pair<Int, RFUser>>, Map<Int, RFUser>> {

	override fun invoke(it: List<Pair<Int, RFUser>>): Map<Int, RFUser> {
		return it.toMap()
	}
}
