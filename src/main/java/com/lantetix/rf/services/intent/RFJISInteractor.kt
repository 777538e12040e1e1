/*
 * Sends fire-and-forget requests through RFHttpsProvider on the IO scheduler: binding or unbinding
 * a device's Firebase messaging token, deleting a user, sending an MFA confirmation flag and
 * sending voice-command analysis data. Each method builds an RxJava Observable chain, maps the
 * response to its status flag and subscribes with an anonymous Observer. That Observer keeps its
 * Disposable and disposes it on completion, and onError logs the failure and then reuses
 * onComplete for the same cleanup. Nothing is returned to callers, so outcomes show up only in log
 * output.
 */
package com.lantetix.rf.services.intent

import android.content.Context
import android.provider.Settings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.localized.UTHttp
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.services.providers.RFHttpsProvider
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RFJISInteractor {

    /**
     * Uses the given token when it is non-null; otherwise it asks FirebaseMessaging for the
     * current token asynchronously. The upload sends the flag true together with the device's
     * ANDROID_ID.
     */
    fun boundFCMToken(userId: String, token: String?, context: Context) {
        val fcmToken =
            token?.let { Observable.just(it) } ?: Observable.create { emitter ->
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener {
                        if (!it.isSuccessful) {
                            // tryOnError means a failure that arrives after the subscription was
                            // disposed is dropped instead of reaching the global RxJava error
                            // handler, and a bare Throwable stands in when the task carries no
                            // exception.
                            emitter.tryOnError(it.exception ?: Throwable())
                        } else {
                            emitter.onNext(it.result)
                            emitter.onComplete()
                        }
                    }
            }
        // subscribeOn runs the create block on an IO thread. Task listeners registered without an
        // executor are called on the main thread, so observeOn moves the upload back onto IO. If
        // ANDROID_ID is null, the !! throws inside flatMap, and that exception ends in onError.
        fcmToken.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { fcm ->
                RFHttpsProvider.get().uploadFCMTokenCall(
                    fcm,
                    userId,
                    true,
                    Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )!!
                )
            }
            .map { it.status }
            .subscribe(object : Observer<Boolean> {
                // Saved in onSubscribe so that onComplete can release the subscription.
                private var disposable: Disposable? = null

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(result: Boolean) {
                    RFLog.d(TAG, "boundFCMToken($result)")
                }

                override fun onComplete() {
                    // The isDisposed check keeps dispose from being called a second time when
                    // onError has already passed through here.
                    if (disposable?.isDisposed == false) disposable?.dispose()
                }

                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "boundFCMToken()", e)
                    onComplete()
                }
            })
    }

    /**
     * Forces a refresh of the signed-in user's Firebase Auth ID token and uploads it with the flag
     * false. With no current user, the ?. chain yields null and the emitter fails with "not logged
     * in".
     */
    fun unboundFCMToken(userId: String, context: Context) {
        Observable.create<String> { emitter ->
            FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                ?.addOnSuccessListener {
                    // A successful result with a null token is still turned into an error, so the
                    // chain never emits null.
                    it.token?.let {
                        emitter.onNext(it)
                        emitter.onComplete()
                    } ?: emitter.tryOnError(DataDoNotExistException("no token from result"))
                }
                ?.addOnFailureListener {
                    emitter.tryOnError(it)
                }
                ?: emitter.tryOnError(DataDoNotExistException("not logged in"))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            // resubscribe to the ID token source after a 10 second delay
            .retryWhen { errors ->
                // The first failure of the ID token lookup is retried once after the delay; a
                // second failure is passed on to onError below.
                errors.zipWith(Observable.range(1, 2), BiFunction { e: Throwable, n: Int -> e to n })
                    .flatMap { (e, n) ->
                        if (n < 2) Observable.timer(10, TimeUnit.SECONDS, Schedulers.io())
                        else Observable.error<Long>(e)
                    }
            }
            .flatMap {
                // Because retryWhen sits upstream of this flatMap, only ID token failures are
                // retried; a failed upload goes straight to onError.
                RFHttpsProvider.get().uploadFCMTokenCall(
                    it,
                    userId,
                    false,
                    Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )!!
                )
            }
            .map { it.status }
            .subscribe(object : Observer<Boolean> {
                private var disposable: Disposable? = null

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                // The returned status is ignored, so only errors leave a trace.
                override fun onNext(result: Boolean) {}


                override fun onComplete() {
                    if (disposable?.isDisposed == false) disposable?.dispose()
                }

                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "uploadFCMToken()", e)
                    onComplete()
                }
            })
    }

    /**
     * If utEP is non-null, a transponder delete call carrying utEP and the email runs; otherwise a
     * single true is emitted. mergeWith runs this concurrently with the user-info deletion, and
     * the first error cancels the other call.
     */
    fun deleteUser(context: Context, userId: String, userEmail: String, utEP: String?) {
        (utEP?.let { String ->
            RFHttpsProvider.get().utTransponderDeleteCall(UTHttp.Body.ExpressPass(String, userEmail)).subscribeOn(
                Schedulers.io()).map { it.status }
        }?: Observable.just(true).subscribeOn(Schedulers.io())).mergeWith(RFHttpsProvider.get().deleteUserInfoCall(userId).subscribeOn(Schedulers.io()))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Boolean> {
                private var disposable: Disposable? = null

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(t: Boolean) {
                }

                override fun onComplete() {
                    if (disposable?.isDisposed == false) disposable?.dispose()
                }

                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "uploadFCMToken()", e)
                    onComplete()
                }
            })
    }

    /**
     * Sends the userId and confirmed flag; a successful response is not logged.
     */
    fun logMFA(userId: String, confirmed: Boolean) {
        RFHttpsProvider.get()
            .logMFACall(userId, confirmed)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it.status }
            .subscribe(object : Observer<Boolean> {
                private var disposable: Disposable? = null

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(t: Boolean) {
                }

                override fun onComplete() {
                    if (disposable?.isDisposed == false) disposable?.dispose()
                }

                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "logMFA()", e)
                    onComplete()
                }
            })
    }

    /**
     * Passes the question, command words and candidate score map to the provider unchanged; only
     * failures are logged.
     */
    fun voiceCommandAnalyze(
        questionId: String,
        question: String,
        command: Array<String>,
        candidates: Map<String, Float>,
        userId: String
    ) {
        RFHttpsProvider.get()
            .voiceCmdAnalyzeCall(questionId, question, command, candidates, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it.status }
            .subscribe(object : Observer<Boolean> {
                private var disposable: Disposable? = null

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(t: Boolean) {
                }

                override fun onComplete() {
                    if (disposable?.isDisposed == false) disposable?.dispose()
                }

                override fun onError(e: Throwable) {
                    RFLog.e(TAG, "voiceCommandAnalyze()", e)
                    onComplete()
                }
            })
    }

    companion object {
        /**
         * Shared tag for every RFLog call in this class.
         */
        private const val TAG = "RFJISInteractor"
    }
}
