// Stand-in for the AWS SDK (com.amazonaws.auth): the credentials type that AWSMobileClient is handed on as.
package com.amazonaws.auth

interface AWSCredentialsProvider
