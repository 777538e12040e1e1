/*
 * Plain holder of three optional strings; any of them may be null.
 */
package com.lantetix.rf.entities.internal

class MFADeliveryDetails(
    val destination: String?,
    val deliveryMedium: String?,
    val attributeName: String?
)
