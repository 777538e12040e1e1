/*
 * Groups the request body and response shapes for an analysis HTTP call. Body turns a map of text
 * to confidence into a list of text/confidence pairs for JSON.
 */
package com.lantetix.core.entities.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class VCAnalyzeHttp {

    class Response(@Expose @SerializedName("status") val status: Boolean)

    class Body(@Expose @SerializedName("lang_id") val questionId: String,
               @Expose @SerializedName("lang_text") val question: String,
               @Expose @SerializedName("possible_responses_text") val command: Array<String>,
               val candidates: Map<String, Float>,
               @Expose @SerializedName("user_id") val userId: String) {

        @Expose
        @SerializedName("received_responses_text")
        private val candidatesList: List<Candidates>

        init {
            // Presizes the list to the map's size, and entries follow the map's iteration order.
            val list = ArrayList<Candidates>(candidates.size)
            for (candidate in candidates) {
                list.add(Candidates(candidate.key, candidate.value))
            }
            candidatesList = list
        }

    }

    private class Candidates(@Expose @SerializedName("text") val text: String, @Expose @SerializedName("confidence") val confidence: Float)

}
