package com.lantetix.rf.entities.messages

import com.google.firebase.firestore.DocumentReference

/**
 * A chat reference.
 */
class RFChatReference (val targetUser:String, val docReference: DocumentReference) {
}
