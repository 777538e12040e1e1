// Stand-in for TensorFlow Lite's NNAPI delegate: nothing to accelerate here.
package org.tensorflow.lite.nnapi

class NnApiDelegate {
    fun close() {}
}
