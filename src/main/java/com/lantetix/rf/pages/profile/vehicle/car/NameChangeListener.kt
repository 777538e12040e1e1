/*
 * Callback for passing on a new vehicle name.
 */
package com.lantetix.rf.pages.profile.vehicle.car

interface NameChangeListener {

    fun onNameChanged(newName: String)

}
