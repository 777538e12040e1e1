// Stand-in for the AWS S3 client: holds its credentials and region; the stand-in TransferUtility keeps objects on this machine.
package com.amazonaws.services.s3

import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.regions.Region

class AmazonS3Client(val credentialsProvider: AWSCredentialsProvider?, val region: Region)
