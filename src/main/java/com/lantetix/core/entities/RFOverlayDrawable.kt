/*
 * Base for items painted onto an overlay canvas of a given size; each instance gets a fresh random
 * UUID id unless one is passed.
 */
package com.lantetix.core.entities

import android.content.Context
import android.graphics.Canvas
import java.util.UUID

abstract class RFOverlayDrawable(
  var id: String = UUID.randomUUID().toString()
) {
  abstract fun draw(context: Context, canvas: Canvas, overlayWidth: Int, overlayHeight: Int)

  companion object {

    // A drawable that draws nothing; a new instance on every access
    @JvmStatic
    val EMPTY: RFOverlayDrawable
      get() = object : RFOverlayDrawable() {

        override fun draw(context: Context, canvas: Canvas, overlayWidth: Int, overlayHeight: Int) {
        }
      }

  }
}
