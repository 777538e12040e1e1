/*
 * Holds a survey's link and title as nullable, reassignable Gson-mapped fields.
 */
package com.lantetix.core.entities.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class ActiveSurvey (
    @Expose @SerializedName("survey_link") var surveyLink: String?,
    @Expose @SerializedName("survey_title") var surveyTitle: String?,
)
