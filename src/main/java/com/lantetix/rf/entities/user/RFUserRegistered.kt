/*
 * Registered-user type that hands its id to RFUser and adds nothing.
 */
package com.lantetix.rf.entities.user

import com.lantetix.core.entities.user.RFUser

class RFUserRegistered(
    /**
     * id of user
     */
    userId: String
) : RFUser(userId)
