// Stand-in for the AWS Mobile Client (Cognito user pool sign-in). It keeps the accounts made through it, with a
// SHA-256 of each password, and the signed-in user in <app files dir>/aws-mobile-client-stand-in.json (read by
// initialize). Sign-up, resendSignUp and forgotPassword "send" a 6-digit code that a test reads with lastCodeSent(user)
// (or from that file); sign-up codes last 24 h, reset codes 1 h, and at most 5 resets an hour are allowed. Wrong
// passwords, codes and states give the Cognito errors (NotAuthorizedException, CodeMismatchException...). Each call
// answers its Callback once, on the calling thread. Tokens are unsigned JWTs (sub, cognito:username, exp) valid 1 h.
// adminCreateUser / adminResetUserPassword set up the new-password and reset-required cases for tests. Sign-in,
// sign-up confirmation, code resends and resets also take a user's phone number or email in place of the user
// name (aliases); userWith / statusOf / attributesOf answer the back-end stand-in, which shares this user pool.
package com.amazonaws.mobile.client

import android.content.Context
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.mobile.client.results.ForgotPasswordResult
import com.amazonaws.mobile.client.results.ForgotPasswordState
import com.amazonaws.mobile.client.results.SignInResult
import com.amazonaws.mobile.client.results.SignInState
import com.amazonaws.mobile.client.results.SignUpResult
import com.amazonaws.mobile.client.results.Token
import com.amazonaws.mobile.client.results.Tokens
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException
import com.amazonaws.services.cognitoidentityprovider.model.LimitExceededException
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException
import com.amazonaws.services.cognitoidentityprovider.model.PasswordResetRequiredException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Date
import java.util.UUID

/**
 * Implements the credentials interface in name only: with no getCredentials, it hands out no AWS
 * credentials, whereas the SDK class supplies Cognito identity pool credentials through it.
 */
class AWSMobileClient private constructor() : AWSCredentialsProvider {
    private var store: File? = null
    private var data = JSONObject()
    private var challengeUser: String? = null
    private var resetUser: String? = null
    private val random = SecureRandom()

    var configuration: AWSConfiguration? = null
        private set

    val username: String? @Synchronized get() = if (data.has("signedIn")) data.getString("signedIn") else null

    val isSignedIn: Boolean get() = username != null

    fun initialize(context: Context, awsConfiguration: AWSConfiguration, callback: Callback<UserStateDetails>) = answer(callback) {
        configuration = awsConfiguration
        val file = File(context.applicationContext.filesDir, "aws-mobile-client-stand-in.json")
        if (file != store) {
            store = file
            data = if (file.isFile) JSONObject(file.readText()) else JSONObject()
        }
        currentUserState()
    }

    @Synchronized
    fun currentUserState() = UserStateDetails(if (isSignedIn) UserState.SIGNED_IN else UserState.SIGNED_OUT, emptyMap())

    /**
     * validationData is ignored here, while the SDK sends it with the sign-in request to the user
     * pool.
     */
    fun signIn(alias: String, password: String, validationData: Map<String, String>?, callback: Callback<SignInResult>) = answer(callback) {
        val username = name(alias)
        val account = account(username)
        if (account.getString("status") == RESET_REQUIRED) throw PasswordResetRequiredException("Password reset required for the user")
        if (account.getString("password") != hash(username, password)) throw NotAuthorizedException("Incorrect username or password.")
        when (account.getString("status")) {
            UNCONFIRMED -> throw UserNotConfirmedException("User is not confirmed.")
            FORCE_CHANGE_PASSWORD -> {
                challengeUser = username
                SignInResult(SignInState.NEW_PASSWORD_REQUIRED)
            }
            else -> {
                data.put("signedIn", username)
                save()
                SignInResult(SignInState.DONE)
            }
        }
    }

    /** Answers NEW_PASSWORD_REQUIRED: "NEW_PASSWORD" and "userAttributes.<name>" entries. */
    fun confirmSignIn(responses: Map<String, String>, callback: Callback<SignInResult>) = answer(callback) {
        val username = challengeUser ?: throw IllegalStateException("Cannot call confirmSignIn(...) without initiating sign-in")
        val newPassword = responses["NEW_PASSWORD"] ?: throw InvalidParameterException("Missing required parameter NEW_PASSWORD")
        val account = account(username).put("password", hash(username, newPassword)).put("status", CONFIRMED)
        responses.filterKeys { it.startsWith("userAttributes.") }
            .forEach { (name, value) -> account.getJSONObject("attributes").put(name.removePrefix("userAttributes."), value) }
        challengeUser = null
        data.put("signedIn", username)
        save()
        SignInResult(SignInState.DONE)
    }

