/*
 * Contract for matching speech against expected command phrases; both recognize calls deliver one
 * chosen string through an Observable, and onDestroy is the teardown hook.
 */
package com.lantetix.rf.utils.command

import com.lantetix.rf.apis.abstracts.RFActivity
import io.reactivex.Observable

interface RFCommandClassifier {
    fun recognize(activity: RFActivity, commands: Collection<String>, timeout: Long): Observable<String>
    fun recognizeWithAnalyze(activity: RFActivity,
                             commands: Collection<String>, timeout: Long,
                             questionId: String, question: String, userId: String): Observable<String>

    fun onDestroy()
}
