/*
 * Keeps one lazily built voice command classifier, chosen by the configured voiceCommand mode, and
 * passes recognition requests to it as an Observable of the recognized string. The cached pair
 * records which mode its classifier was built for. Each request compares that mode with the
 * current setting, destroys and replaces the classifier when they differ, and emits an empty
 * string when the mode is disabled or unknown. preheat can build the classifier ahead of time, and
 * onDestroy releases it.
 */
package com.lantetix.rf.utils.command

import android.content.Context
import android.speech.SpeechRecognizer
import com.lantetix.rf.apis.abstracts.RFActivity
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable

object RFCommandProvider {

    /**
     * Any value other than MODE_DISABLED counts as enabled, including values no classifier exists
     * for.
     */
    val isEnabled: Boolean
        get() = RFConstant.attributes.voiceCommand != RFCommandProvider.MODE_DISABLED

    /** 指令模式：禁用 */
    const val MODE_DISABLED = 0
    /** 指令模式：Google 语音识别 */
    const val MODE_GOOGLE_FRAMEWORK = 1
    /** 指令模式：混合语音识别 */
    const val MODE_DEVICE_HYBRID = 2

    /**
     * The Int is the mode the classifier was built for, so a later change in the setting can be
     * detected.
     */
    private var classifierPair: Pair<Int, RFCommandClassifier>? = null

    fun onDestroy() {
        classifierPair?.second?.onDestroy()
        classifierPair = null
    }

    /**
     * This builds only when nothing is cached, so it does not notice a changed mode; the request
     * methods handle that.
     */
    fun preheat() {
        if (classifierPair == null) {
            classifierPair = RFConstant.attributes.voiceCommand.let {
                when (it) {
                    MODE_DISABLED -> null
                    MODE_GOOGLE_FRAMEWORK -> MODE_GOOGLE_FRAMEWORK to RFCommandGoogleClassifier()
                    MODE_DEVICE_HYBRID -> MODE_DEVICE_HYBRID to RFCommandLocalClassifier()

                    else -> null
                }
            }
        }
    }

    fun isAvailable(context: Context): Boolean {
        return SpeechRecognizer.isRecognitionAvailable(context)
    }

    /**
     * The varargs become a set, so duplicate commands collapse, and -1 is passed as the timeout.
     */
    fun requestCommand(activity: RFActivity, vararg commands: String): Observable<String> {
        return requestCommand(activity, -1, commands.toSet())
    }

    fun requestCommand(activity: RFActivity, timeout: Long, vararg commands: String): Observable<String> {
        return requestCommand(activity, timeout, commands.toSet())
    }

    fun requestCommand(activity: RFActivity, commands: Collection<String>): Observable<String> {
        return requestCommand(activity, -1, commands)
    }

    fun requestCommand(activity: RFActivity, timeout: Long, commands: Collection<String>): Observable<String> {
        // A null cache also counts as a mismatch, because null never equals an Int. For example,
        // with a cache built for 1 and a setting of 2, the old classifier is destroyed and a local
        // one is built. With a setting of 0, the cache stays null and an empty string is emitted.
        if (classifierPair?.first != RFConstant.attributes.voiceCommand && classifierPair?.first != MODE_DISABLED) {
            classifierPair?.second?.onDestroy()
            classifierPair = null
            classifierPair = RFConstant.attributes.voiceCommand to when (RFConstant.attributes.voiceCommand) {
                MODE_GOOGLE_FRAMEWORK -> RFCommandGoogleClassifier()
                MODE_DEVICE_HYBRID -> RFCommandLocalClassifier()

                else -> return Observable.just("")
            }
        }

        // The pair is non-null here because the branch above either kept a matching pair, assigned
        // a new one, or returned.
        return classifierPair!!.second.recognize(activity, commands, timeout)
    }

    /**
     * This uses the same rebuild rule as requestCommand, then forwards the question data to
     * recognizeWithAnalyze with -1 as the timeout.
     */
    fun requestCommandWithAnalyze(activity: RFActivity, commands: Collection<String>,
                                  questionId: String, question: String, userId: String) : Observable<String> {
        if (classifierPair?.first != RFConstant.attributes.voiceCommand && classifierPair?.first != MODE_DISABLED) {
            classifierPair?.second?.onDestroy()
            classifierPair = null
            classifierPair = RFConstant.attributes.voiceCommand to when (RFConstant.attributes.voiceCommand) {
                MODE_GOOGLE_FRAMEWORK -> RFCommandGoogleClassifier()
                MODE_DEVICE_HYBRID -> RFCommandLocalClassifier()

                else -> return Observable.just("")
            }
        }

        return classifierPair!!.second.recognizeWithAnalyze(activity, commands, -1, questionId, question, userId)
    }
}
