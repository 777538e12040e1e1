/*
 * Wraps a file for upload with an optional name override and type; setUploadName returns the same
 * instance for chaining.
 */
package com.lantetix.core.entities.internal

import java.io.File

class S3UploadFile(val file: File, var name: String? = null, var uploadType: String? = null) {

    /**
     * Falls back to the file's own name while no override is set.
     */
    val uploadName: String get() = name ?: file.name

    fun setUploadName(name: String): S3UploadFile {
        this.name = name
        return this
    }

}
