// Stand-in for the com.ttv face engine's face record: box, orientation, tracking id, liveness score, quality (brisque),
// features, landmarks and mask score; the stand-in FaceEngine fills it.
package com.ttv.face

class FaceResult(
    var left: Int,
    var top: Int,
    var right: Int,
    var bottom: Int,
    var orient: Int,
    var trackID: Int,
    var livenessScore: Float,
    var brisque: Float,
    var feature: ByteArray,
    var landmark: FloatArray
) {
    var mask: Float = 0f
}
