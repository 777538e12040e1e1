/*
 * Wraps a local file for upload; uploadName returns the set name, or the file's own name if none
 * is set.
 */
package com.lantetix.rf.entities.internal

import java.io.File

class S3UploadFile (val file: File, var name:String? = null, var uploadType: String? = null ) {

    fun setUploadName(name: String) : S3UploadFile {
        this.name = name
        return this
    }

    val uploadName: String get() {
        return name ?: file.name
    }

}