    fun getTokens(callback: Callback<Tokens>) = answer(callback) {
        val username = signedInUser()
        val now = System.currentTimeMillis()
        val expiration = Date(now + HOUR)
        val encoder = Base64.getUrlEncoder().withoutPadding()
        // Access and ID tokens carry the same claims apart from token_use, so the access token
        // holds cognito:username where a real Cognito access token has a username claim.
        fun jwt(use: String) = Token(listOf(
            JSONObject().put("alg", "none").put("typ", "JWT"),
            JSONObject().put("sub", account(username).getString("sub")).put("cognito:username", username)
                .put("token_use", use).put("iat", now / 1000).put("exp", expiration.time / 1000)
        ).joinToString(".", postfix = ".") { encoder.encodeToString(it.toString().toByteArray()) }, expiration)
        // The refresh token is a random UUID with no expiration that no method here takes back,
        // unlike the refresh token Cognito issues.
        Tokens(jwt("access"), jwt("id"), Token(UUID.randomUUID().toString(), null))
    }

    fun signUp(username: String, password: String, attributes: Map<String, String>, validationData: Map<String, String>?,
               callback: Callback<SignUpResult>) = answer(callback) {
        // No password policy is checked, so any password is accepted, whereas a real user pool
        // rejects one that breaks its policy with InvalidPasswordException; validationData is
        // ignored here too.
        if (accounts().has(username)) throw UsernameExistsException("User already exists")
        val account = JSONObject().put("sub", UUID.randomUUID().toString()).put("password", hash(username, password))
            .put("status", UNCONFIRMED).put("attributes", JSONObject(attributes))
        accounts().put(username, account)
        val details = sendCode(username, account, DAY)
        save()
        SignUpResult(false, details, account.getString("sub"))
    }

    fun confirmSignUp(alias: String, code: String, callback: Callback<SignUpResult>) = answer(callback) {
        val account = account(name(alias))
        if (account.getString("status") != UNCONFIRMED)
            throw NotAuthorizedException("User cannot be confirmed. Current status is ${account.getString("status")}")
        checkCode(account, code)
        account.put("status", CONFIRMED)
        save()
        SignUpResult(true, null, account.getString("sub"))
    }

    fun resendSignUp(alias: String, callback: Callback<SignUpResult>) = answer(callback) {
        val username = name(alias)
        val account = account(username)
        if (account.getString("status") != UNCONFIRMED) throw InvalidParameterException("User is already confirmed.")
        val details = sendCode(username, account, DAY)
        save()
        SignUpResult(false, details, account.getString("sub"))
    }

    @Synchronized
    fun signOut() {
        data.remove("signedIn")
        challengeUser = null
        save()
    }

    /**
     * Both signOutOptions flags are ignored and the sign-out stays local, whereas the SDK with
     * signOutGlobally or invalidateTokens also calls the service to end sessions or revoke tokens.
     */
    fun signOut(signOutOptions: SignOutOptions, callback: Callback<Void>) = answer(callback) {
        signOut()
        null
    }

    fun forgotPassword(alias: String, callback: Callback<ForgotPasswordResult>) = answer(callback) {
        val username = name(alias)
        val account = account(username)
        if (account.getString("status") == UNCONFIRMED)
            throw InvalidParameterException("Cannot reset password for the user as there is no registered/verified email or phone_number")
        val now = System.currentTimeMillis()
        val requests = account.optJSONArray("resetRequests") ?: JSONArray()
        val recent = (0 until requests.length()).map { requests.getLong(it) }.filter { now - it < HOUR }
        if (recent.size >= 5) throw LimitExceededException("Attempt limit exceeded, please try after some time.")
        account.put("resetRequests", JSONArray(recent + now))
        resetUser = username
        val details = sendCode(username, account, HOUR)
        save()
        ForgotPasswordResult(ForgotPasswordState.CONFIRMATION_CODE, details)
    }

    /** Sets the new password of the user of the last forgotPassword call. */
    fun confirmForgotPassword(password: String, forgotPasswordCode: String, callback: Callback<ForgotPasswordResult>) = answer(callback) {
        val username = resetUser ?: throw IllegalStateException("Call forgotPassword(...) before confirmForgotPassword(...)")
        val account = account(username)
        checkCode(account, forgotPasswordCode)
        account.put("password", hash(username, password)).put("status", CONFIRMED)
        resetUser = null
        save()
        ForgotPasswordResult(ForgotPasswordState.DONE, null)
    }

    fun changePassword(oldPassword: String, newPassword: String, callback: Callback<Void>) = answer(callback) {
        val username = signedInUser()
        val account = account(username)
        if (account.getString("password") != hash(username, oldPassword)) throw NotAuthorizedException("Incorrect username or password.")
        account.put("password", hash(username, newPassword))
        save()
        null
    }

    /**
     * Stores every attribute at once and reports no code delivery, whereas a real user pool sends
     * a verification code when email or phone_number changes and lists where it went.
     */
    fun updateUserAttributes(attributes: Map<String, String>, callback: Callback<List<UserCodeDeliveryDetails>>) = answer(callback) {
        val stored = account(signedInUser()).getJSONObject("attributes")
        attributes.forEach { (name, value) -> stored.put(name, value) }
        save()
        emptyList()
    }

