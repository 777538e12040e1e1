/*
 * Holds one question's display text, its id and its language id.
 */
package com.lantetix.rf.entities.question

data class Question(
    val text: String,
    val questionId: String,
    val langId: String
)
