/*
 * Wraps the Android TextToSpeech engine as a lazily created, process-wide singleton that speaks
 * text and can report each utterance's outcome as an RxJava Observable. The first get() builds the
 * engine and starts its asynchronous initialisation. Requests made before initialisation finishes
 * are held in pendingList under a random token and replayed in call order once the engine is
 * ready. The class is its own progress listener: onDone and onError go through answer, which hands
 * the result to the emitter stored for that token or keeps it in doneMap for a later subscriber.
 * close() completes every waiting emitter with false and shuts the engine down.
 */
package com.lantetix.rf.services.providers

import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class TTSProvider private constructor() : UtteranceProgressListener() {
    /**
     * Values are the TextToSpeech queue modes: INSERT appends after current speech, FLUSH drops
     * whatever is queued.
     */
    enum class SpeakMode(val value: Int) {
        INSERT(TextToSpeech.QUEUE_ADD),
        FLUSH(TextToSpeech.QUEUE_FLUSH)
    }


    private var tts: TextToSpeech? = null
    private var isReady = false

    /**
     * Maps token to text; mutableMapOf keeps insertion order, so replay follows the order of the
     * calls.
     */
    private val pendingList: MutableMap<String, String> by lazy { mutableMapOf() }

    /**
     * Subscribers still waiting for their token's result, guarded by this map's lock together with
     * doneMap.
     */
    private val emitterMap: MutableMap<String, Emitter<Boolean>> by lazy { mutableMapOf() }

    /**
     * Results that arrived before anyone subscribed; each is removed when read, so it is delivered
     * once.
     */
    private val doneMap: MutableMap<String, Boolean> by lazy { mutableMapOf() }


    fun speakObservable(
        text: String,
        mode: SpeakMode = SpeakMode.INSERT
    ): Observable<Boolean> {
        // tts becomes null when initialisation fails, so from then on callers get the timer
        // branch.
        return if (RFConstant.attributes.voicePrompt && this.tts != null) {
            // A 36-character UUID loses its four dashes and becomes a 32-character utterance id.
            val token: String =
                UUID.randomUUID().toString().replace("-", "")
            // Speech starts before anyone subscribes, so the result can arrive first and wait in
            // doneMap.
            if (!this.isReady) {
                this.delayedSpeak(text, mode, token)
            } else {
                this.tts?.speak(text, mode.value, null, token)
            }
            // The emitter is stored on subscription; onDone or onError for this token then emits
            // once and completes, or the result is emitted at once if the token already finished.
            Observable.create {
                val done = synchronized(this.emitterMap) {
                    this.doneMap.remove(token) ?: run { this.emitterMap[token] = it; null }
                }
                if (done != null) {
                    it.onNext(done)
                    it.onComplete()
                }
            }
        } else {
            // Without voice prompts, report completion after a fixed delay
            Observable.timer(5000, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(Schedulers.io()).map { true }
        }
    }

    fun speak(
        text: String,
        mode: SpeakMode = SpeakMode.INSERT
    ) {
        // Fire-and-forget: nothing happens while the engine is already speaking.
        if (RFConstant.attributes.voicePrompt && this.tts?.isSpeaking == false) {
            if (!this.isReady) {
                val token = UUID.randomUUID().toString().replace("-", "")
                this.delayedSpeak(text, mode, token)
            } else {
                // A null utterance id means answer ignores this utterance's callbacks.
                this.tts?.speak(text, mode.value, null, null)
            }
        }
    }

    /**
     * Reads false when there is no engine.
     */
    val isSpeaking: Boolean get() = this.tts?.isSpeaking == true
    /** Call form of isSpeaking. */
    @JvmName("isSpeakingNow")
    fun isSpeaking() = isSpeaking

    fun stop() {
        this.tts?.stop()
    }


    private fun onCreate(): TTSProvider {
        // The lambda runs later, once the engine reports its init status.
        this.tts = TextToSpeech(RFApplication.INSTANCE.applicationContext) {
            val code = it
            if (code == TextToSpeech.ERROR) {
                RFLog.e(this@TTSProvider::class.java.simpleName, "TTS init", Throwable("error"))

                this.tts = null

                // Every queued token is answered false, so its subscriber completes instead of
                // waiting forever.
                this.pendingList.keys.toList().forEach { key -> this.answer(key, false) }
                this.pendingList.clear()

                return@TextToSpeech
            } else if (code == TextToSpeech.SUCCESS) {
                // Do nothing
            } else {
                // Unexpected status codes are only logged; setup continues as on success.
                RFLog.e(
                    this@TTSProvider::class.java.simpleName,
                    "TTS init($code)",
                    Throwable("TTS init status not success($code)")
                )
            }

            // Fall back to Canadian English when the configured locale cannot be used
            val locale = RFConstant.LOCALE
            // If tts is null here, result is null and the language assignments below do nothing.
            val result = (this.tts)?.isLanguageAvailable(locale)
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                result == TextToSpeech.LANG_NOT_SUPPORTED
            ) {
                this.tts?.language = Locale.CANADA
            } else {
                this.tts?.language = locale
            }


            // Set before draining, so new calls speak directly rather than joining the queue.
            this.isReady = true

            // Takes the oldest queued entry; speakPending then works through the rest.
            val firstKey = this.pendingList.keys.firstOrNull() ?: return@TextToSpeech
            val first = this.pendingList.remove(firstKey)
            this.speakPending(first ?: "", firstKey)
        }.apply {
            this.setOnUtteranceProgressListener(this@TTSProvider)
        }

        return this
    }

    private fun onDestroy() {
        this.isReady = false

        // Each waiting subscriber gets false and then completes.
        this.emitterMap.forEach {
            it.value.onNext(false)
            it.value.onComplete()
        }
        this.emitterMap.clear()

        // Stops current speech before releasing the engine.
        if (this.tts?.isSpeaking == true) this.tts?.stop()
        this.tts?.shutdown()
    }

    /**
     * Speaks one entry with INSERT and recurses on the next, so the call depth grows with the
     * queue length.
     */
    private fun speakPending(txt: String, token: String) {
        this.tts?.speak(txt, SpeakMode.INSERT.value, null, token)
        val firstKey = this.pendingList.keys.firstOrNull() ?: return
        val first = this.pendingList.remove(firstKey)
        this.speakPending(first ?: " ", firstKey)
    }

    // Queues text until the engine has finished initialising
    private fun delayedSpeak(
        txt: String,
        mode: SpeakMode,
        token: String
    ): Int {
        // Only text and token are kept.
        this.pendingList.put(token, txt)
        return 0
    }


    override fun onStart(utteranceId: String?) {
    }

    override fun onDone(utteranceId: String?) = answer(utteranceId, true)

    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String?) = answer(utteranceId, false)

    /** Answers the token's subscriber, or keeps the result for one that subscribes later. */
    private fun answer(utteranceId: String?, result: Boolean) {
        // Utterances from speak() carry no id and stop here.
        if (utteranceId == null) return

        // Shares the lock with subscription in speakObservable: whichever side comes second finds
        // the other's entry, so no result is lost.
        val emitter: Emitter<Boolean> = synchronized(this.emitterMap) {
            this.emitterMap.remove(utteranceId) ?: run { this.doneMap[utteranceId] = result; null }
        } ?: return
        emitter.onNext(result)
        emitter.onComplete()
    }


    companion object {

        private var instance: TTSProvider? = null

        @JvmStatic
        @Synchronized
        private fun init(): TTSProvider {
            return TTSProvider().onCreate().also {
                instance = it
            }
        }

        @JvmStatic
        @Synchronized
        fun get(): TTSProvider {
            // The first call builds the engine and starts its initialisation.
            return instance ?: TTSProvider.init()
        }

        @JvmStatic
        @Synchronized
        fun close() {
            // After close, the next get() builds a fresh engine.
            instance?.onDestroy()
            instance = null
        }
    }
}
