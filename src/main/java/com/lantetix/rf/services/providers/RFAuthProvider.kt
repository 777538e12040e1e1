/*
 * Wraps the AWS Mobile Client's callback-based sign-up, sign-in, password, attribute and S3 upload
 * calls into RxJava Observables from one shared object. Most methods return an Observable built
 * with Observable.create, so each subscription starts its own client call. That call's callback
 * turns success into onNext then onComplete, and turns a failed or unexpected result into onError,
 * using a plain Throwable when the client passes a null exception. Sign-in and session checks
 * chain into getToken, so subscribers get the ID token string instead of a flag. Every call goes
 * through the AWSMobileClient singleton, which initialize or isSignedIn sets up with the raw
 * config resource.
 */
package com.lantetix.rf.services.providers

import android.content.Context

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.SignOutOptions
import com.amazonaws.mobile.client.UserState
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobile.client.UserStateListener
import com.amazonaws.mobile.client.results.ForgotPasswordResult
import com.amazonaws.mobile.client.results.ForgotPasswordState
import com.amazonaws.mobile.client.results.SignInResult
import com.amazonaws.mobile.client.results.SignInState
import com.amazonaws.mobile.client.results.SignUpResult
import com.amazonaws.mobile.client.results.Tokens
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.exceptions.PermissionDeniedException
import com.lantetix.rf.R
import com.lantetix.rf.application.RFApplication
import com.lantetix.rf.entities.internal.MFADeliveryDetails
import com.lantetix.rf.services.intent.RFJISPresenter

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

object RFAuthProvider {
    private val isInitialised = AtomicBoolean(false)
    

    fun loadConfig(context : Context){
    }



    /**
     * Getter, read on each access; initialize and isSignedIn both build their AWSConfiguration
     * from this resource id.
     */
    private val configJSONRes get() = R.raw.aws_config_p
    /**
     * Region for the AmazonS3Client built inside both upload methods; a new Region lookup happens
     * on each access.
     */
    private val awsRegion: Region get() = Region.getRegion("us-east-1")
    fun onDestory(){
    }
    
    /**
     * The !! throws when the client has no username, and the catch also absorbs any other
     * exception from the client. Either way callers get an empty string rather than an exception.
     */
    val currentUserId: String get() = try { AWSMobileClient.getInstance().username!! } catch (e: Throwable) { "" }
    /** Call form of currentUserId. */
    @JvmName("currentUserIdOf")
    fun getCurrentUserId() = currentUserId

    private fun initUserStatusListener(): UserStateListener {
        return object : UserStateListener {
            override fun onUserStateChanged(details: UserStateDetails?) {
                when(details?.userState){
                    UserState.SIGNED_IN -> TODO()
                    UserState.GUEST -> TODO()
                    UserState.SIGNED_OUT -> TODO()
                    UserState.SIGNED_OUT_USER_POOLS_TOKENS_INVALID -> TODO()
                    UserState.SIGNED_OUT_FEDERATED_TOKENS_INVALID -> TODO()
                    UserState.UNKNOWN -> TODO()
                    else -> {}
                }
            }
        }
    }
    /**
     * Cold Observable: the client is initialised again on every subscription. It emits true as
     * soon as the client reports a user state, whatever that state is, so true means
     * "initialised", not "signed in".
     */
    fun initialize(context : Context)  : Observable<Boolean>{
         return Observable.create<Boolean> { emitter ->
             AWSMobileClient.getInstance().initialize(context.applicationContext, AWSConfiguration(context, configJSONRes), object : Callback<UserStateDetails> {
                 override fun onResult(result: UserStateDetails?) {
                     // a session restored on start is signed out
                     if(result?.userState == UserState.SIGNED_IN) signOut()
                     emitter.onNext(true)
                     emitter.onComplete()
                 }
                 override fun onError(e: Exception?) {
                     emitter.onError(e ?: Throwable())
                 }
             })
         }
     }

