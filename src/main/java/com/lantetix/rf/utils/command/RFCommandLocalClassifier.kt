/*
 * Turns one spoken utterance into a command string using the platform SpeechRecognizer.
 * getCandidates lazily creates one shared recognizer and checks that it exists and that
 * RECORD_AUDIO is granted. It then starts listening on the main thread and bridges callbacks
 * through RFSpeechListener into an Observable that emits one map of phrase to confidence.
 * recognize and recognizeWithAnalyze detach the listener, stop listening, and match the candidates
 * against the commands on the io scheduler. The recognizer field is shared across calls, and
 * onDestroy releases it.
 */
package com.lantetix.rf.utils.command

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log

import androidx.core.content.ContextCompat

import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.utils.RFConstant
import com.lantetix.rf.utils.toBCP47

import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * An implementation of voice recognizer under Android's [SpeechRecognizer] API. The recognized
 * candidates are matched against the given commands on the device.
 */
class RFCommandLocalClassifier : RFCommandClassifier {
    companion object {
        /**
         * Scores above this are kept, and so are negative scores, which mark phrases that came
         * without a confidence value.
         */
        private const val CONFIDENCE_THRESHOLD = 0.8f
    }

    /**
     * Null until getCandidates creates it, or when the device has no recognition service;
     * onDestroy sets it back to null.
     */
    private var recognizer: SpeechRecognizer? = null

    /**
     * Cancelling before destroy ends any session in progress, and clearing the field lets the next
     * getCandidates create a fresh recognizer.
     */
    override fun onDestroy() {
        recognizer?.cancel()
        recognizer?.destroy()
        recognizer = null
    }

