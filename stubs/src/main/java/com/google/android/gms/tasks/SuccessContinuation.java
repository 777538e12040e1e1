// Stand-in for com.google.android.gms.tasks.SuccessContinuation of Google Play services tasks (com.google.android.gms:play-services-tasks): a listener of a Task.
package com.google.android.gms.tasks;

public interface SuccessContinuation<TResult, TContinuationResult> { Task<TContinuationResult> then(TResult result) throws Exception; }