     /**
      * Runs the same client initialisation as initialize but keeps a restored session. SIGNED_IN
      * becomes true and is then exchanged for the ID token through getToken. Any other state,
      * including GUEST or UNKNOWN, ends in a "Not Signed In" error.
      */
     fun isSignedIn(context : Context) : Observable<String> {
         return Observable.create<Boolean> { emitter ->
             AWSMobileClient.getInstance().initialize(context.applicationContext, AWSConfiguration(context, configJSONRes), object : Callback<UserStateDetails> {
                 override fun onResult(result: UserStateDetails?) {
                     if(result?.userState == UserState.SIGNED_IN) {
                         emitter.onNext(true)
                         emitter.onComplete()
                     }
                     else emitter.onError(Throwable("Not Signed In"))
                 }
                 override fun onError(e: Exception?) {
                     emitter.onError(e ?: Throwable())
                 }
             })
         }.observeOn(Schedulers.io()).flatMap {
             // The Boolean itself is ignored; only its arrival triggers the token fetch.
             getToken()
         }
     }

     /**
      * Signs in with the given credentials, passing null for the optional map argument, and on
      * success emits the ID token from getToken rather than true.
      */
     fun signIn(userId: String, password: String): Observable<String> {
         return Observable.create<Boolean> { emitter ->
             AWSMobileClient.getInstance().signIn(
                 userId, password, null,
                 object : Callback<SignInResult> {
                     override fun onResult(result: SignInResult?) {
                         AWSMobileClient.getInstance().currentUserState()
                         // Only SignInState.DONE counts as success. NEW_PASSWORD_REQUIRED becomes
                         // PermissionDeniedException so it can be told apart from other unfinished
                         // challenges, which all end in a bare Throwable. refreshPassword answers
                         // that challenge.
                         if(result?.signInState != SignInState.DONE) {
                             emitter.onError(if(result?.signInState == SignInState.NEW_PASSWORD_REQUIRED) {
                                 PermissionDeniedException()
                             }else Throwable())
                         }
                         else {
                             emitter.onNext(true)
                             emitter.onComplete()
                         }
                     }

                     override fun onError(e: Exception?) {
                         emitter.onError(e ?: Throwable())
                     }
                 }
             )
         }.observeOn(Schedulers.io()).flatMap {
             getToken()
         }
     }

     /**
      * Completes the new-password challenge through confirmSignIn. Each attribute key is prefixed
      * with "userAttributes.", so {"name": "Ann"} becomes {"userAttributes.name": "Ann",
      * "NEW_PASSWORD": newPassword}. Emits true only when the resulting state is DONE; it does not
      * fetch a token.
      */
     fun refreshPassword(newPassword: String, userAttributes: Map<String, String>) : Observable<Boolean>{
         return Observable.create<Boolean> { emitter ->
             val attribtes = userAttributes.mapKeys {
                 "userAttributes.${it.key}"
             }.toMutableMap()
             // No prefixed attribute key can equal "NEW_PASSWORD", so this entry never overwrites
             // a user attribute.
             attribtes["NEW_PASSWORD"] = newPassword
             AWSMobileClient.getInstance().confirmSignIn(
                 attribtes,
                 object : Callback<SignInResult> {
                     override fun onResult(result: SignInResult?) {
                         if (result?.signInState == SignInState.DONE) {
                             emitter.onNext(true)
                             emitter.onComplete()
                         }
                         else {
                             emitter.onError(Throwable())
                         }
                     }

                     override fun onError(e: Exception?) {
                         emitter.onError(e ?: Throwable())
                     }
                 }
             )
         }
     }

