// Stand-in for the AWS Cognito user pool errors that the app tells apart; raised by the stand-in AWSMobileClient.
package com.amazonaws.services.cognitoidentityprovider.model

import com.amazonaws.AmazonServiceException

/**
 * The AWS SDK has more Cognito error classes, such as TooManyRequestsException and
 * InvalidPasswordException; this stub has only these nine.
 */
open class AmazonCognitoIdentityProviderException(message: String) : AmazonServiceException(message) {
    init { serviceName = "AmazonCognitoIdentityProvider" }
}

class CodeMismatchException(message: String) : AmazonCognitoIdentityProviderException(message)
class ExpiredCodeException(message: String) : AmazonCognitoIdentityProviderException(message)
class InvalidParameterException(message: String) : AmazonCognitoIdentityProviderException(message)
class LimitExceededException(message: String) : AmazonCognitoIdentityProviderException(message)
class NotAuthorizedException(message: String) : AmazonCognitoIdentityProviderException(message)
class PasswordResetRequiredException(message: String) : AmazonCognitoIdentityProviderException(message)
class UserNotConfirmedException(message: String) : AmazonCognitoIdentityProviderException(message)
class UserNotFoundException(message: String) : AmazonCognitoIdentityProviderException(message)
class UsernameExistsException(message: String) : AmazonCognitoIdentityProviderException(message)
