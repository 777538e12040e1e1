package com.lantetix.core.utils.face

/* The com.ttv face engine under the name the core code uses for it. */
typealias FaceEngine = com.ttv.face.FaceEngine