     /**
      * Emits the ID token string, not the access token. A blank or null token fails, and so does a
      * missing expiration, which the ?: turns into 0. For example, tokens with a valid string but
      * no expiration give expiry 0 and end in onError.
      */
     fun getToken() : Observable<String> {
        return Observable.create<String> { emitter ->
             AWSMobileClient.getInstance().getTokens(object : Callback<Tokens> {
                 override fun onResult(result: Tokens?) {
                     val token : String? = result?.idToken?.tokenString
                     val expiry = result?.idToken?.expiration?.time ?: 0L
                      if(token.isNullOrBlank() || expiry == 0L) emitter.onError(Throwable())
                     else {
                          emitter.onNext(token)
                          emitter.onComplete()
                     }
                 }

                 override fun onError(e: Exception?) {
                     emitter.onError(e ?: Throwable("Not Signed In"))
                 }
             })
         }
     }
    /**
     * Logs through RFJISPresenter.logMFA with resetSession false, then registers the user. Emits
     * where the confirmation code was delivered, copied into MFADeliveryDetails.
     */
    fun signUp(userId : String, password : String, attributes : Map<String, String>) : Observable<MFADeliveryDetails>{
        return Observable.create<MFADeliveryDetails> { emitter ->
            RFJISPresenter.logMFA(context = RFApplication.INSTANCE, accountId = userId, resetSession = false)
            AWSMobileClient.getInstance().signUp(userId, password, attributes, null, object : Callback<SignUpResult> {
                    override fun onResult(result: SignUpResult?) {
                        // The ?.run body executes only when delivery details exist, so mfaDetails
                        // is null exactly when the result or its delivery details are null; that
                        // case ends in onError.
                        val mfaDetails = result?.userCodeDeliveryDetails?.run {
                            MFADeliveryDetails(
                                destination,
                                deliveryMedium,
                                attributeName,
                            )
                        }
                        if (mfaDetails != null) {
                            emitter.onNext(mfaDetails)
                            emitter.onComplete()
                        } else emitter.onError(Throwable())

                    }

                    override fun onError(e: Exception?) {
                        emitter.onError(e ?: Throwable())
                    }
                })
            }
    }
    /**
     * Logs with resetSession true, then submits the confirmation code. It emits only true; a false
     * or null confirmationState ends in a "Not verified" error rather than emitting false.
     */
    fun confirmSignUp(userId : String, code : String) : Observable<Boolean>{
        return Observable.create {
                emitter ->
            RFJISPresenter.logMFA(context = RFApplication.INSTANCE, accountId = userId, resetSession = true)
            AWSMobileClient.getInstance().confirmSignUp(userId, code, object : Callback<SignUpResult> {
                override fun onResult(result: SignUpResult?) {
                    val state = result?.confirmationState
                    if(state == true) {
                        emitter.onNext(state)
                        emitter.onComplete()
                    }
                    else emitter.onError(Throwable("Not verified"))
                }
                override fun onError(e: Exception?) {
                    emitter.onError(e ?: Throwable("confirm sign up error"))
                }
            })
        }
    }