    override fun recognizeWithAnalyze(
        activity: RFActivity,
        commands: Collection<String>,
        timeout: Long,
        questionId: String,
        question: String,
        userId: String,
    ): Observable<String> {
        return getCandidates(activity = activity, timeout = timeout)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Detaching first means later recognizer callbacks no longer reach the listener,
                // whose emitter has already emitted.
                recognizer?.setRecognitionListener(null)
                recognizer?.stopListening()
                it
            }
            .observeOn(Schedulers.io())
            .map { candidates ->
                val results = candidates.keys
                    .sortedByDescending { candidates[it] }
                // Command order decides the match, not score: commands ["yes","no"] with
                // candidates {"no, yes":0.9} gives "yes", and matching ignores case.
                var partialMatch = commands.firstOrNull { command ->
                    results.any { it.contains(command, true) }
                }
                // The analysis report runs on the io scheduler only when commands were given and
                // none matched, before the exception below is thrown.
                if (commands.isNotEmpty() && partialMatch == null) {
                    RFJISPresenter
                        .voiceCommandAnalyze(
                            activity,
                            questionId,
                            question,
                            commands.toList(),
                            candidates,
                            userId,
                        )
                }
                when {
                    // Empty results, for example the empty map produced by a timeout, are checked
                    // first so that results.first() below cannot fail.
                    results.isEmpty() -> throw DataDoNotExistException()
                    // With no commands the top-scored phrase is returned: {"a":0.9,"b":-1} sorts
                    // to ["a","b"] and yields "a".
                    commands.isEmpty() -> partialMatch = results.first()
                    partialMatch == null -> throw DataDoNotExistException()
                }
                // Every branch that leaves partialMatch null throws above, so this assertion
                // holds.
                partialMatch!!
            }
    }

    override fun recognize(
        activity: RFActivity,
        commands: Collection<String>,
        timeout: Long,
    ): Observable<String> {
        return getCandidates(activity = activity, timeout = timeout)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Same detach-then-stop step as in recognizeWithAnalyze, so late callbacks do not
                // reach the finished emitter.
                recognizer?.setRecognitionListener(null)
                recognizer?.stopListening()
                it
            }
            .observeOn(Schedulers.io())
            .map { candidates ->
                val results = candidates.keys
                    .sortedByDescending { candidates[it] }
                // Same substring match as recognizeWithAnalyze, but nothing is reported to
                // RFJISPresenter when no command matches.
                var partialMatch = commands.firstOrNull { command ->
                    results.any { it.contains(command, true) }
                }
                when {
                    results.isEmpty() -> throw DataDoNotExistException()
                    commands.isEmpty() -> partialMatch = results.first()
                    partialMatch == null -> throw DataDoNotExistException()
                }
                partialMatch!!
            }
            .onErrorReturn { throw it }
    }

    private fun getCandidates(
        activity: RFActivity,
        timeout: Long,
    ): Observable<Map<String, Float>> {
        // lazy initialize the recognizer
        if (recognizer == null && SpeechRecognizer.isRecognitionAvailable(activity)) {
            // The recognizer is bound to this activity and reused on later calls until onDestroy.
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity)
        }

        // Declared var because a positive timeout wraps this source below.
        var source: Observable<Map<String, Float>> = when {
            recognizer == null -> {
                // Unavailability is delivered as an error signal rather than thrown, so callers
                // handle it in onError.
                val error = NullPointerException("Speech Recognizer is not available")
                Observable.error(error)
            }
            ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED -> {
                Observable.error(PermissionDeniedException())
            }
            else -> {
                Observable.create<Map<String, Float>> {
                    // Runs on dispose, for example after the timeout below fires, so the
                    // recognizer stops without calling back into a dead emitter.
                    it.setCancellable {
                        recognizer?.setRecognitionListener(null)
                        recognizer?.cancel()
                    }
                    // Each subscription gets a new listener bound to its own emitter.
                    recognizer?.setRecognitionListener(RFSpeechListener(it))
                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                        .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                        .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, RFConstant.LOCALE.toBCP47())
                    // Partial results are requested so RFSpeechListener has a fallback when final
                    // results are empty, and at most three hypotheses are requested.
                    recognizer?.startListening(intent)
                }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .onErrorReturn {
                        if (it is TimeoutException) {
                            recognizer?.setRecognitionListener(null)
                        }
                        throw it
                    }
            }
        }
        // A timeout of zero or less means no limit; otherwise, if nothing arrives within timeout
        // milliseconds, the source emits an empty map instead of failing.
        if (timeout > 0) {
            source = source.observeOn(Schedulers.io())
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .onErrorResumeNext { tr: Throwable ->
                    if (tr is TimeoutException) {
                        Observable.just(emptyMap<String, Float>())
                    } else {
                        Observable.error(tr)
                    }
                }
        }
        return source
    }

    private class RFSpeechListener(
        private val emitter: Emitter<Map<String, Float>>,
    ) : RecognitionListener {
        /**
         * Collects partial hypotheses across callbacks, and the set drops repeats.
         */
        private val resultPartial = HashSet<String>()

        override fun onBeginningOfSpeech() {
            Log.d("RFCmdLocalClassifier", "BEGINNING_OF_SPEECH")
        }

        override fun onPartialResults(results: Bundle?) {
            val partial = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                ?.filterNotNull()
                .orEmpty()
            resultPartial.addAll(partial)
        }

        override fun onResults(results: Bundle?) {
            Log.d(javaClass.simpleName, "RESULTS")
            val commandResults = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            val candidates = when {
                // Without final results each partial phrase gets score -1, which passes the
                // negative-score rule of the threshold filter.
                commandResults.isNullOrEmpty() -> resultPartial.associateWith { -1f }
                else -> {
                    // Missing scores become -1 through getOrElse: ["turn on","turn off"] with
                    // [0.92] gives {"turn on":0.92,"turn off":-1}, while [0.5,0.85] keeps only
                    // "turn off".
                    val scores = results?.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES)
                        ?: floatArrayOf()
                    commandResults
                        .mapIndexed { i, item -> item to scores.getOrElse(i) { -1f } }
                        .toMap()
                        .filter { it.value > CONFIDENCE_THRESHOLD || it.value < 0 }
                }
            }
            // Exactly one map is emitted per session, followed by completion.
            emitter.onNext(candidates)
            emitter.onComplete()
        }

        override fun onEndOfSpeech() {
            Log.d(javaClass.simpleName, "END_OF_SPEECH")
        }

        override fun onEvent(eventType: Int, params: Bundle?) {
        }

        override fun onError(error: Int) {
            // Each platform error code becomes a Throwable named after its constant, and any other
            // code is reported as "UNKNOWN".
            emitter.onError(
                when (error) {
                    SpeechRecognizer.ERROR_AUDIO -> Throwable("ERROR_AUDIO")
                    SpeechRecognizer.ERROR_CLIENT -> Throwable("ERROR_CLIENT")
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ->
                        Throwable("ERROR_INSUFFICIENT_PERMISSIONS")
                    SpeechRecognizer.ERROR_NETWORK -> Throwable("ERROR_NETWORK")
                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT ->
                        Throwable("ERROR_NETWORK_TIMEOUT")
                    SpeechRecognizer.ERROR_NO_MATCH -> Throwable("ERROR_NO_MATCH")
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY ->
                        Throwable("ERROR_RECOGNIZER_BUSY")
                    SpeechRecognizer.ERROR_SERVER -> Throwable("ERROR_SERVER")
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT ->
                        Throwable("ERROR_SPEECH_TIMEOUT")
                    else -> Throwable("UNKNOWN")
                }
            )
        }

        override fun onRmsChanged(rmsdB: Float) {
        }

        override fun onBufferReceived(buffer: ByteArray?) {
        }

        override fun onReadyForSpeech(params: Bundle?) {
        }
    }
}
