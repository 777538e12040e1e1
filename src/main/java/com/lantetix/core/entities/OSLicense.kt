/*
 * Holds one library's license name, type, text and links; the license URL may be absent.
 */
package com.lantetix.core.entities

class OSLicense(
    val libName: String,
    val type: String,
    val content: String,
    val urlWebsite: String,
    val urlLicense: String?
)