    /**
     * Same delivery-detail mapping and null handling as signUp, but asks the client to resend the
     * sign-up code for an existing unconfirmed user.
     */
    fun signUpMFAResend(userId : String) : Observable<MFADeliveryDetails>{
        return Observable.create {
                emitter ->
            RFJISPresenter.logMFA(context = RFApplication.INSTANCE, accountId = userId, resetSession = false)
            AWSMobileClient.getInstance().resendSignUp(userId, object : Callback<SignUpResult> {
                override fun onResult(result: SignUpResult?) {
                    val mfaDetails = result?.userCodeDeliveryDetails?.run {
                        MFADeliveryDetails(
                            destination,
                            deliveryMedium,
                            attributeName,
                        )
                    }
                    if (mfaDetails != null) {
                        emitter.onNext(mfaDetails)
                        emitter.onComplete()
                    } else emitter.onError(Throwable())
                }
                override fun onError(e: Exception?) {
                    emitter.onError(e ?: Throwable())
                }
            })
        }
    }
    /**
     * Fire-and-forget overload with no Observable and no result; initialize uses it to drop a
     * restored session.
     */
    fun signOut(){
        AWSMobileClient.getInstance().signOut()
    }
    /**
     * One flag drives both options. For example, false signs out locally without invalidating
     * tokens, and true invalidates tokens and signs out on every device. Emits true once the
     * client's callback returns.
     */
    fun signOut(globalSignOut : Boolean) : Observable<Boolean>{
        return Observable.create<Boolean> { emitter ->
            AWSMobileClient.getInstance().signOut(SignOutOptions.builder().apply {
                this.invalidateTokens(globalSignOut)
                this.signOutGlobally(globalSignOut)
            }.build(),
                 object : Callback<Void> {
                     override fun onResult(result: Void?) {
                         emitter.onNext(true)
                         emitter.onComplete()
                     }

                     override fun onError(e: Exception?) {
                         emitter.onError(e ?: Throwable())
                     }
                 }
             ) }
    }
    /**
     * Starts the forgot-password flow after logging with resetSession false, and emits where the
     * reset code was sent.
     */
    fun resetPasswordSession(userId : String) : Observable<MFADeliveryDetails>{
        return Observable.create<MFADeliveryDetails> { emitter ->
            RFJISPresenter.logMFA(context = RFApplication.INSTANCE, accountId = userId, resetSession = false)
            AWSMobileClient.getInstance().forgotPassword(userId, object : Callback<ForgotPasswordResult> {
                override fun onResult(result: ForgotPasswordResult?) {
                    // run is called without ?., so mfaDetails is always built, with null fields
                    // when parameters is null.
                    val mfaDetails = result?.parameters.run {
                        MFADeliveryDetails(
                            this?.destination,
                            this?.deliveryMedium,
                            this?.attributeName,
                        )
                    }
                    // The check is on parameters rather than mfaDetails because mfaDetails is
                    // never null; missing parameters become a NullPointerException error.
                    if (result?.parameters != null) {
                        emitter.onNext(mfaDetails)
                        emitter.onComplete()
                    } else emitter.onError(NullPointerException())
                }
                override fun onError(e: Exception?) {
                    emitter.onError(e ?: Throwable())
                }
            })
        }
    }
    /**
     * Logs with resetSession true and sends the new password and code; userId goes only to logMFA.
     */
    fun resetPasswordConfirm(userId : String, code: String, password: String) : Observable<Boolean>{
        return Observable.create<Boolean> { emitter ->
            RFJISPresenter.logMFA(context = RFApplication.INSTANCE, accountId = userId, resetSession = true)
            AWSMobileClient.getInstance().confirmForgotPassword(password, code, object : Callback<ForgotPasswordResult> {
                override fun onResult(result: ForgotPasswordResult?) {
                    // Unlike most methods here, a state other than DONE does not fail: it emits
                    // false and completes, so subscribers must check the value.
                    emitter.onNext(result?.state == ForgotPasswordState.DONE)
                    emitter.onComplete()
                }
                override fun onError(e: Exception?) {
                    emitter.onError(e ?: Throwable())
                }
            })
        }
    }
    /**
     * The Void result carries nothing, so any successful callback emits true.
     */
    fun changePassword(oldPassword: String, newPassword: String): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            AWSMobileClient.getInstance().changePassword(oldPassword, newPassword, object : Callback<Void> {
                override fun onResult(result: Void?) {
                    emitter.onNext(true)
                    emitter.onComplete()
                }
                override fun onError(e: Exception?) {
                    emitter.onError(e ?: Throwable())
                }
            })
        }
    }

    /**
     * The returned list of verification delivery details is discarded; true is emitted whenever
     * the client reports a result, even when a changed attribute still needs a code to be
     * verified.
     */
    fun updateAttributes(userId: String, attributes: Map<String, String>): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            AWSMobileClient.getInstance().updateUserAttributes(attributes, object : Callback<List<UserCodeDeliveryDetails>>{
                override fun onResult(result: List<UserCodeDeliveryDetails>?) {
                    emitter.onNext(true)
                    emitter.onComplete()
                }
                override fun onError(e: Exception?) {
                    emitter.onError(e ?: Throwable())
                }
            })
        }
    }

    /**
     * Checks isSignedIn synchronously when the Observable is subscribed and fails with
     * PermissionDeniedException before making any network call.
     */
    fun getAttributes(): Observable<Map<String, String>> {
        return Observable.create<Map<String, String>> { emitter ->
            if(!AWSMobileClient.getInstance().isSignedIn) emitter.onError(PermissionDeniedException("user must sign-in before retrieve attributes"))
            else AWSMobileClient.getInstance().getUserAttributes(object : Callback<Map<String, String>>{
                override fun onResult(result : Map<String, String>?) {
                    // A null map and an empty map are both treated as "no attributes" and fail
                    // with DataDoNotExistException, so a success always carries at least one
                    // entry.
                    if(result.isNullOrEmpty()) emitter.onError(DataDoNotExistException("No attributes in cognito"))
                    else {
                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                }
                override fun onError(e: Exception?) {
                    emitter.onError(e ?: Throwable())
                }
            })
        }
    }

    /**
     * Streams an InputStream to S3, with dir as the bucket and fileName as the object key. The
     * TransferUtility is built when this method is called, not when the Observable is subscribed,
     * so a build failure comes back as an already-failed Observable. The upload itself starts only
     * on subscribe.
     */
    fun uploadFileObservable(context: Context, dir : String, fileName : String, inStream : InputStream) : Observable<Pair<Long, Long>>{
        val transferUtility : TransferUtility
        try{
            transferUtility = TransferUtility
                .builder()
                .context(context.applicationContext)
                .awsConfiguration(AWSMobileClient.getInstance().configuration)
                .s3Client(AmazonS3Client(AWSMobileClient.getInstance(), awsRegion))
                .build()
        }
        catch (e : Throwable){
            return Observable.error(e)
        }
        val options = UploadOptions.builder().bucket(dir).build()
        return  Observable.create<Pair<Long, Long>>{
            emitter ->
            transferUtility.upload(fileName, inStream, options).setTransferListener(object : TransferListener{
                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    // Can fire many times. Each pair is (bytes sent, total bytes); for example
                    // (512, 2048) means a quarter of the data has been sent.
                    emitter.onNext(bytesCurrent to bytesTotal)
                }
                override fun onStateChanged(id: Int, state: TransferState?) {
                    when(state){
                        TransferState.COMPLETED -> {
                            // Only COMPLETED and FAILED end the stream. Other states, such as
                            // paused or waiting, are ignored and keep it open.
                            emitter.onComplete()
                        }
                        TransferState.FAILED -> {
                            // tryOnError returns false instead of reporting an error to the global
                            // handler if the emitter has already terminated, for example after
                            // onError also fired for the same transfer.
                            if(!emitter.isDisposed) emitter.tryOnError(Throwable())
                        }
                        else -> {}
                    }
                }
                override fun onError(id: Int, ex: Exception?) {
                    // The transfer id goes into the message only when the client supplies no
                    // exception.
                    if(!emitter.isDisposed) emitter.onError(ex ?: Throwable("id: $id"))
                }
            })
        }
    }
    /**
     * Uploads a local file to bucket dir under key fileName, building the TransferUtility eagerly
     * in the same way as the stream overload.
     */
    fun uploadFileObservable(
        context : Context,
        dir : String,
        file : File,
        fileName : String,
        deleteAfter : Boolean
    ) : Observable<Pair<Long, Long>> {
        val transferUtility: TransferUtility
        try {
            transferUtility = TransferUtility
                .builder()
                .context(context.applicationContext)
                .awsConfiguration(AWSMobileClient.getInstance().configuration)
                .s3Client(AmazonS3Client(AWSMobileClient.getInstance(), awsRegion))
                .build()
        } catch (e: Throwable) {
            return Observable.error(e)
        }
        return Observable.create<Pair<Long, Long>> { emitter ->
            transferUtility.upload(dir, fileName, file).setTransferListener(object : TransferListener {
                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    emitter.onNext(bytesCurrent to bytesTotal)
                }
                override fun onStateChanged(id: Int, state: TransferState?) {
                    when (state) {
                        TransferState.COMPLETED -> {
                            // The local file is deleted only after COMPLETED and before
                            // onComplete. A FAILED or errored upload leaves it in place, even when
                            // deleteAfter is true.
                            if(deleteAfter) file.delete()
                            emitter.onComplete()
                        }
                        TransferState.FAILED -> {
                            if(!emitter.isDisposed) emitter.onError(Throwable())
                        }
                        else -> {}
                    }
                }
                override fun onError(id: Int, ex: Exception?) {
                    if(!emitter.isDisposed) emitter.onError(ex ?: Throwable("id: $id"))
                }
            })
        }
    }
}