    fun getUserAttributes(callback: Callback<Map<String, String>>) = answer(callback) {
        val account = account(signedInUser())
        val stored = account.getJSONObject("attributes")
        stored.keys().asSequence().associateWith { stored.getString(it) } + ("sub" to account.getString("sub"))
    }

    /** For tests: the last code "sent" to [username] that is still unused, or null. */
    @Synchronized
    fun lastCodeSent(username: String): String? = accounts().optJSONObject(username)?.optString("code")?.ifEmpty { null }

    /** For tests: an account made by an administrator, whose first sign-in asks for a new password. */
    @Synchronized
    fun adminCreateUser(username: String, temporaryPassword: String, attributes: Map<String, String>) {
        accounts().put(username, JSONObject().put("sub", UUID.randomUUID().toString()).put("status", FORCE_CHANGE_PASSWORD)
            .put("password", hash(username, temporaryPassword)).put("attributes", JSONObject(attributes)))
        save()
    }

    /** For tests: the user must reset the password (forgotPassword) before signing in again. */
    @Synchronized
    fun adminResetUserPassword(username: String) {
        account(username).put("status", RESET_REQUIRED)
        save()
    }

    /** For the back-end stand-in, which shares this user pool: the user holding this phone number or email, or null. */
    @Synchronized
    fun userWith(phone: String, email: String): String? = accounts().keys().asSequence().firstOrNull { user ->
        val attributes = accounts().getJSONObject(user).getJSONObject("attributes")
        phone.isNotEmpty() && attributes.optString("phone_number") == phone ||
            email.isNotEmpty() && attributes.optString("email").equals(email, ignoreCase = true)
    }

    /** For the back-end stand-in: the user's status (UNCONFIRMED, CONFIRMED, FORCE_CHANGE_PASSWORD, RESET_REQUIRED), or null. */
    @Synchronized
    fun statusOf(username: String): String? = accounts().optJSONObject(username)?.getString("status")

    /** For the back-end stand-in: the attributes (given_name, email, phone_number...) of the account of this user or alias, or null. */
    @Synchronized
    fun attributesOf(alias: String): Map<String, String>? = accounts().optJSONObject(name(alias))?.getJSONObject("attributes")
        ?.let { stored -> stored.keys().asSequence().associateWith { stored.getString(it) } }

    // A user name, or an alias of one: its phone number (with or without +1) or email.
    private fun name(alias: String): String = if (accounts().has(alias)) alias
        else userWith(if (alias.startsWith("+")) alias else "+1$alias", alias) ?: alias

    private fun <R> answer(callback: Callback<R>, block: () -> R?) {
        val result = try {
            synchronized(this) { block() }
        } catch (e: Exception) {
            callback.onError(e)
            return
        }
        callback.onResult(result)
    }

    private fun accounts(): JSONObject = data.optJSONObject("accounts") ?: JSONObject().also { data.put("accounts", it) }

    private fun account(username: String): JSONObject =
        accounts().optJSONObject(username) ?: throw UserNotFoundException("User does not exist.")

    private fun signedInUser(): String = username ?: throw Exception("No cached session.")

    private fun hash(username: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest("$username:$password".toByteArray()).joinToString("") { "%02x".format(it) }

    private fun sendCode(username: String, account: JSONObject, validFor: Long): UserCodeDeliveryDetails {
        account.put("code", "%06d".format(random.nextInt(1_000_000))).put("codeExpires", System.currentTimeMillis() + validFor)
        val attributes = account.getJSONObject("attributes")
        val phone = attributes.optString("phone_number")
        return if (attributes.optString("email").isEmpty() && phone.isNotEmpty()) UserCodeDeliveryDetails(mask(phone), "SMS", "phone_number")
        else UserCodeDeliveryDetails(mask(attributes.optString("email").ifEmpty { username }), "EMAIL", "email")
    }

    private fun mask(destination: String): String {
        val at = destination.indexOf('@')
        return destination.take(1) + "***" + if (at > 0) destination.substring(at) else destination.drop(1).takeLast(4)
    }

    private fun checkCode(account: JSONObject, code: String) {
        if (account.optString("code").isEmpty() || account.optString("code") != code)
            throw CodeMismatchException("Invalid verification code provided, please try again.")
        if (System.currentTimeMillis() > account.getLong("codeExpires"))
            throw ExpiredCodeException("Invalid code provided, please request a code again.")
        account.remove("code")
        account.remove("codeExpires")
    }

    private fun save() {
        store?.writeText(data.toString(2))
    }

    companion object {
        private const val UNCONFIRMED = "UNCONFIRMED"
        private const val CONFIRMED = "CONFIRMED"
        private const val FORCE_CHANGE_PASSWORD = "FORCE_CHANGE_PASSWORD"
        private const val RESET_REQUIRED = "RESET_REQUIRED"
        private const val HOUR = 3_600_000L
        private const val DAY = 24 * HOUR

        private val instance = AWSMobileClient()

        @JvmStatic
        fun getInstance(): AWSMobileClient = instance
    }
}
