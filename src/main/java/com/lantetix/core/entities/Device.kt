/*
 * Gson-mapped record of a device with snake_case JSON names; @Expose includes each field when Gson
 * is set to honor that annotation.
 */
package com.lantetix.core.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only deviceId and manufacturer may be null.
 */
data class Device(
    @SerializedName("device_id")
    @Expose
    val deviceId: String?,
    @SerializedName("model")
    @Expose
    val model: String,
    @SerializedName("last_login")
    @Expose
    val lastLogin: String,
    @SerializedName("manufacturer")
    @Expose
    val manufacturer: String?,
    @SerializedName("os_type")
    @Expose
    val osType: String,
    @SerializedName("os_version")
    @Expose
    val osVersion: String
)
