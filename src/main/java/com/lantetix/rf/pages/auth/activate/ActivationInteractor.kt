/*
 * Activates a signed-up account and signs the user in, working on the shared RFUser.SignUpModel
 * that setProfilePicture and setCode fill, so those setters must run before activateAccount reads
 * the model. activateAccount checks the required inputs, then confirms the sign-up code unless the
 * account is already activated. It then signs in, optionally uploads the picture and signature,
 * and finishes with a local sign-in. Any error in that chain is logged, the user is signed out,
 * and the original error is emitted again.
 */
package com.lantetix.rf.pages.auth.activate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.util.Base64

import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.user.RFUser
import com.lantetix.core.services.providers.RFLog
import com.lantetix.rf.R
import com.lantetix.rf.entities.internal.MFADeliveryDetails
import com.lantetix.rf.services.intent.RFJISPresenter
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.util.Date

class ActivationInteractor(
    private val context: Context,
    private val data: RFUser.SignUpModel,
    private val accountActivated: Boolean
) : ActivationContract.Interactor {

    companion object {
        private const val TAG = "ActivationInteractor"
    }

    /**
     * Stores the values without checking them; a null picture is allowed and is replaced by a
     * placeholder at upload time.
     */
    override fun setProfilePicture(profilePicture: Bitmap?, signature: FloatArray) {
        data.profilePicture = profilePicture
        data.signature = signature
    }

    override fun setCode(code: String) {
        data.code = code
    }

    /**
     * When the carrier check sets warn, no code is resent and the stream fails with the carrier
     * name (empty if null) in the message.
     */
    override fun requestVerifyCode(): Observable<MFADeliveryDetails> = RFHttpsProvider.get()
        .checkCarrierCall(data.userId).observeOn(Schedulers.io())
        .flatMap {
            if (it.warn) {
                Observable.error(Throwable(
                    String.format("Your ISP(%s) is not supported, please contact our customer service", it.carrier ?: "")))
            } else RFAuthProvider.signUpMFAResend(data.userId)
        }

    /**
     * The checks are ordered so the combined message wins: not activated, no code, pictures
     * required and no signature gives frag_activation_both_required. The signature check applies
     * even to already activated accounts.
     */
    override fun activateAccount(): Observable<Boolean> {
        if (!accountActivated && data.code == null && RFConstant.APP_CONFIG.profilePictureRequired && data.signature == null) {
            return Observable.error(Exception(RFConstant.LANG.getText("frag_activation_both_required")))
        }
        if (!accountActivated && data.code == null) {
            return Observable.error(Exception(RFConstant.LANG.getText("frag_activation_code_required")))
        }
        if (RFConstant.APP_CONFIG.profilePictureRequired && data.signature == null) {
            return Observable.error(Exception(RFConstant.LANG.getText("frag_activation_img_required")))
        }

        // An activated account skips code confirmation; otherwise a false confirmSignUp result
        // ends the chain with frag_activation_verify_error.
        return (if (accountActivated) {
            cognitoSignIn().subscribeOn(Schedulers.io())
        } else RFAuthProvider.confirmSignUp(data.userId, data.code!!).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                if (!it) {
                    return@flatMap Observable.error<Boolean>(
                        Exception(RFConstant.LANG.getText("frag_activation_verify_error"))
                    )
                }
                return@flatMap cognitoSignIn()
            })
            .observeOn(Schedulers.io())
            .flatMap { isConfirm ->
                return@flatMap if (RFConstant.APP_CONFIG.profilePictureRequired) {
                    // The earlier check ensures signature is non-null whenever
                    // profilePictureRequired is true.
                    uploadProfileIdentity(data.userId, data.profilePicture, data.signature!!)
                } else Observable.just(true)
            }
            .flatMap { isUploaded ->
                if (!isUploaded) throw Exception()
                // Reached only when the upload reported true; a false result throws a message-less
                // Exception that goes to the error handler below.
                RFUserProvider.signIn(context, data.userId)
            }
            .map { true }
            .onErrorResumeNext { error: Throwable ->
                RFLog.e(TAG, error)
                // The original error is emitted only after signOut emits, so callers see the
                // activation failure rather than the sign-out result.
                RFAuthProvider.signOut(true).flatMap { Observable.error<Boolean>(error) }
            }
    }

    private fun uploadProfileIdentity(
        userId: String,
        picture: Bitmap?,
        signature: FloatArray
    ): Observable<Boolean> {
        // A picture whose sides both exceed 640 is scaled down, and a missing one is replaced by
        // the placeholder. The result is compressed to JPEG at quality 75.
        val baos = ByteArrayOutputStream()
        (picture?.scaleTo(640) ?: getDefaultProfilePicture())
            .compress(Bitmap.CompressFormat.JPEG, 75, baos)

        // The upload call's third argument tells the server whether the picture came from the user
        // or is the placeholder.
        val profilePictureStringBase64 = "data:image/jpeg;base64," +
                Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
        // Succeeds only if both the picture and the signature uploads succeed
        return Observable.merge(
            RFHttpsProvider.get()
                .uploadUserImageCall(userId, profilePictureStringBase64, picture != null)
                .subscribeOn(Schedulers.io())
                .map { it.isUploaded }
                .onErrorResumeNext { e: Throwable ->
                    RFLog.e(javaClass.simpleName, "upload_profile_picture", e)
                    // Errors are logged and rethrown, so the merged stream fails on the first
                    // failing upload.
                    return@onErrorResumeNext Observable.error(e)
                },
            RFHttpsProvider.get().uploadSignatureCall(userId, signature)
                .subscribeOn(Schedulers.io())
                .map { it.status }
                .onErrorResumeNext { e: Throwable ->
                    RFLog.e(javaClass.simpleName, "upload_signature", e)
                    return@onErrorResumeNext Observable.error(e)
                }
        ).reduce { t1, t2 -> t1 && t2 }.toObservable()
    }

    /**
     * Requires a non-null password. The same token is passed twice to checkIn, and the FCM token
     * is bound before the LanteTix sign-in.
     */
    private fun cognitoSignIn(): Observable<Boolean> = RFAuthProvider
        .signIn(data.userId, data.password!!)
        .observeOn(Schedulers.io())
        .flatMap { token ->
            RFUserProvider.checkIn(data.userId, token, token, Date())
            RFJISPresenter.boundFCMToken(context, data.userId)
            // The callback is adapted to a single-value stream; tryOnError avoids throwing if the
            // subscriber has already gone.
            Observable.create<Boolean> { emitter ->
                LanteTix.get().signInAccount(data.userId, object : LanteTixCallback.Result<Boolean> {
                    override fun onResult(result: Boolean) {
                        emitter.onNext(result)
                        emitter.onComplete()
                    }

                    override fun onFailure(error: Throwable) {
                        emitter.tryOnError(error)
                    }
                })
            }.subscribeOn(Schedulers.io())
        }

    /**
     * Drawing onto white keeps transparent areas of the placeholder white after JPEG compression,
     * which has no alpha.
     */
    private fun getDefaultProfilePicture(): Bitmap {
        val src = BitmapFactory.decodeResource(context.resources, R.drawable.ph_person)
        val result = Bitmap.createBitmap(src.width, src.height, src.config)
        Canvas(result).apply {
            drawColor(Color.WHITE)
            drawBitmap(src, 0f, 0f, null)
        }
        return result
    }

    // Scales down so that the shorter side equals maxSide, when both sides exceed it
    private fun Bitmap.scaleTo(maxSide: Int): Bitmap {
        if (maxSide <= 0) return this
        // Example: 1280x960 gives side 960 and scaler 0.6667, so the result is 853x640. A 3000x500
        // bitmap is returned unchanged because one side is not above 640.
        return if (width > maxSide && height > maxSide) {
            val side = if (width < height) width else height
            val scaler = maxSide.toFloat() / side.toFloat()
            Bitmap.createScaledBitmap(this, (width * scaler).toInt(), (height * scaler).toInt(), true)
        } else this
    }
}
