/*
 * Holds the inputs for a two-stage account refresh and turns each submit into an Observable of
 * success. The first submit checks the new password and sends it. It then signs the user in,
 * updates their given name and signs in the account. Once the password call emits, a flag sends
 * every later submit to the second stage. That stage checks the name and any required picture,
 * then pushes name, profile record, signature and picture to the server. The setters store values
 * and return validation state for the view.
 */
package com.lantetix.rf.pages.auth.refresh

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import com.lantetix.core.LanteTix
import com.lantetix.core.LanteTixCallback
import com.lantetix.core.entities.exceptions.DataDoNotExistException
import com.lantetix.core.entities.user.BioIdentity
import com.lantetix.core.entities.user.ProfileHttp
import com.lantetix.rf.services.providers.RFAuthProvider
import com.lantetix.rf.services.providers.RFHttpsProvider
import com.lantetix.rf.services.providers.RFUserProvider
import com.lantetix.rf.utils.RFConstant
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference

class RefreshInteractor(context: Context): RefreshContract.Interactor {

    /**
     * The context is held weakly, so getContext can be null and is passed to signIn as it is.
     */
    private val contextWeak = WeakReference(context)
    private val getContext get() = contextWeak.get()

    /**
     * Carries the signature and profile picture that only the second stage reads.
     */
    private var bioId: BioIdentity? = null

    private var name: String? = null
    private var newPassword: String?  = null
    private var newPasswordConfirm: String? = null

    /**
     * Set once the password call emits and never reset, so any later submit takes the second
     * stage, even if sign-in then fails.
     */
    private var isActivated = false

    override fun setBioId(bioId: BioIdentity?) {
        this.bioId = bioId
    }

    override fun setName(name: String?): Boolean? {
        this.name = name
        // Never null here: false for null, empty or whitespace-only names.
        return !name.isNullOrBlank()
    }

    override fun setNewPassword(password: String?): Boolean? {
        // A null password is matched as the empty string. Input that does not match the pattern
        // clears newPassword.
        newPassword = if (Regex(RFConstant.APP_CONFIG.passwordPatterns)
                .matches(password.orEmpty())) password else null
        // Null input gives null, so the view shows no state. Input that fails the pattern gives
        // false.
        return if (password == null) null else !newPassword.isNullOrBlank()
    }

    override fun confirmNewPassword(password: String?): Boolean? {
        newPasswordConfirm = password
        // Yields null until both values are stored. After a rejected password, newPassword is
        // null, so this returns null instead of false.
        return if (newPassword == null || newPasswordConfirm == null) null else newPassword!! == newPasswordConfirm!!
    }

    override fun submit(): Observable<Boolean> {
        return if (isActivated) proceedPostRefresh()
        else proceedPreRefresh()
    }

    private fun proceedPreRefresh(): Observable<Boolean> {
        // Both checks run before any network call and are delivered through onError.
        if (newPassword.isNullOrBlank()) return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_refresh_err_pwd_dne")))
        if (newPassword != newPasswordConfirm) return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_refresh_err_pwd_dnm")))

        return RFAuthProvider.refreshPassword(
            newPassword!!,
            mapOf(
                "given_name" to "given name holder",
                "family_name" to "family name holder",
                "middle_name" to "middle name holder"
            )
        ).observeOn(Schedulers.io()).flatMap {
            isActivated = true
            val userId = RFAuthProvider.currentUserId

            // Sign-in is given the user id read just after the password call succeeds.
            RFUserProvider.signIn(getContext, userId).subscribeOn(Schedulers.io())
                .flatMap { user->
                    val userName = user.name
                    // If the signed-in user's name is null or the literal "x", this emits false
                    // and no attribute update is made.
                    if (userName == null || userName == "x") Observable.just(false)
                    else RFAuthProvider.updateAttributes(
                        userId,
                        mapOf("given_name" to userName)
                    )
                }.onErrorReturnItem(false)
                .mergeWith(Observable.create { emitter->
                    LanteTix.get().signInAccount(userId, object : LanteTixCallback.Result<Boolean> {
                        // tryOnError drops the error quietly if the stream is already disposed.
                        override fun onFailure(error: Throwable) {
                            emitter.tryOnError(error)
                        }

                        // Completing after the single result lets the reduce below finish.
                        override fun onResult(result: Boolean) {
                            emitter.onNext(result)
                            emitter.onComplete()
                        }
                    })
                }).reduce { t1, t2 -> t1 && t2 }.toObservable()
        }
    }

    private fun proceedPostRefresh(): Observable<Boolean> {
        // The name is checked first. When the config requires a picture, both signature and
        // picture must be present.
        if (name.isNullOrBlank()) return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_refresh_err_name_dne")))
        else if (RFConstant.APP_CONFIG.profilePictureRequired &&
            (bioId?.signature == null || bioId?.profilePicture == null))
            return Observable.error(DataDoNotExistException(RFConstant.LANG.getText("frag_refresh_err_picture_dne")))
        // A missing email makes the map throw, which reaches the subscriber as an error.
        return RFAuthProvider.getAttributes().observeOn(Schedulers.io())
            .map { it["email"]!! }
            .flatMap { email->
                val userId = RFAuthProvider.currentUserId

                val nameOb = RFAuthProvider.updateAttributes(userId, mapOf("given_name" to name!!)).subscribeOn(Schedulers.io())
                // A missing signature or picture counts as true, so it cannot turn the combined
                // result false.
                val signatureOb = bioId?.signature?.let { uploadSignature(userId, it).subscribeOn(Schedulers.io()) } ?: Observable.just(true)
                val pictureOb = bioId?.profilePicture?.let { uploadProfilePicture(userId, it).subscribeOn(Schedulers.io()) } ?: Observable.just(true)
                val dynamoOb = RFHttpsProvider.get().updateUserProfileCall(ProfileHttp.Body.UpdateProfile(
                    userId,
                    email, name!!,
                    null
                )).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map { it.status }

                // The four updates run in parallel. Reduce combines their values with AND, so it
                // yields true only when all succeed.
                nameOb.mergeWith(dynamoOb)
                    .mergeWith(signatureOb)
                    .mergeWith(pictureOb)
                    .reduce { t1, t2 -> t1 && t2 }.toObservable()
            }
    }

    private fun uploadProfilePicture(userId: String, profilePicture: Bitmap): Observable<Boolean> {
        // JPEG encoding runs on the computation scheduler, and the upload is subscribed on io.
        return Observable.just(profilePicture).observeOn(Schedulers.computation()).flatMap { bitmap->
            val imageByteArray = ByteArrayOutputStream().apply {
                // Quality 70 on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, this)
            }.toByteArray()
            // Builds a data URI. NO_WRAP keeps line breaks out of the Base64 text.
            val profilePictureBase64 = "data:image/jpeg;base64," + Base64.encodeToString(imageByteArray, Base64.NO_WRAP)

            RFHttpsProvider.get().uploadUserImageCall(userId, profilePictureBase64, true)
                .subscribeOn(Schedulers.io())
        }.observeOn(Schedulers.io()).map { it.isUploaded }
    }

    /**
     * Sends the raw float array and maps the response status. A false status becomes false, not an
     * error, and one call can make at most four attempts.
     */
    private fun uploadSignature(userId: String, signature: FloatArray): Observable<Boolean> {
        // Resubscribes after an error up to three times, as the network retries do, then passes
        // the error on.
        return RFHttpsProvider.get().uploadSignatureCall(userId, signature).retry(3).observeOn(Schedulers.io())
            .map { it.status }
    }

    /**
     * Nothing to release, since no subscriptions are held here.
     */
    override fun onDestroy() {}
}
