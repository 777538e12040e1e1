/*
 * Callback that receives a displayable message to show.
 */
package com.lantetix.rf.apis.interfaces

interface MessageQueueListener {
    fun displayMessage(message: MessageQueueDisplayable)
}
