// Stand-in for the AWS Mobile Client result types (sign-in, sign-up, forgot password, tokens, code delivery).
package com.amazonaws.mobile.client.results

import java.util.Date

enum class SignInState { DONE, NEW_PASSWORD_REQUIRED }

class SignInResult(val signInState: SignInState)

class SignUpResult(val confirmationState: Boolean, val userCodeDeliveryDetails: UserCodeDeliveryDetails?, val userSub: String?)

enum class ForgotPasswordState { CONFIRMATION_CODE, DONE }

class ForgotPasswordResult(val state: ForgotPasswordState, val parameters: UserCodeDeliveryDetails?)

/** Where a code went: destination masked, deliveryMedium "EMAIL" or "SMS", attributeName "email" or "phone_number". */
class UserCodeDeliveryDetails(val destination: String?, val deliveryMedium: String?, val attributeName: String?)

class Token(val tokenString: String, val expiration: Date?)

class Tokens(val accessToken: Token, val idToken: Token, val refreshToken: Token)
