// Stand-in for the AWS Mobile Client callback: the stand-in AWSMobileClient calls exactly one of these per request.
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
