package com.lantetix.rf.entities.social

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request and response shapes for follow-link calls. Each field is sent or read under the
 * snake_case JSON key given in its annotation.
 */
class RFSocialHttp {

    class Body {
        /**
         * Both body classes send the same two keys: source_user_id is the follower and
         * target_user_id is the user being followed.
         */
        class CheckLinkPermission(
            /**
             * id of user who want to follow
             */
            @Expose
            @SerializedName(value = "source_user_id")
            val userId: String,
            /**
             * id of user who is followed by @userId
             */
            @Expose
            @SerializedName(value = "target_user_id")
            val targetUserId: String
        )

        class SendLinkRequest(
            /**
             * id of user who want to follow
             */
            @Expose
            @SerializedName(value = "source_user_id")
            val userId: String,
            /**
             * id of user who is followed by @userId
             */
            @Expose
            @SerializedName(value = "target_user_id")
            val targetUserId: String
        )
    }

    class Response {
        /**
         * The server key "permission" is read into isLinked, and "request_sent" into
         * linkRequested.
         */
        class CheckLinkPermission(
            /**
             * check if user have access to other user
             */
            @Expose
            @SerializedName(value = "permission")
            val isLinked: Boolean,
            /**
             * check follow request sent or not
             */
            @Expose
            @SerializedName(value = "request_sent")
            val linkRequested: Boolean
        )

        /**
         * The server key "status" is read into requestSent.
         */
        class SendLinkRequest(
            /**
             * whether the follow request was sent
             */
            @Expose
            @SerializedName(value = "status")
            val requestSent: Boolean
        )
    }
}
