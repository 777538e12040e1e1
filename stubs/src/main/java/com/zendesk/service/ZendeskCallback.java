// Stand-in for the Zendesk SDK callback: the stand-in support desk (zendesk.support.Support) calls one of these per request.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
