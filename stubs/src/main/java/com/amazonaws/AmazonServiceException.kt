// Stand-in for the AWS SDK service error: the service's own message (errorMessage) and code; message adds the service name.
package com.amazonaws

open class AmazonServiceException(val errorMessage: String?) : RuntimeException(errorMessage) {
    var errorCode: String? = javaClass.simpleName
    var serviceName: String? = null

    override val message: String
        get() = "$errorMessage (Service: $serviceName; Error Code: $errorCode)"
}
