/*
 * Shared singleton whose tripNotMoving call takes no arguments and returns Unit.
 */
package com.lantetix.rf.services.providers

object RFMessageCenter
{
    fun tripNotMoving()
    {
    }
}
