package com.lantetix.core.utils.face

/**
 * The face engine the Turing classes create, query and close is the com.ttv one.
 */
typealias FaceEngine = com.ttv.face.FaceEngine
