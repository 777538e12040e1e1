/*
 * A private completion callback that takes Unit and does nothing.
 */
package com.lantetix.core.camera.interactor

private object CompareSignatureListComplete : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        // do nothing
    }
}
