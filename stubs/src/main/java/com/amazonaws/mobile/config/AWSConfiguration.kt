// Stand-in for the AWS Mobile Client configuration: reads the JSON raw resource it is given (an unreadable one counts as empty).
package com.amazonaws.mobile.config

import android.content.Context
import org.json.JSONObject

class AWSConfiguration(context: Context, configResourceId: Int) {
    val json: JSONObject = try {
        JSONObject(context.resources.openRawResource(configResourceId).bufferedReader().use { it.readText() })
    } catch (e: Exception) {
        JSONObject()
    }
}
