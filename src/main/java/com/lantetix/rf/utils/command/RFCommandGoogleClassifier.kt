/*
 * Recognizes spoken commands by launching the platform speech recognizer through the activity's
 * Observable-based startActivityForResult and turning its results into a map from phrase to
 * confidence. Both recognize calls apply the same choice. When commands are given, the first
 * command found inside any recognized phrase wins. With no commands, the highest-scored phrase is
 * returned. An empty result, or no match when commands were given, fails with
 * DataDoNotExistException.
 */
package com.lantetix.rf.utils.command

import android.content.Intent
import android.speech.RecognizerIntent
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.rf.apis.abstracts.RFActivity
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class RFCommandGoogleClassifier : RFCommandClassifier {
    override fun recognize(activity: RFActivity, commands: Collection<String>, timeout: Long): Observable<String> {
        val commandRecognitionSubject = getCandidates(activity, commands, timeout)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

        return commandRecognitionSubject
                .map { answersWithScores ->
                    val recognitions = answersWithScores.keys

                    // Commands are tried in their own order with a case-sensitive substring test,
                    // and the command itself is returned, not the phrase. For example, commands
                    // ["stop", "go"] and the phrase "go stop now" give "stop".
                    val bestGoogleAnswerSuitableForCommand =
                            commands.firstOrNull { command ->
                                recognitions.any { it.contains(command) }
                            }
                    // An empty map comes from a missing results list or from a timeout in
                    // getCandidates, so either case ends as this exception.
                    if (answersWithScores.isEmpty()) {
                        throw DataDoNotExistException()
                    }
                    if (commands.isEmpty()) {
                        // With no commands the match is always null, so the phrase with the
                        // highest confidence is chosen; phrases without a score compete at -1f.
                        bestGoogleAnswerSuitableForCommand ?: answersWithScores.maxBy { it.value }?.key
                    } else {
                        bestGoogleAnswerSuitableForCommand ?: throw DataDoNotExistException()
                    }
                }
    }

    override fun recognizeWithAnalyze(activity: RFActivity, commands: Collection<String>, timeout: Long, questionId: String, question: String, userId: String): Observable<String> {
        val commandRecognitionSubject = getCandidates(activity, commands, timeout)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

        return commandRecognitionSubject
                .map { answersWithScores ->
                    val recognitions = answersWithScores.keys

                    val bestGoogleAnswerSuitableForCommand =
                            commands.firstOrNull { command ->
                                recognitions.any { it.contains(command) }
                            }
                    if (answersWithScores.isEmpty()) {
                        throw DataDoNotExistException()
                    }
                    if (commands.isEmpty()) {
                        bestGoogleAnswerSuitableForCommand ?: answersWithScores.maxBy { it.value }?.key
                    } else {
                        bestGoogleAnswerSuitableForCommand ?: throw DataDoNotExistException()
                    }
                }
    }

    /**
     * The class has no fields, so there is nothing to release.
     */
    override fun onDestroy() {

    }

    private fun getCandidates(activity: RFActivity, commands: Collection<String>, timeout: Long): Observable<Map<String, Float>> {
        // The prompt shows the expected commands to the user, for example "yes / no".
        val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PROMPT, commands.joinToString(" / "))

        return activity.startActivityForResult(speechIntent)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map {
                    val recognitionConfidence = it.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES)
                            ?: FloatArray(0)
                    // Each phrase is paired with the score at the same index. With 3 phrases and 2
                    // scores, the third phrase gets -1f. With no results list, the map is empty.
                    it.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.mapIndexed { i, s ->
                        s to
                                (if (i >= 0 && i <= recognitionConfidence.lastIndex) {
                                    recognitionConfidence[i]
                                } else {
                                    -1f
                                })
                    }?.filter { it.first != null }?.toMap() ?: emptyMap()
                }
                .let {
                    // A timed-out recognition yields no candidates instead of an error
                    if (timeout > 0) it.observeOn(Schedulers.io())
                            .timeout(timeout, TimeUnit.MILLISECONDS)
                            .onErrorResumeNext { error: Throwable ->
                                if (error is TimeoutException) {
                                    // The empty map then fails in the callers' selection with
                                    // DataDoNotExistException. A timeout of zero or less means the
                                    // recognizer is waited on with no limit.
                                    Observable.just(emptyMap<String, Float>())
                                } else {
                                    // Any other failure, such as an error from the activity
                                    // result, passes through unchanged.
                                    Observable.error(error)
                                }
                            }
                    else it
                }
    }
}
